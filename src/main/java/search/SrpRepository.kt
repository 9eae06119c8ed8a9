package search

import cache.CacheStore
import cache.SyncedResource
import network.ApiClient

/** The signed-in member's recent searches. */
class SrpRepository(apiClient: ApiClient, cacheStore: CacheStore) :
    SyncedResource(apiClient, cacheStore, "member/searches", "recent_searches")
