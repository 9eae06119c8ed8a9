/*
 * Describes a map rectangle by its top-left and bottom-right corners as a search filter and writes
 * it as a Gson object.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import filters.SearchFilter
import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class MapBoundaryFilter(
    override val field: String,
    override val isGrouped: Boolean = false,
    val topLeftLat: Float,
    val topLeftLon: Float,
    val bottomRightLat: Float,
    val bottomRightLon: Float
) : SearchFilter {
    /**
     * Always returns an object, with no empty case, and writes only field and the four corner
     * floats, not isGrouped.
     */
    override fun toJsonObject(): JsonObject {
        val json = JsonObject()
        json.addProperty("field", field)
        json.addProperty("topLeftLat", topLeftLat)
        json.addProperty("topLeftLon", topLeftLon)
        json.addProperty("bottomRightLat", bottomRightLat)
        json.addProperty("bottomRightLon", bottomRightLon)
        return json
    }
}
