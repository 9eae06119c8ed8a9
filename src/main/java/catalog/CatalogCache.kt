package catalog

import categories.GetCategories
import category.GetCategory
import common.ObjectWrapper
import option.GetOption
import options.OptionsRepository

/** Static access to the catalog lookups, set by the Application before the preload tasks run. */
object CatalogCache {
    lateinit var getCategory: GetCategory
    lateinit var getCategories: GetCategories
    lateinit var getOption: GetOption
    lateinit var getOptions: OptionsRepository
    lateinit var getCarTypes: ObjectWrapper
}
