package search

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CommunityRequestEvents
import com.dranovan.classifieds.api.event.CommunityResponseEvents
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.squareup.otto.Subscribe
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import request.SearchRequest

/**
 * Searches through the older API layer: posts the request event that the API classes answer and
 * waits for their response. Call it on the main thread (the bus's thread).
 */
class SearchRepository {

    /** The listings of [request] in [vertical]: a community's floor plans (none when the request fails). */
    suspend fun fetch(request: SearchRequest, vertical: Vertical): List<Listing> = when (vertical) {
        Vertical.FloorPlans -> {
            val event = CommunityRequestEvents.FloorPlans().apply { listingId = request.listingId }
            suspendCancellableCoroutine { continuation ->
                val receiver = object {
                    @Subscribe
                    fun onFloorPlans(response: CommunityResponseEvents.FloorPlans) {
                        if (response.requestEvent !== event) return
                        ApiBus.unregister(this)
                        continuation.resume(if (response.hasError()) emptyList() else response.plans.orEmpty())
                    }
                }
                ApiBus.register(receiver)
                continuation.invokeOnCancellation { ApiBus.unregister(receiver) }
                ApiBus.postRequestWithoutId(event)
            }
        }
        else -> emptyList()
    }
}
