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

    // used by activity/CategoryListActivity.kt, activity/{GeneralParent,Service,Home}CategoryListActivity.java,
    // widget/CategoryListAdapter.kt
    /** The older screens' name for [type]: 1 the "View All" row, 2 a category, 3 a base option. */
    enum class DataType { AllCategoryModel, CategoryModel, BaseOptionModel }

    var dataType: DataType?
        get() = DataType.values().getOrNull(type - 1)
        set(value) {
            type = if (value == null) 0 else value.ordinal + 1
        }

    @JvmField
    var baseOption: BaseOption? = null

    /** The line under a keyword row. */
    @JvmField
    var keywordSubText: String? = null

    @JvmField
    var isHeader = false

    companion object {
        /** A row that searches listings for [keyword]. */
        @JvmStatic
        fun createForKeyword(keyword: String, context: android.content.Context): CategoryListItem =
            CategoryListItem().also {
                it.keyword = keyword
                it.keywordSubText = context.getString(com.dranovan.classifieds.R.string.search_keyword_in_listings)
            }
    }

    // used by feature/categories/{GeneralParent,Service}CategoryListActivity.kt (their names for the row's parts)
    var viewType: Int
        get() = type
        set(value) { type = value }

    var option: Category?
        get() = category
        set(value) { category = value }

    /** A keyword row: it searches for [searchText]. */
    var isSpecial: Boolean
        get() = isKeyword
        set(value) { if (value && keyword == null) keyword = "" else if (!value) keyword = null }

    var searchText: String?
        get() = keyword
        set(value) { keyword = value }

    var label: String? = null
}
