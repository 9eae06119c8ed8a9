package com.dranovan.classifieds.feature.newSearch.data.models

import search.SearchFilter
import androidx.annotation.Keep
import json.JsonObjectBuilder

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
     * Never returns null, so this filter is always sent; isGrouped is not written.
     */
    override fun toJsonObject(): JsonObjectBuilder {
        val json = JsonObjectBuilder()
        json.putString("field", field)
        // Corners are Float, so about seven significant digits survive.
        json.putNumber("topLeftLat", topLeftLat)
        json.putNumber("topLeftLon", topLeftLon)
        json.putNumber("bottomRightLat", bottomRightLat)
        json.putNumber("bottomRightLon", bottomRightLon)
        return json
    }
}
