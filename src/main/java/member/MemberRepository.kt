package member

import cache.CacheStore
import cache.SyncedResource
import network.ApiClient

/** The signed-in member's account details. */
class MemberRepository(apiClient: ApiClient, cacheStore: CacheStore) :
    SyncedResource(apiClient, cacheStore, "member", "member")
