package palservice

import appsource.AppDataSource.Companion.unwrap
import binding.ListingBinding
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.AppData
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import listings.Listing
import network.ApiClient
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import org.json.JSONObject

/** Posts a place-an-ad form's listing for the signed-in member, and decodes VINs. */
class PlaceListingService(val binding: ListingBinding, val vinRepository: VinRepository) {
    class PostedListing(private val id: String) {
        fun listingId(): String = id
    }

    class Posted(val listing: PostedListing)

    /** Creates or updates [listing] ([id] in place of its own when given) with [status], or its own status when null. */
    suspend fun createListing(listing: Listing, status: String? = null, id: String? = null): ApiResult<Posted> = try {
        val fields = Gson().toJsonTree(listing).asJsonObject
        id?.let { fields.addProperty("id", it) }
        val user = AppData.currentUser
        val posted = binding.post(listing.vertical.apiName ?: "classifieds", fields, status ?: fields.get("autoStatus")?.asString,
            user.memberId ?: "", user.persistent ?: "")
        ApiSuccess(Posted(PostedListing(posted)))
    } catch (e: Exception) {
        ApiFailure(ApiError(e.message ?: e.toString(), e))
    }
}

/** The car a VIN stands for, as the back end decodes it. */
class VinRepository(private val apiClient: ApiClient) {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    class Vehicle(val make: String?, val model: String?, val year: String?, val cylinders: String?, val fuel: String?, val drive: String?)

    suspend fun decodeVin(vin: String): ApiResult<Vehicle> = try {
        val car = unwrap(apiClient.get("classifieds/cars/getTrimDetail?vin=$vin")) as JSONObject
        check(car.optInt("status", 1) != 0) { car.optString("message") }
        fun text(key: String) = car.optString(key).takeIf { it.isNotEmpty() }
        ApiSuccess(Vehicle(text("make"), text("model"), text("makeYear"), text("cylinders"), text("fuel"), text("drive")))
    } catch (e: Exception) {
        ApiFailure(ApiError(e.message ?: e.toString(), e))
    }
}
