package listings

import appsource.AppDataSource.Companion.unwrap
import formoptions.SelectionOption
import listingmodels.ListingDetails
import network.ApiClient
import org.json.JSONObject

/** The member's stored car listings, read back from the back end to be edited. */
class ListingRepository(private val apiClient: ApiClient) {
    /** The car listing [id]; null without an id or when the back end has none. */
    suspend fun getListing(id: String?): ListingDetails? {
        if (id.isNullOrEmpty()) return null
        val l = runCatching { unwrap(apiClient.get("classifieds/cars/getListing?id=$id")) as JSONObject }.getOrNull() ?: return null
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
