package contact

import cache.CacheStore
import cache.SyncedResource
import network.ApiClient

/** The signed-in member's contact methods (phone, email, text). */
class ContactMethodRepository(apiClient: ApiClient, cacheStore: CacheStore) :
    SyncedResource(apiClient, cacheStore, "member/contact-methods", "contact_methods")
