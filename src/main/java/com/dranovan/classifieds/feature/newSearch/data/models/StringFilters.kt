/*
 * A string-valued search filter that can nest child filters and turns itself into query JSON.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import filters.SearchFilter

import androidx.annotation.Keep

import com.google.gson.JsonObject
import com.google.gson.JsonArray

@Keep
data class StringFilters(
    override val field: String,
    override val isGrouped: Boolean,
    val value: List<String>,
    val parentValue: String? = null,
    val children: List<StringFilters>? = null,
    val operator: String? = null
) : SearchFilter {
    companion object {}

    /**
     * An empty value gives null; otherwise field "make" with value ["a","b"] gives
     * {"field":"make","value":["a","b"]}, and operator is added only when it is set.
     */
    override fun toJsonObject(): JsonObject? = if (value.isEmpty()) null else {
        JsonObject().apply {
            addProperty("field", field)
            add("value", JsonArray().apply {
                value.forEach { add(it) }
            })
            operator?.let { addProperty("operator", it) }
        }
    }
}
