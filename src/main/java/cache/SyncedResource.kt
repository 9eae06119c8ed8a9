package cache

import network.ApiClient

/** A back-end list at [path] that a sync copies into the cache under [key]. */
open class SyncedResource(
    private val apiClient: ApiClient,
    private val cacheStore: CacheStore,
    private val path: String,
    val key: String
) {
    suspend fun refreshAll() {
        cacheStore.write(key, apiClient.get(path))
    }
}
