/*
 * Reports a listing by building its vertical's flag request, filling it from the form and posting
 * it on the API bus. It then suspends until the matching response comes back on the bus. The
 * receiver registers before the post so the answer cannot be missed, and it unregisters on that
 * answer or on cancellation.
 */
package repository

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CommunityRequestEvents
import com.dranovan.classifieds.api.event.FlagListingRequestEvent
import com.dranovan.classifieds.api.event.FlagListingResponseEvent
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.squareup.otto.Subscribe
import flagmodel.FlagFormState
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Reports listings to the back end. */
class FlagRepository {
    // used by feature/flagging/viewmodels/FlagViewModel.kt
    /**
     * Sends the report of [form] on [listing] through its vertical's flag request (call on the
     * main thread); throws when the back end refuses it.
     */
    suspend fun submitFlag(listing: Listing?, form: FlagFormState) {
        // A null listing, or a vertical with no flag request, falls to the else branch and throws
        // before anything is posted.
        val event: FlagListingRequestEvent = when (listing?.vertical) {
            Vertical.General -> GeneralRequestEvents.FlagListing()
            Vertical.Jobs -> JobRequestEvents.FlagListing()
            Vertical.Cars -> CarRequestEvents.FlagListing()
            Vertical.Homes -> HomeRequestEvents.FlagListing()
            Vertical.RentalHomes -> RentalHomeRequestEvents.FlagListing()
            Vertical.FloorPlans -> CommunityRequestEvents.FlagFloorPlanListing()
            else -> throw IllegalArgumentException("No report request for ${listing?.vertical}")
        }
        event.listingId = listing.id
        event.memberId = listing.memberId
        event.name = form.name.text
        event.email = form.email.text
        event.explanation = form.comment.text
        // Uses the device's local time, formatted with a fixed US locale so the pattern's output
        // does not vary with the user's locale.
        event.reportTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        // Each checked reason's type number sets one flag. For example, checking types 0 and 4
        // sends fraud and duplicate as true and the other three as false.
        val checked = form.reasons.items.filter { it.isChecked }.map { it.type }
        event.fraud = 0 in checked
        event.badInfo = 1 in checked
        event.miscategorized = 2 in checked
        event.inappropriate = 3 in checked
        event.duplicate = 4 in checked
        suspendCancellableCoroutine { continuation ->
            val receiver = object {
                @Subscribe
                fun onAnswer(response: FlagListingResponseEvent) {
                    // Other flag responses on the bus are ignored; only the response for this
                    // exact event instance resumes the coroutine.
                    if (response.requestEvent !== event) return
                    ApiBus.unregister(this)
                    if (response.hasError()) continuation.resumeWithException(IOException(response.errorText))
                    else continuation.resume(Unit)
                }
            }
            ApiBus.register(receiver)
            // Without this, the receiver would stay registered on the bus after the caller stopped
            // waiting.
            continuation.invokeOnCancellation { ApiBus.unregister(receiver) }
            ApiBus.postRequestWithoutId(event)
        }
    }
}
