package navigator

import android.os.Bundle
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.CommunityResponseEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.HomeResponseEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CompletableDeferred
import listingloader.ListingResult

/**
 * Loads one listing through the API bus: posts the vertical's detail request and waits for the
 * response that answers it. [bundle] rides on the request (click logging of the caller).
 */
class ListingLoader(private val request: RequestEvent) {
    var bundle: Bundle? = null

    private val result = CompletableDeferred<ListingResult>()
    private var vertical: Vertical? = null

    suspend fun load(vertical: Vertical): ListingResult {
        this.vertical = vertical
        request.data = bundle
        ApiBus.register(this)
        try {
            ApiBus.postRequest(RequestEvent.getNewRequestId(), request)
            return result.await()
        } finally {
            ApiBus.unregister(this)
        }
    }

    @Subscribe
    fun onResponse(event: ResponseEvent) {
        if (event.requestId != request.requestId || result.isCompleted) return
        val listing: Listing? = when (event) {
            is GeneralResponseEvents.ListingDetail -> event.listing
            is CarResponseEvents.ListingDetail -> event.listing
            is CommunityResponseEvents.ListingDetail -> event.listing
            is CommunityResponseEvents.FloorPlan -> event.listing
            is HomeResponseEvents.ListingDetail -> event.listing
            is JobResponseEvents.ListingDetail -> event.listing
            is RentalHomeResponseEvents.ListingDetail -> event.listing
            else -> return
        }
        val error = when {
            event.hasError() -> event.errorText ?: ""
            listing == null -> ""
            else -> null
        }
        // the caller reads the error first, and takes the listing as given: on an error, a blank one of the vertical
        result.complete(ListingResult(listing ?: ListingHelper.blankListingForVertical(vertical), error))
    }
}
