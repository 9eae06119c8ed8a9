package filters

import com.google.gson.JsonObject

/**
 * One filter of a search request: the listing [field] it constrains, whether it is sent inside a
 * filter group ([isGrouped]), and its JSON form, or null when it constrains nothing.
 */
interface SearchFilter {
    val field: String
    val isGrouped: Boolean
    fun toJsonObject(): JsonObject?
}
