package catalog

import cache.CacheStore
import org.json.JSONTokener

/** An in-memory copy of one cached catalog (categories, options, car types ...), as parsed JSON. */
open class CatalogLookup(private val cacheStore: CacheStore, val key: String) {
    @Volatile
    var entries: Any? = null
        private set

    /** Loads the cached catalog into memory; nothing while it was never synced. */
    fun preload() {
        entries = cacheStore.read(key)?.let { JSONTokener(it).nextValue() }
    }
}
