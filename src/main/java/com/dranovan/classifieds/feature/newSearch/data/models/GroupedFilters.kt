/*
 * Builds one Gson object for a search request from string, integer, float and range filter lists,
 * keyed by group name. Each list is walked, each filter is serialised through its own
 * toJsonObject, and null results are dropped. A group key is added only if its array is not empty.
 * The operator is added last, but an object with no group key is still returned as null.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

@Keep
data class GroupedFilters(
    @SerializedName("StringFields") val stringFields: List<StringFilters>?,
    @SerializedName("IntFields") val intFields: List<IntFilters>?,
    @SerializedName("FloatFields") val floatFields: List<FloatFilters>?,
    @SerializedName("RangeFields") val rangeFields: List<RangeFilters>?,
    val operator: String? = null
) {
    fun toJsonObject(): JsonObject? {
        // This early exit catches only the case where every group is null. Empty lists fall
        // through to the final has() check.
        if(stringFields == null && intFields == null && floatFields == null && rangeFields == null) return null
        val jsonObject = JsonObject()
        if(stringFields != null) {
            val array = JsonArray()
            stringFields.forEach {
                val json = it.toJsonObject()
                if(json != null) array.add(json)
            }
            // Skipping an empty array keeps the key out, so the later has() checks see only groups
            // with content.
            if(array.size() > 0) jsonObject.add("StringFields", array)
        }
        if(intFields != null) {
            val array = JsonArray()
            intFields.forEach {
                val json = it.toJsonObject()
                if(json != null) array.add(json)
            }
            if(array.size() > 0) jsonObject.add("IntFields", array)
        }
        if(floatFields != null) {
            val array = JsonArray()
            floatFields.forEach {
                val json = it.toJsonObject()
                if(json != null) array.add(json)
            }
            if(array.size() > 0) jsonObject.add("FloatFields", array)
        }
        if(rangeFields != null) {
            val array = JsonArray()
            rangeFields.forEach {
                val json = it.toJsonObject()
                if(json != null) array.add(json)
            }
            if(array.size() > 0) jsonObject.add("RangeFields", array)
        }
        // The operator alone never makes the result non-null. For example, one FloatFilters with
        // an empty value list plus a set operator still returns null.
        if(operator != null) jsonObject.addProperty("operator", operator)

        // Only return the object when at least one field group was added
        if(jsonObject.has("StringFields")
            || jsonObject.has("IntFields")
            || jsonObject.has("FloatFields")
            || jsonObject.has("RangeFields")
        ) {
            return jsonObject
        }
        return null
    }
}
