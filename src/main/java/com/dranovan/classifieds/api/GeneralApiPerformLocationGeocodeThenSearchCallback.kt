package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.SearchLocation
import com.dranovan.classifieds.model.api.JsonResponse
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Class GeneralApiPerformLocationGeocodeThenSearchCallback
 *
 * Retrofit callback used by [GeneralApi] associated
 * with the [GeneralRequestEvents.ListingsSearch]
 */
internal class GeneralApiPerformLocationGeocodeThenSearchCallback(
    private val zip: String?,
    private val distance: String?,
    private val event: GeneralRequestEvents.ListingsSearch,
    private val api: GeneralApi
) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, httpResponse: Response) {
        // Geocoding successful, update the refineOptions with location data,
        // cache the data, and perform the general listings search
        val searchLocation = SearchLocation()
        searchLocation.zip = zip
        // Missing lat or lon fall back to 0.0.
        searchLocation.setLatLng(
                JsonHelper.getDoubleFromElement(jsonResponse.jsonElement, "lat", 0.0),
                JsonHelper.getDoubleFromElement(jsonResponse.jsonElement, "lon", 0.0)
        )

        try {
            // A null or non-numeric distance throws here and is swallowed, leaving radiusMiles at
            // its default; "25" gives 25, while "25.5" keeps the default.
            searchLocation.radiusMiles = distance!!.toInt().toDouble()
        } catch (e: Exception) {
            // Unable to update the distance radius, leave as default
        }

        // Update the event refineOptions
        event.refineOptions?.searchLocation = searchLocation

        // Cache the searchLocation
        if (searchLocation.isLatLngSet && api.mGeocodedZips != null) {
            // Cached by zip only when coordinates are set and the cache exists.
            api.mGeocodedZips!![zip] = searchLocation
        }

        // Perform the search
        if (event.featured) {
            // Success passes false; the failure path below passes true with no location set on the
            // event.
            api.handleFeaturedListingsSearch(event, false)
        } else {
            api.handleListingsSearch(event, false)
        }
    }

    override fun callFailure(retrofitError: RetrofitError) {
        // Unable to geocode the zip code, proceed with the search anyway
        if (event.featured) {
            // The search still runs when geocoding fails; refineOptions keeps whatever location it
            // already had.
            api.handleFeaturedListingsSearch(event, true)
        } else {
            api.handleListingsSearch(event, true)
        }
    }
}
