/*
 * Walks a listings search reply through the nested results, hits and inner hits path and converts
 * that array with GeneralListing.convertFromElasticJsonResponse, using the Realm from DataStore.
 * Only the listing ids are posted, in a FeaturedListingIdsSearch response tagged with the request
 * key. Failures send an empty response of that type to GeneralApi.handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class FeaturedListingsSearchCallback(
    private val event: GeneralRequestEvents.ListingsSearch,
    private val api: GeneralApi
) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse,
                             response: Response) {

        // Starting with an empty list means a body missing results or the outer hits still yields
        // an empty id list.
        var listings: List<GeneralListing>? = mutableListOf()
        val jsonOb = jsonResponse.jsonElement
        val resultsOb = JsonHelper.getJsonObjectUnderElement(jsonOb, "results")
        if (resultsOb != null) {
            val hitsOb = JsonHelper.getJsonObjectUnderObject(resultsOb, "hits")
            if (hitsOb != null) {
                val hitsArr = JsonHelper.getJsonArrayUnderObject(hitsOb, "hits")
                listings = GeneralListing.convertFromElasticJsonResponse(DataStore.getRealm(), hitsArr)
            }
        }

        val responseEvent = GeneralResponseEvents.FeaturedListingIdsSearch()
        responseEvent.requestKey = event.requestKey
        // If the converter returns null, responseEvent.listings is not assigned here. Otherwise
        // the list is presized, so 5 listings give 5 ids in the same order.
        if (listings != null) {
            responseEvent.listings = ArrayList(listings.size)
            for (listing in listings) {
                responseEvent.listings.add(listing.id)
            }
        }

        ApiBus.postResponse(event, responseEvent)
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(event, GeneralResponseEvents.FeaturedListingIdsSearch(), error)
    }
}
