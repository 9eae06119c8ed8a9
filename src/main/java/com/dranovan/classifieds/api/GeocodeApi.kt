/*
 * Turns the GeocodeRequestEvents posted on ApiBus into geocoder calls and posts the matching
 * GeocodeResponseEvents back. initInstance registers a single instance. Each handler builds its
 * response, copies over the request's tag or listing id, and passes answer a lambda that fills the
 * response from the first result. answer posts the response on success and on failure alike. A
 * match is posted filled; empty results or a failed call are posted flagged as an error, so the
 * requester hears back either way.
 */
package com.dranovan.classifieds.api

import android.content.Context
import com.dranovan.classifieds.api.builder.RestAdapterBuilder
import com.dranovan.classifieds.api.event.GeocodeRequestEvents
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.squareup.otto.Subscribe
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.http.GET
import retrofit.http.Query

/**
 * Answers the geocoding requests from the geocoder: a typed place, an address or a zip to a
 * point, and a point to its city, state and zip. The geocoder lists its matches, best first, under
 * "results", each with lat, lon, city, state, zip and country.
 */
class GeocodeApi private constructor(private val context: Context) {

    interface GeocodeService {
        @GET("/geocode/search")
        fun search(@Query("q") query: String?, callback: Callback<JsonElement>)

        @GET("/geocode/reverse")
        fun reverse(@Query("lat") latitude: Double, @Query("lon") longitude: Double, callback: Callback<JsonElement>)
    }

    companion object {
        const val GEOCODE_ENDPOINT = "https://geocoder.classifieds.example"
        private var sInstance: GeocodeApi? = null

        fun initInstance(context: Context) {
            if (sInstance == null) {
                sInstance = GeocodeApi(context)
                ApiBus.register(sInstance!!)
            }
        }

        /**
         * Returns null unless the body is an object whose "results" is a non-empty array that
         * starts with an object. For example, {"results": []} gives null, and the caller then
         * reports "No location found".
         */
        private fun firstResult(json: JsonElement?): JsonObject? {
            val results = if (json != null && json.isJsonObject) json.asJsonObject.get("results") else null
            if (results == null || !results.isJsonArray || results.asJsonArray.size() == 0) return null
            val first = results.asJsonArray.get(0)
            return if (first.isJsonObject) first.asJsonObject else null
        }

        /**
         * A missing or JSON-null field reads as null. Other values go through asString, so a
         * number such as 84101 comes back as "84101".
         */
        private fun JsonObject.text(key: String): String? {
            val value = get(key)
            return if (value == null || value.isJsonNull) null else value.asString
        }

        /**
         * A missing or JSON-null coordinate becomes 0.0. A match without lat or lon still counts
         * as found and reports the point 0, 0.
         */
        private fun JsonObject.number(key: String): Double {
            val value = get(key)
            return if (value == null || value.isJsonNull) 0.0 else value.asDouble
        }
    }

    /**
     * This is a getter, so each call builds a new rest adapter and service.
     */
    private val service: GeocodeService
        get() = RestAdapterBuilder(GEOCODE_ENDPOINT).build().create(GeocodeService::class.java)

    /**
     * Calls fill with the best match, or posts the response as an error when there is none or the
     * call fails.
     */
    private fun <T : ResponseEvent> answer(request: RequestEvent, response: T, fill: (JsonObject) -> Unit): Callback<JsonElement> {
        return object : Callback<JsonElement> {
            override fun success(json: JsonElement?, httpResponse: Response?) {
                val result = firstResult(json)
                if (result == null) {
                    response.error = true
                    response.errorText = "No location found"
                } else {
                    fill(result)
                }
                // postResponse copies the request id and the request onto the response, so the
                // requester can claim it.
                ApiBus.postResponse(request, response)
            }

            override fun failure(error: RetrofitError) {
                // The HTTP status is kept only when the server answered; a network failure has no
                // response and leaves status untouched.
                if (error.response != null) response.status = error.response.status
                response.error = true
                response.errorText = error.message
                ApiBus.postResponse(request, response)
            }
        }
    }

    @Subscribe
    fun onSearch(e: GeocodeRequestEvents.Search) {
        val response = GeocodeResponseEvents.Search()
        // The tag comes back unchanged, so a requester running several searches can tell which one
        // this answers.
        response.tag = e.tag
        service.search(e.location, answer(e, response) { result ->
            response.latitude = result.number("lat")
            response.longitude = result.number("lon")
            response.city = result.text("city")
            response.state = result.text("state")
            response.zip = result.text("zip")
        })
    }

    @Subscribe
    fun onLatLngToCityStateZip(e: GeocodeRequestEvents.LatLngToCityStateZip) {
        val response = GeocodeResponseEvents.LatLngToCityStateZip()
        response.tag = e.tag
        // listingId rides along so the answer can be tied to the listing it was asked for.
        response.listingId = e.listingId
        service.reverse(e.latitude, e.longitude, answer(e, response) { result ->
            response.city = result.text("city")
            response.state = result.text("state")
            response.zip = result.text("zip")
            response.country = result.text("country")
        })
    }

    @Subscribe
    fun onAddressToLatLon(e: GeocodeRequestEvents.AddressToLatLon) {
        val response = GeocodeResponseEvents.AddressToLatLon()
        // The query is built from the parts that are given. Address "1 Main St", city "Provo",
        // state "UT" and zip "84601" give "1 Main St, Provo, UT 84601". Null parts are dropped.
        // With neither state nor zip, the inner join yields "", which the blank filter removes.
        val address = listOfNotNull(e.address, e.city, listOfNotNull(e.state, e.zip).joinToString(" "))
            .filter { it.isNotBlank() }.joinToString(", ")
        service.search(address, answer(e, response) { result ->
            response.latitude = result.number("lat")
            response.longitude = result.number("lon")
        })
    }

    @Subscribe
    fun onZipToCityState(e: GeocodeRequestEvents.ZipToCityState) {
        val response = GeocodeResponseEvents.ZipToCityState()
        // The zip is echoed back so the answer shows which zip it covers; no tag is carried here.
        response.zip = e.zip
        service.search(e.zip, answer(e, response) { result ->
            response.city = result.text("city")
            response.state = result.text("state")
        })
    }
}
