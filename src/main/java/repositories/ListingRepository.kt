package repositories

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.DeleteListingRequestEvent
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import models.clearPendingDelete
import models.pendingDelete
import results.ListResult

/** The member's own listings as the manage screens change them, through the app's API classes (ApiBus). */
class ListingRepository {

    /** Deletes the listing whose delete the member confirmed (models.markPendingDelete). */
    suspend fun deleteListing(id: String) {
        val listing = pendingDelete(id) ?: return
        val request: DeleteListingRequestEvent = when (listing.vertical) {
            Vertical.General -> GeneralRequestEvents.DeleteListing()
            Vertical.Cars -> CarRequestEvents.DeleteListing()
            Vertical.Homes -> HomeRequestEvents.DeleteListing()
            Vertical.RentalHomes -> RentalHomeRequestEvents.DeleteListing()
            Vertical.Jobs -> JobRequestEvents.DeleteListing()
            else -> return
        }
        request.listingId = id
        ApiBus.postRequestWithoutId(request)
        clearPendingDelete(id)
    }

    /** The listing [id] as the screen holds it ([cached]); a failure when it holds none. */
    suspend fun load(id: String, source: String?, cached: Listing?, vertical: Vertical): ListResult<Listing> {
        return if (cached != null) ListResult.Content(cached) else ListResult.Failure(NoSuchElementException("No listing $id"))
    }
}
