package rates

import cache.CacheStore
import cache.SyncedResource
import network.ApiClient

/** The default loan interest rates of the payment calculators. */
class DefaultInterestRatesRepository(apiClient: ApiClient, cacheStore: CacheStore) :
    SyncedResource(apiClient, cacheStore, "rates/interest", "interest_rates")
