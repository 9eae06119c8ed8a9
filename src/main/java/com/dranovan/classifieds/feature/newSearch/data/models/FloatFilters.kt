/*
 * A search filter over float values that turns itself into a Gson object holding its field, its
 * values as an array and its operator if one is set. For example, values [1.5, 2.0] with no
 * operator give {"field": field, "value": [1.5, 2.0]}.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import filters.SearchFilter
import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.JsonArray

@Keep
data class FloatFilters(
    override val field: String,
    override val isGrouped: Boolean,
    val value: List<Float>,
    val parentValue: String? = null,
    val children: List<FloatFilters>? = null,
    val operator: String? = null
) : SearchFilter {
    override fun toJsonObject(): JsonObject? {
        // An empty list yields null, and GroupedFilters then leaves this filter out of its array.
        if(value.isEmpty()) return null
        val jsonObject = JsonObject()
        jsonObject.addProperty("field", field)
        val array = JsonArray()
        value.forEach {
            array.add(it)
        }
        jsonObject.add("value", array)
        if(operator != null) jsonObject.addProperty("operator", operator)
        return jsonObject
    }
}
