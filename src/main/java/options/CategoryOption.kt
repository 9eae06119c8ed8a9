package options

/**
 * A category or subcategory the place-an-ad form offers, matched to the listing's category by
 * name.
 */
data class CategoryOption(
    val id: String = "",
    val name: String = "",
    val isSubCategory: Boolean = false
)
