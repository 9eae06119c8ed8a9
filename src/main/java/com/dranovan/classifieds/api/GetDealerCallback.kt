/*
 * Parses the dealers returned by the server into DealerInfo objects and posts them as a list in a
 * Dealers event with the request.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.DealerInfo
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class GetDealerCallback(private val request: GeneralRequestEvents.Dealers,
                        private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        val responseEvent = GeneralResponseEvents.Dealers()
        val dealerInfos = ArrayList<DealerInfo>()
        // If there is no dealerArray object, rootObject is null and the loop is skipped, but an
        // empty list is still posted.
        val rootObject = JsonHelper.getJsonObjectUnderElement(jsonResponse.jsonElement, "dealerArray")
        rootObject?.let {
            // dealerArray is read as an object whose values are the dealers, and the keys serve
            // only to look those values up. Entries for which buildFromJson returns null are
            // skipped, so two entries with one unparsable yield a one-element list.
            rootObject.entrySet().forEach {
                val obj = rootObject.get(it.key)

                val info = DealerInfo.buildFromJson(obj)
                info?.let {
                    dealerInfos.add(info)
                }
            }
        }
        responseEvent.dealerInfos = dealerInfos
        ApiBus.postResponse(request, responseEvent)
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(request, GeneralResponseEvents.Dealers(), error)
    }
}
