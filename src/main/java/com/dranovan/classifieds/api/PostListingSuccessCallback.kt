/*
 * Handles the listing post call itself. On success, GeneralApi.onListingPosted receives the event,
 * the previous draft id and the reply, and then a PostListing response is posted through ApiBus.
 * On failure the response carries a null reply and listing. In both cases the third argument is
 * the negation of the imageSuccess captured at construction.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class PostListingSuccessCallback(
    private val api: GeneralApi,
    private val event: GeneralRequestEvents.PostListing,
    private val oldDraftId: String?,
    private val imageSuccess: Boolean
) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse,
                             response: Response) {

        // onListingPosted runs before the response is posted.
        api.onListingPosted(event, oldDraftId, jsonResponse)
        ApiBus.postResponse(
            event, GeneralResponseEvents.PostListing(jsonResponse,
                event.listing, !imageSuccess, event.postType)
        )
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(
            event,
            GeneralResponseEvents.PostListing(null, null, !imageSuccess, event.postType),
            error
        )
    }
}
