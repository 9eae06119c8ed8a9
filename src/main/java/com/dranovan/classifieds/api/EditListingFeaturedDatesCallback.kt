/*
 * Finishes a featured-dates purchase after the listing edit call returns, combining that result
 * with the payment outcome given to the constructor. A failed payment is reported whether the edit
 * call succeeded or failed, so the payment result takes precedence over the edit result.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.KslRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class EditListingFeaturedDatesCallback(
    private val paymentSuccess: Boolean,
    private val paymentError: RetrofitError?,
    private val api: GeneralApi,
    private val event: KslRequestEvents.PurchaseFeaturedDates,
    private val finalPaymentResponseDesc: String?
) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse,
                             response: Response) {

        // Order matters here. A stored payment RetrofitError is used first; without one, a text
        // message is built from finalPaymentResponseDesc, for example "Payment Error - declined".
        // A null description becomes "Payment Error - null".
        if (!paymentSuccess && paymentError != null) {
            api.handleRetrofitError(event, KslResponseEvents.PurchaseFeaturedDates(), paymentError)
        } else if (!paymentSuccess) {
            api.handleRetrofitError(event, KslResponseEvents.PurchaseFeaturedDates(),
                "Payment Error - " + finalPaymentResponseDesc)
        } else {
            val responseEvent = KslResponseEvents.PurchaseFeaturedDates()

            ApiBus.postResponse(event, responseEvent)
        }
    }

    override fun callFailure(error: RetrofitError) {
        if (!paymentSuccess && paymentError != null) {
            api.handleRetrofitError(event, KslResponseEvents.PurchaseFeaturedDates(), paymentError)
        } else if (!paymentSuccess) {
            api.handleRetrofitError(event, KslResponseEvents.PurchaseFeaturedDates(),
                "Payment Error - " + finalPaymentResponseDesc)
        } else {
            // The edit call's own error is reported only when the payment succeeded.
            api.handleRetrofitError(event, KslResponseEvents.PurchaseFeaturedDates(), error)
        }
    }
}
