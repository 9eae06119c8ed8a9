package saved

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.KslRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.model.Listing
import com.squareup.otto.Subscribe
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** The member's favourites, through the older API layer's add and remove requests (call on the main thread). */
class FavoritesRepository {

    /** Adds [listing] to [memberId]'s favourites; true when the back end took it. */
    suspend fun add(listing: Listing, memberId: String?): Boolean =
        send(KslRequestEvents.AddFavorite().apply { this.listing = listing; this.memberId = memberId })

    /** Removes [listing] from [memberId]'s favourites; true when the back end took it. */
    suspend fun remove(listing: Listing, memberId: String?): Boolean =
        send(KslRequestEvents.RemoveFavorite().apply { this.listing = listing; this.memberId = memberId })

    private suspend fun send(event: RequestEvent): Boolean = suspendCancellableCoroutine { continuation ->
        val receiver = object {
            fun answer(response: ResponseEvent) {
                if (response.requestEvent !== event) return
                ApiBus.unregister(this)
                continuation.resume(!response.hasError())
            }

            @Subscribe
            fun onAdded(response: KslResponseEvents.AddFavorite) = answer(response)

            @Subscribe
            fun onRemoved(response: KslResponseEvents.RemoveFavorite) = answer(response)
        }
        ApiBus.register(receiver)
        continuation.invokeOnCancellation { ApiBus.unregister(receiver) }
        ApiBus.postRequestWithoutId(event)
    }
}
