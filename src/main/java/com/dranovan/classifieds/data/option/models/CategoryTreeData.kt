/*
 * Wraps the top-level category map; categoryList copies its values into a new list, which is empty
 * when the map is null.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CategoryTreeData(
    val categoryTree: Map<String, CategoryResponse>?
) {

    fun categoryList(): List<CategoryResponse> {
        val list = ArrayList<CategoryResponse>()
        categoryTree?.forEach {
            list.add(it.value)
        }
        return list
    }
}
