/*
 * Keeps one QuickApplyInfo as a JSON string under a single preferences key and mirrors it in a
 * state flow. The flow is seeded from storage at construction, and each save writes to preferences
 * first and then publishes the new value.
 */
package userdata

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/** The contact info a member keeps for applying to jobs. */
data class QuickApplyInfo(
    val firstName: String = "",
    val lastName: String = "",
    val address: String = "",
    val city: String = "",
    val email: String = "",
    val phone: String = "",
)

/** What the member keeps on this device for the forms: the quick apply info (stored as JSON). */
class UserDataRepository(private val preferences: SharedPreferences) {
    /**
     * The value is null when nothing was ever saved. A stored string that is not valid JSON makes
     * the constructor throw JSONException.
     */
    private val mutableQuickApplyInfo = MutableStateFlow(preferences.getString(KEY_QUICK_APPLY, null)?.let(::parse))
    val quickApplyInfo: StateFlow<QuickApplyInfo?> = mutableQuickApplyInfo

    fun saveQuickApplyInfo(info: QuickApplyInfo) {
        val json = JSONObject().put("firstName", info.firstName).put("lastName", info.lastName).put("address", info.address)
            .put("city", info.city).put("email", info.email).put("phone", info.phone)
        preferences.edit().putString(KEY_QUICK_APPLY, json.toString()).apply()
        mutableQuickApplyInfo.value = info
    }

    private fun parse(text: String): QuickApplyInfo = JSONObject(text).let {
        // optString returns an empty string for a missing key, so a stored object that lacks a
        // field loads with that field empty.
        QuickApplyInfo(it.optString("firstName"), it.optString("lastName"), it.optString("address"),
            it.optString("city"), it.optString("email"), it.optString("phone"))
    }

    companion object {
        const val KEY_QUICK_APPLY = "quick_apply_info"
    }
}
