package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep
import filters.SearchFilter
import com.google.gson.JsonObject

/**
 * Only a true value constrains results; false makes toJsonObject return null, so callers must skip
 * it.
 */
@Keep
data class BoolFilters(
    override val field: String,
    override val isGrouped: Boolean = false,
    val value: Boolean
) : SearchFilter {
    override fun toJsonObject(): JsonObject? { // Return null if value is false
        return if (!value) {
            null
        } else {
            // Only add filter if value is true
            JsonObject().apply {
                addProperty("field", field)
                addProperty("value", value)
            }

        }
    }
}
