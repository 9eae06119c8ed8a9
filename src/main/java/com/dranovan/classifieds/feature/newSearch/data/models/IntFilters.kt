package com.dranovan.classifieds.feature.newSearch.data.models

import search.SearchFilter
import androidx.annotation.Keep
import json.JsonArrayBuilder
import json.JsonObjectBuilder

@Keep
data class IntFilters(
    override val field: String,
    override val isGrouped: Boolean,
    val value: List<Int>,
    val parentValue: Int? = null,
    val children: List<IntFilters>? = null,
    val operator: String? = null
) : SearchFilter {
    /**
     * Writes "field", "value" and, when set, "operator"; parentValue, children and isGrouped never
     * reach the JSON.
     */
    override fun toJsonObject(): JsonObjectBuilder? {
        if (value.isEmpty()) {
            //Don't send this field as no values are selected
            return null
        }
        val json = JsonObjectBuilder()
        json.putString("field", field)
        val filterChoices = JsonArrayBuilder()
        for (choice in value) {
            filterChoices.add(choice)
        }
        json.putElement(filterChoices, "value")
        // A null operator leaves the key out instead of sending null.
        operator?.let {
            json.putString("operator", it)
        }
        return json
    }
}
