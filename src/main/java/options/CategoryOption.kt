package options

/**
 * A category or subcategory the place-an-ad form offers, matched to the listing's category by
 * name.
 */
data class CategoryOption(
    val id: String = "",
    val name: String = "",
    val isSubCategory: Boolean = false
) {
    // used by feature/pal/data/models/GeneralPalListing.kt
    /** The stored category this option names. */
    fun toRealmCategory(): com.dranovan.classifieds.model.Category =
        com.dranovan.classifieds.model.Category().also { it.id = id; it.name = name }
}
