package binding

import catalog.Option
import com.dranovan.classifieds.api.KslApi
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.Vertical
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/** A place-a-listing form's link to the back end: posting its listing, and the places of a zip. */
class ListingBinding(private val apiClient: ApiClient) {
    /** The last listing posted, for the screens after the form. */
    var listingId: String? = null

    /**
     * Posts [listing] (its fields as Gson writes them) with [status] for the signed-in member
     * ([memberId], [persistent]) and gives the id the back end keeps it under.
     */
    suspend fun post(vertical: String, listing: Any, status: String?, memberId: String, persistent: String): String {
        val fields = Gson().toJsonTree(listing).asJsonObject
        // Without a status of its own the listing keeps the one it carries (classifiedStatus: Stub for a draft).
        (status ?: fields.get("classifiedStatus")?.asString)?.let { fields.addProperty("status", it) }
        val answer = apiClient.post(
            "classifieds/$vertical/editListingJSON?memberId=$memberId&persistent=$persistent", fields.toString()
        )
        var root = JsonParser.parseString(answer)
        if (root.isJsonObject && root.asJsonObject.has("response")) root = root.asJsonObject.get("response")
        return (root as JsonObject).get("id").asString.also { listingId = it }
    }

    /**
     * Uploads the picked photos among [photos] to the listing [id], one after another, through the older
     * forms' upload; the others the back end holds already (the general and cars forms keep a picked file's path as its address).
     */
    suspend fun uploadPhotos(vertical: Vertical, id: String, photos: List<Photo>) {
        for (file in photos.mapNotNull { it.file ?: it.url?.let(::File)?.takeIf(File::isFile) }) suspendCoroutine { done ->
            KslApi.uploadPhoto(vertical, id, Photo().apply { setFile(file) }, object : Callback<Photo> {
                override fun success(photo: Photo, response: Response?) = done.resume(Unit)
                override fun failure(error: RetrofitError?) =
                    done.resumeWithException(error ?: IllegalStateException("Photo upload failed"))
            })
        }
    }

    /** The city and state of [zip] and the cities it covers; null when the back end knows no such zip. */
    suspend fun location(zip: String): Location? {
        val answer = runCatching { apiClient.get("classifieds/general/locationDataForZip?zip=$zip") }
            .onFailure { if (it is CancellationException) throw it }.getOrNull() ?: return null
        var root = JSONTokener(answer).nextValue()
        if (root is JSONObject && root.has("response")) root = root.get("response")
        val place = root as? JSONObject ?: return null
        val cities = place.optJSONArray("cities") ?: JSONArray()
        val cityOptions = (0 until cities.length()).map { cities.getJSONObject(it).optString("city") }.distinct()
            .map { Option(it, it) }
        val state = place.optString("state").takeIf { it.isNotEmpty() }?.let { Option(it, it) }
        val city = place.optString("city").takeIf { it.isNotEmpty() }?.let { Option(it, it) }
        return Location(city, cityOptions, state, listOfNotNull(state))
    }

    data class Location(val city: Option?, val cities: List<Option>, val state: Option?, val states: List<Option>)
}
