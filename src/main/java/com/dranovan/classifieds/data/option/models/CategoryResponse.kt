/*
 * Holds one node of a category tree. Every field is nullable, and most default to null so that
 * absent values stay null. subCategories nests further CategoryResponse nodes under string keys,
 * which makes the tree recursive. subCategoryList flattens it one level at a time.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CategoryResponse(
    val id: String?,
    val title: String?,

    val featurePrice: Int? = null,

    val listingTypes: CategoryListingTypesResponse? = null,
    val hiddenSellFormFields: List<String>? = null,
    val limitRenew: Boolean? = null,
    val listingFee: Float? = null,
    val listingRentalFee: Float? = null,
    val renewRentalFee: Float? = null,
    val renewFee: Float? = null,
    val maxRenewCount: Int? = null,
    val specsCount: Int? = null,
    val listingCount: Int? = null,

    val deprecated: Boolean? = null,
    val moved: Boolean? = null,
    val new: Boolean? = null,
    val newCategory: String? = null,
    val newSubcategory: String? = null,
    val subCategories: Map<String, CategoryResponse>? = null,
    val specifications: List<CategorySpecificationResponse>? = null
) {

    fun subCategoryList(): List<CategoryResponse> {
        val list = ArrayList<CategoryResponse>()
        // A null map yields an empty list. Values are added in the map's own iteration order, and
        // the keys are dropped.
        subCategories?.forEach {
            list.add(it.value)
        }
        return list
    }
}
