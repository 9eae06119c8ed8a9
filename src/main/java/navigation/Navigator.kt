package navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import deeplink.DeepLink
import destinations.Destination

/** Opens a destination of the app through its own link route (the launcher's deep links). */
object Navigator {
    @JvmStatic
    fun navigate(activity: Activity, destination: Destination) {
        val path = destination.type.paths.firstOrNull() ?: return
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("${DeepLink.APP_SCHEME}://$path")).setPackage(activity.packageName)
        )
    }

    // used by feature/pal/viewmodels/PlaceListingGeneralViewModel.kt
    /** Changes to the photo grid from the photo screens, for the open place-a-listing form. */
    val photoEvents = kotlinx.coroutines.flow.MutableSharedFlow<placelisting.PhotoEvent>(extraBufferCapacity = 8)

    /** Listings posted but not paid for, on their way to payment (the form's screen opens it). */
    val paymentRequests = kotlinx.coroutines.flow.MutableSharedFlow<listings.GeneralListing?>(extraBufferCapacity = 1)

    suspend fun openPayment(listing: listings.GeneralListing?) {
        paymentRequests.emit(listing)
    }
}
