package options

import cache.CacheStore
import catalog.CatalogLookup
import catalog.OPTIONS_KEY

/** The field options of every vertical, from the synced catalog. */
class OptionsRepository(cacheStore: CacheStore) : CatalogLookup(cacheStore, OPTIONS_KEY)
