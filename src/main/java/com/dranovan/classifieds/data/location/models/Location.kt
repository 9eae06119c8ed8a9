package com.dranovan.classifieds.data.location.models

import androidx.annotation.Keep
import com.dranovan.classifieds.helper.JsonHelper
import com.google.gson.JsonElement

@Keep
data class Location(
    val city: String,
    val state: String,
    val slug: String
) {
    /**
     * Example: city "Provo", state "UT" gives "Provo, UT".
     */
    val displayText: String
        get() = "$city, $state"

    companion object {
        /** A place of the locations-by-zip answer; null when it lacks a city or state. */
        @JvmStatic
        fun buildFromJson(element: JsonElement?): Location? {
            val city = JsonHelper.getStringFromObject(element, "city", null)
            val state = JsonHelper.getStringFromObject(element, "state", null)
            if (city.isNullOrEmpty() || state.isNullOrEmpty()) return null
            return Location(city, state, JsonHelper.getStringFromObject(element, "slug", "") ?: "")
        }

        // used by fragment/PlaceAdJobsFragment: a saved job's place, with the slug the locations
        // answer gives it ("Provo", "UT" -> "provo-ut")
        @JvmStatic
        fun buildFromCityState(city: String, state: String): Location =
            Location(city, state, "$city-$state".lowercase().replace(Regex("[^a-z0-9]+"), "-"))
    }
}
