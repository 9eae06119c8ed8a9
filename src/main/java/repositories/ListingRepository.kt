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
import com.dranovan.classifieds.model.AppData
import org.json.JSONArray
import org.json.JSONObject

/** The member's own listings as the manage screens change them, through the app's API classes (ApiBus). */
class ListingRepository(private val apiClient: network.ApiClient) {

    /** Deletes the listing whose delete is pending (models.pendingDelete). */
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

    /** Cancels the member's subscription [subscriptionId] on the services API; false when it refuses. */
    suspend fun cancelSubscription(subscriptionId: String): Boolean = runCatching {
        apiClient.post("services/subscriptions/cancelSubscription?memberId=${member()}", JSONObject().put("subscriptionId", subscriptionId).toString())
    }.isSuccess

    /** Views and favourites over the member's listings of [vertical]; null when the back end can't be reached. */
    suspend fun loadAnalytics(vertical: Vertical): mylistings.ListingAnalytics? = runCatching {
        val path = "classifieds/${segment(vertical)}/search/search?memberId=${member()}&perPage=500"
        val items = JSONObject(apiClient.get(path)).optJSONObject("response")?.optJSONArray("items") ?: JSONArray()
        val listings = (0 until items.length()).map { items.getJSONObject(it) }
        mylistings.ListingAnalytics(listings.size, listings.sumOf { it.optInt("pageviews") }, listings.sumOf { it.optInt("favoriteCount") })
    }.getOrNull()

    /** The views and favourites of the listing [id] (of any vertical); null when the back end has no such listing. */
    suspend fun loadListingAnalytics(id: String): mylistings.ListingAnalytics? = runCatching {
        val listing = JSONObject(apiClient.get("classifieds/general/getListing?id=$id")).let { it.optJSONObject("response") ?: it }
        mylistings.ListingAnalytics(1, listing.optInt("pageviews"), listing.optInt("favoriteCount"))
    }.getOrNull()

    private fun member(): String = AppData.currentUser.memberId ?: ""

    private fun segment(vertical: Vertical): String = when (vertical) {
        Vertical.Cars -> "cars"
        Vertical.Homes -> "homes"
        Vertical.RentalHomes -> "rentals"
        Vertical.Jobs -> "jobs"
        Vertical.Services -> "services"
        else -> "general"
    }

    // used by feature/mylistings/viewmodels/CancelServiceListingViewModel.kt
    /** What the cancel form needs from the back end beforehand: its reasons and fields come with the app, so nothing. */
    suspend fun getCancelServiceData() = Unit

    /** Sends the cancel form of the services listing [listingId]; false when the back end refuses it. */
    suspend fun submitCancelService(listingId: String?, input: ti.CancelServiceListingInput): Boolean = runCatching {
        val form = JSONObject().put("listingId", listingId).put("businessName", input.businessName.value)
            .put("fullName", input.fullName.value).put("email", input.email.value).put("address", input.address.value)
            .put("reasons", JSONArray(input.reasons.value.map { it.name })).put("otherReason", input.otherReason.value)
        apiClient.post("services/listings/cancelServiceListing?memberId=${member()}", form.toString())
    }.isSuccess
}
