package categories

import cache.CacheStore
import catalog.CATEGORIES_KEY
import catalog.CatalogLookup

/** The category tree of every vertical, from the synced catalog. */
class GetCategories(cacheStore: CacheStore) : CatalogLookup(cacheStore, CATEGORIES_KEY)
