package catalog

import cache.CacheStore
import cache.SyncedResource
import network.ApiClient

const val CATEGORIES_KEY = "categories"
const val OPTIONS_KEY = "options"
const val CAR_TYPES_KEY = "car_types"

/** The categories of every vertical. */
class CategoryRepository(apiClient: ApiClient, cacheStore: CacheStore) :
    SyncedResource(apiClient, cacheStore, "classifieds/general/getCategories", CATEGORIES_KEY)

/** The field options of every vertical. */
class OptionRepository(apiClient: ApiClient, cacheStore: CacheStore) :
    SyncedResource(apiClient, cacheStore, "classifieds/cars/getOptions", OPTIONS_KEY)

/** The car makes, models and body types. */
class CarTypeRepository(apiClient: ApiClient, cacheStore: CacheStore) :
    SyncedResource(apiClient, cacheStore, "classifieds/cars/getMakes", CAR_TYPES_KEY)
