/*
 * Fetches listings from the back end in two shapes. The vertical-aware getListing parses the Gson
 * response and unwraps an optional "response" envelope. It then builds a listingmodels.Listing,
 * stores it in an in-memory map and returns it as an ApiResult; getCachedListing reads that map
 * back. The id-only getListing reads a car listing through unwrap as a JSONObject and maps its
 * fields into ListingDetails, returning null rather than a failure.
 */
package listings

import appsource.AppDataSource.Companion.unwrap
import formoptions.SelectionOption
import listingmodels.ListingDetails
import network.ApiClient
import org.json.JSONObject
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.Vertical
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import listingmodels.Listing
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import kotlin.coroutines.cancellation.CancellationException

/** A listing as the back end holds it now, the last one fetched of each id, and the member's car listings to edit. */
class ListingRepository(private val apiClient: ApiClient) {
    /**
     * Keyed by listing id alone, so the vertical passed to getCachedListing plays no part in the
     * lookup. A later fetch of the same id replaces the entry.
     */
    private val cache = HashMap<String, Listing>()

    // used by feature/checkout/viewmodels/CheckoutViewModel.kt
    suspend fun getListing(vertical: Vertical, id: String): ApiResult<Listing> = try {
        var root: JsonElement = JsonParser.parseString(apiClient.get("classifieds/${vertical.apiName}/getListing?id=$id"))
        // Accepts both a bare listing object and one wrapped as {"response": {...}}. A root that
        // is not an object makes asJsonObject throw, and the catch turns that into ApiFailure.
        if (root.isJsonObject && root.asJsonObject.has("response")) root = root.asJsonObject.get("response")
        val o = root.asJsonObject
        // A missing id falls back to the requested id, and a missing listingType falls back to the
        // vertical's apiName and then to "". Featured dates that are not numbers are dropped.
        val listing = Listing(
            text(o, "id") ?: id, text(o, "status") ?: "", text(o, "listingType") ?: vertical.apiName ?: "",
            text(o, "email"), seconds(o.get("expireTime")),
            o.getAsJsonArray("standardFeaturedDates")?.mapNotNull { seconds(it) } ?: emptyList()
        )
        cache[id] = listing
        ApiSuccess(listing)
    } catch (e: Exception) {
        ApiFailure(ApiError(e.message ?: "", e))
    }

    fun getCachedListing(vertical: Vertical, id: String): Listing? = cache[id]

    private fun text(o: JsonObject, key: String): String? = o.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun seconds(e: JsonElement?): Long? =
        e?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong

    // used by feature/pal/viewmodels/PlaceListingCarsViewModel.kt: the member's stored car listing, read back to be edited
    /** The car listing [id]; null without an id or when the back end has none. */
    suspend fun getListing(id: String?): ListingDetails? {
        if (id.isNullOrEmpty()) return null
        val l = runCatching { unwrap(apiClient.get("classifieds/cars/getListing?id=$id")) as JSONObject }
            .onFailure { if (it is CancellationException) throw it }.getOrNull() ?: return null
        fun text(key: String) = l.optString(key).takeIf { it.isNotEmpty() }
        fun option(key: String) = text(key)?.let { SelectionOption(it) }
        return ListingDetails(
            id = l.optString("id", id), vin = text("vin"), year = text("makeYear"), make = option("make"),
            model = option("model"), trim = option("trim"), body = option("body"), titleType = option("titleType"),
            mileage = text("mileage"), price = text("price"), transmission = option("transmission"),
            fuel = option("fuel"), drive = option("drive"), exteriorColor = option("exteriorColor"),
            description = text("description"), sellerType = option("sellerType"),
            name = listOfNotNull(text("firstName"), text("lastName")).joinToString(" "), email = text("email"),
            phone = text("mobilePhone"), city = text("city"), state = text("state"),
            dealershipName = text("dealerName"), dealerLicenseNumber = text("dealerLicense"),
            adStatus = text("adStatus") ?: text("status")
        )
    }
}
