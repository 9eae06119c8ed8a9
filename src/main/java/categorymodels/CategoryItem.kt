package categorymodels

/** A row of a category list (the current lists' name for it). */
typealias CategoryItem = com.dranovan.classifieds.model.CategoryListItem
