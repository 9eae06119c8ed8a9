package ui

import cache.CacheStore
import cache.SyncedResource
import network.ApiClient

/** The signed-in member's own listings. */
class MyListingsRepository(apiClient: ApiClient, cacheStore: CacheStore) :
    SyncedResource(apiClient, cacheStore, "member/listings", "my_listings")
