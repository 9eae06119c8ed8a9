package com.dranovan.classifieds.feature.newSearch.data.models

import filter.SearchFilter
import androidx.annotation.Keep
import ee.u_2
import ee.p_2

@Keep
data class FloatFilters(
    override val field: String,
    override val isGrouped: Boolean,
    val value: List<Float>,
    val parentValue: String? = null,
    val children: List<FloatFilters>? = null,
    val operator: String? = null
) : SearchFilter {
    override fun toJsonObject(): u_2? {
        // An empty value list yields null, which GroupedFilters treats as nothing to add.
        if(value.isEmpty()) return null
        val jsonObject = u_2()
        jsonObject.w("field", field)
        val array = p_2()
        value.forEach {
            array.u(it)
        }
        jsonObject.s(array, "value")
        // Only field, value and operator are written; isGrouped, parentValue and children are not.
        if(operator != null) jsonObject.w("operator", operator)
        return jsonObject
    }
}
