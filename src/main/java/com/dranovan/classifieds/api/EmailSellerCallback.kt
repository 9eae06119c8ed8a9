/*
 * When the email-seller call succeeds, posts an EmailSeller event with the request and ignores the
 * body of jsonResponse. On failure the request, a new EmailSeller event and the error go to the
 * api's handleRetrofitError instead.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class EmailSellerCallback(private val request: GeneralRequestEvents.EmailSeller,
                          private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        ApiBus.postResponse(request, GeneralResponseEvents.EmailSeller())
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(request, GeneralResponseEvents.EmailSeller(), error)
    }
}
