package option

import cache.CacheStore
import catalog.CatalogLookup
import catalog.OPTIONS_KEY

/** Single field options, looked up in the synced catalog. */
class GetOption(cacheStore: CacheStore) : CatalogLookup(cacheStore, OPTIONS_KEY)
