package com.dranovan.classifieds.feature.newSearch.data.models

import Ji.SearchFilter

import androidx.annotation.Keep

import ee.u_2

@Keep
data class RangeFilters(
    override val field: String,
    override val isGrouped: Boolean = false,
    val gte: Float? = null,
    val lte: Float? = null
) : SearchFilter {
    override fun toJsonObject(): u_2? {
        // With neither bound set there is nothing to filter, so no object is built.
        if (gte == null && lte == null) return null
        return u_2().apply {
            w("field", field)
            // Each bound is written only when set, leaving one-sided ranges open.
            gte?.let { v("gte", it) }
            lte?.let { v("lte", it) }
        }
    }
}
