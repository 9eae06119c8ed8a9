package com.dranovan.classifieds.model

/**
 * One row of a category list: [type] 1 is the "View All" row of a parent category, 2 a
 * [category]; a keyword row ([isKeyword]) searches for [keyword] instead.
 */
class CategoryListItem {
    var type: Int = 0
    var category: Category? = null
    var keyword: String? = null

    val isKeyword: Boolean
        get() = keyword != null
}
