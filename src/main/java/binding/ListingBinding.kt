package binding

import catalog.Option
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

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

    /** The city and state of [zip] and the cities it covers; null when the back end knows no such zip. */
    suspend fun location(zip: String): Location? {
        val answer = runCatching { apiClient.get("classifieds/general/locationDataForZip?zip=$zip") }.getOrNull() ?: return null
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
