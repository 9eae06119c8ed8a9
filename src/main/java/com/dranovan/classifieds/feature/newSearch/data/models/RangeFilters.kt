/*
 * Turns an optional pair of numeric bounds on a named field into a search filter JSON object, or
 * into nothing when no bound is set.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import filters.SearchFilter

import androidx.annotation.Keep

import com.google.gson.JsonObject

@Keep
data class RangeFilters(
    override val field: String,
    override val isGrouped: Boolean = false,
    val gte: Float? = null,
    val lte: Float? = null
) : SearchFilter {
    override fun toJsonObject(): JsonObject? {
        // With neither bound set the filter yields null; otherwise the field is written along with
        // only the bounds that are present.
        if (gte == null && lte == null) return null
        return JsonObject().apply {
            addProperty("field", field)
            gte?.let { addProperty("gte", it) }
            lte?.let { addProperty("lte", it) }
        }
    }
}
