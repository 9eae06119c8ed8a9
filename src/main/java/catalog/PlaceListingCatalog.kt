package catalog

import listings.MarketType
import specs.Specification

/** A category or subcategory as the place-a-listing form offers it: its fee, market types and specifications. */
data class Category(
    val name: String = "",
    val fee: Float = 0.0f,
    val marketTypes: List<MarketType> = emptyList(),
    val specifications: List<Specification> = emptyList(),
    val subcategories: List<Category> = emptyList()
)

/** One choice of a form field: its shown text, its key, and the option group (field) it belongs to. */
data class Option(
    val text: String = "",
    val key: String = "",
    val group: String = ""
)
