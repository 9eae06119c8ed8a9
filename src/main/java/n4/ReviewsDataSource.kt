package n4

import Eq.DefaultConfig
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ServiceRequestEvents
import com.dranovan.classifieds.api.event.ServiceResponseEvents
import com.dranovan.classifieds.model.Review
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A listing's reviews a page at a time, asked of the services API through the API layer's bus
 * (ServicesApi answers ServiceRequestEvents.Reviews); a failed page gives no reviews.
 */
class ReviewsDataSource(val listingSearchRepository: listing.ListingRepository, private val config: DefaultConfig, val httpClient: network.ApiClient) {
    suspend fun loadPage(listingId: String?, page: Int): List<Review> = withContext(Dispatchers.Main) {
        val request = ServiceRequestEvents.Reviews().apply {
            this.listingId = listingId
            this.page = page
            limit = config.pageSize
        }
        val answer = CompletableDeferred<List<Review>>()
        val subscriber = object {
            @Subscribe
            fun onReviews(response: ServiceResponseEvents.Reviews) {
                if (response.requestEvent === request) answer.complete(response.reviews.orEmpty())
            }
        }
        ApiBus.register(subscriber)
        try {
            ApiBus.postRequest(RequestEvent.getNewRequestId(), request)
            answer.await()
        } finally {
            ApiBus.unregister(subscriber)
        }
    }
}

/** Pages through a listing's reviews from page 0 (as the back end counts them): each call of [nextPage] gives the page after the last. */
class ReviewsPager(private val dataSource: ReviewsDataSource) {
    private var page = 0

    suspend fun nextPage(listingId: String?): List<Review> = dataSource.loadPage(listingId, page++)
}
