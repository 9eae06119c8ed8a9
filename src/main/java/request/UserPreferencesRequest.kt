package request

import com.dranovan.classifieds.model.UserPreferences
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The body that stores the member's preferences (home sections) on the server. */
class UserPreferencesRequest(val userPreferences: UserPreferences) {
    /** {"data": {"type": "userPreferences", "attributes": {"homeScreen": [groups]}}}, the form UserPreferences.buildFromJson reads. */
    fun toJson(): JsonObject {
        val groups = JsonArray()
        userPreferences.homeGroups.forEach { group -> group.toJson()?.let { groups.add(it) } }
        val attributes = JsonObject().apply { add("homeScreen", groups) }
        val data = JsonObject().apply {
            addProperty("type", "userPreferences")
            add("attributes", attributes)
        }
        return JsonObject().apply { add("data", data) }
    }
}
