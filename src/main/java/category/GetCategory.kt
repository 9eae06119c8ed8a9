package category

import cache.CacheStore
import catalog.CATEGORIES_KEY
import catalog.CatalogLookup

/** Single categories, looked up in the synced catalog. */
class GetCategory(cacheStore: CacheStore) : CatalogLookup(cacheStore, CATEGORIES_KEY)
