package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep
import ee.u_2
import ee.p_2
import fe.b_2

@Keep
data class GroupedFilters(
    @b_2("StringFields") val stringFields: List<StringFilters>?,
    @b_2("IntFields") val intFields: List<IntFilters>?,
    @b_2("FloatFields") val floatFields: List<FloatFilters>?,
    @b_2("RangeFields") val rangeFields: List<RangeFilters>?,
    val operator: String? = null
) {
    fun toJsonObject(): u_2? {
        // Checks for null lists only; groups that are all empty still reach the key check below
        // and return null.
        if(stringFields == null && intFields == null && floatFields == null && rangeFields == null) return null
        val jsonObject = u_2()
        if(stringFields != null) {
            val array = p_2()
            stringFields.forEach {
                val json = it.toJsonObject()
                if(json != null) array.s(json)
            }
            // A group whose filters all returned null is left out entirely, never added empty.
            if(!array.a.isEmpty()) jsonObject.s(array, "StringFields")
        }
        if(intFields != null) {
            val array = p_2()
            intFields.forEach {
                val json = it.toJsonObject()
                if(json != null) array.s(json)
            }
            if(!array.a.isEmpty()) jsonObject.s(array, "IntFields")
        }
        if(floatFields != null) {
            val array = p_2()
            floatFields.forEach {
                val json = it.toJsonObject()
                if(json != null) array.s(json)
            }
            if(!array.a.isEmpty()) jsonObject.s(array, "FloatFields")
        }
        if(rangeFields != null) {
            val array = p_2()
            rangeFields.forEach {
                val json = it.toJsonObject()
                if(json != null) array.s(json)
            }
            if(!array.a.isEmpty()) jsonObject.s(array, "RangeFields")
        }
        // The operator alone does not count, so the object is still dropped when no group was
        // added.
        if(operator != null) jsonObject.w("operator", operator)

        // Only return the object when at least one field group was added
        val members = jsonObject.a
        if(members.containsKey("StringFields")
            || members.containsKey("IntFields")
            || members.containsKey("FloatFields")
            || members.containsKey("RangeFields")
        ) {
            return jsonObject
        }
        return null
    }
}
