/*
 * Adds each category with a nonzero count, wrapped in a view-type 2 CategoryItem, to both the all
 * and filtered lists; zero-count categories are dropped, and a null categoryLists receives
 * nothing.
 */
package com.dranovan.classifieds.feature.categories

import categorymodels.CategoryItem
import com.dranovan.classifieds.model.Category

class ServiceCategoryListActivity : CategoryListActivity() {
    override fun addCategories(categories: ArrayList<Category>) {
        for (category in categories) {
            if (category.count == 0) {
                continue
            }

            val categoryItem = CategoryItem()
            categoryItem.viewType = 2
            categoryItem.option = category
            categoryLists?.all?.add(categoryItem)
            categoryLists?.filtered?.add(categoryItem)
        }
    }
}
