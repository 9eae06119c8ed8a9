/*
 * Reads coordinates for a location lookup. The raw JsonResponse, lat and lon go into a
 * LocationInfo response event posted via ApiBus, and failures send an empty LocationInfo to
 * GeneralApi.handleRetrofitError.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class LocationDataForZipCallback(
    private val event: GeneralRequestEvents.LocationInfo,
    private val api: GeneralApi
) : ApiCallback() {
    override fun callSuccess(jsonResponse: JsonResponse,
                             response: Response) {

        val responseEvent = GeneralResponseEvents.LocationInfo()
        responseEvent.response = jsonResponse
        val jsonOb = jsonResponse.jsonElement
        // A missing lat or lon becomes 0.0, which these fields alone can't tell apart from a real
        // zero coordinate. The raw response kept on the event holds the original body.
        val lat = JsonHelper.getDoubleFromElement(jsonOb, "lat", 0.0)
        responseEvent.latitude = lat
        val lon = JsonHelper.getDoubleFromElement(jsonOb, "lon", 0.0)
        responseEvent.longitude = lon

        ApiBus.postResponse(event, responseEvent)
    }

    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(event, GeneralResponseEvents.LocationInfo(), error)
    }
}
