package category

/** The categories of each vertical, as the account form names them. */
typealias CategoryRepository = categories.CategoryRepository
