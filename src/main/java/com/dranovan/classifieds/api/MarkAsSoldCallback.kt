/*
 * After the server accepts a sold-state change, writes the new state into the local listing and
 * posts a MarkAsSold event that carries it.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class MarkAsSoldCallback(private val listing: Listing,
                         private val request: GeneralRequestEvents.MarkAsSold,
                         private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        val realm = DataStore.realm
        // The sold flag is set and saved inside one Realm transaction, since Realm allows writes
        // to its objects only inside one. The local copy changes only after the server succeeded.
        realm.beginTransaction()
        listing.sold = request.sold
        // Because of the cast, the listing must be a GeneralListing.
        realm.copyToRealmOrUpdate(listing as GeneralListing)
        realm.commitTransaction()

        ApiBus.postResponse(request, GeneralResponseEvents.MarkAsSold((listing)))
    }

    override fun callFailure(error: RetrofitError) {
        // On failure the listing is not changed locally, but the same listing object is still
        // passed in the event.
        api.handleRetrofitError(request, GeneralResponseEvents.MarkAsSold(listing), error)
    }
}
