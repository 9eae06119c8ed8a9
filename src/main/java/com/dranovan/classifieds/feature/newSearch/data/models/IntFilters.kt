/*
 * Holds a search filter over integer choices and turns it into a Gson object for a request, or
 * into null when no choice is selected.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import filters.SearchFilter
import androidx.annotation.Keep
import com.google.gson.JsonArray
import com.google.gson.JsonObject

@Keep
data class IntFilters(
    override val field: String,
    override val isGrouped: Boolean,
    val value: List<Int>,
    val parentValue: Int? = null,
    val children: List<IntFilters>? = null,
    val operator: String? = null
) : SearchFilter {
    override fun toJsonObject(): JsonObject? {
        if (value.isEmpty()) {
            //Don't send this field as no values are selected
            return null
        }
        val json = JsonObject()
        // Only field, value and operator are written, and isGrouped, parentValue and children stay
        // out of the JSON.
        json.addProperty("field", field)
        val filterChoices = JsonArray()
        for (choice in value) {
            filterChoices.add(choice)
        }
        json.add("value", filterChoices)
        // A null operator leaves the key out entirely.
        operator?.let {
            json.addProperty("operator", it)
        }
        return json
    }
}
