/*
 * Reads the cities and states the server returns for a zip code and posts them in a
 * GetCitiesAndStatesByZip event with the request.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

class GetLocationsByZipCallback(private val request: GeneralRequestEvents.GetCitiesAndStatesByZip,
                                private val api: GeneralApi) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
        // Both lists are read from the object under "data" as two separate lists of strings.
        val data = JsonHelper.getJsonObjectUnderElement(jsonResponse.jsonElement, "data")
        val cities = JsonHelper.getArrayListOfStringsFromObject(data, "cities")
        val states = JsonHelper.getArrayListOfStringsFromObject(data, "states")

        val responseEvent = GeneralResponseEvents.GetCitiesAndStatesByZip()
        // Nothing here checks that the two lists have the same size or pairs a city with a state.
        responseEvent.cities = cities
        responseEvent.states = states

        ApiBus.postResponse(request, responseEvent)
    }

    /**
     * On failure the event's cities and states stay unset.
     */
    override fun callFailure(error: RetrofitError) {
        api.handleRetrofitError(request, GeneralResponseEvents.GetCitiesAndStatesByZip(), error)
    }
}
