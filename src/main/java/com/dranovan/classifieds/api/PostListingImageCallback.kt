/*
 * Completes a listing post once the image upload step reports back. It posts a PostListing
 * response built from the listing's JsonResponse, event.listing and postType; the third argument
 * is true when the image upload did not succeed.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class PostListingImageCallback(
    private val event: GeneralRequestEvents.PostListing,
    private val jsonResponse: JsonResponse,
    private val api: GeneralApi
) : Callback<Boolean> {
    override fun success(
        imageSuccess: Boolean?,
        imageResponse: Response?
    ) {

        // A null imageSuccess throws a NullPointerException at the !! before anything is posted.
        ApiBus.postResponse(
            event, GeneralResponseEvents.PostListing(jsonResponse,
                event.listing, !imageSuccess!!, event.postType)
        )
    }

    override fun failure(error: RetrofitError) {
        // Failure posts true for the image flag, with null response and listing.
        api.handleRetrofitError(
            event,
            GeneralResponseEvents.PostListing(null, null, true, event.postType),
            error
        )
    }
}
