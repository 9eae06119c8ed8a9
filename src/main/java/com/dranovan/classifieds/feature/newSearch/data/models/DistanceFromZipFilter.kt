/*
 * Search filter limiting results to a distance around a zip code, written out as JSON.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep
import filters.SearchFilter
import com.google.gson.JsonObject

@Keep
data class DistanceFromZipFilter(
    override val field: String,
    override val isGrouped: Boolean = false,
    val zip: String,
    val distance: Int
) : SearchFilter {

    /**
     * Always returns an object: field "area", zip "12345", distance 25 gives
     * {"field":"area","zip":"12345","distance":25}.
     */
    override fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            addProperty("field", field)
            addProperty("zip", zip)
            addProperty("distance", distance)
        }
    }
}
