package preferences

import com.dranovan.classifieds.model.UserPreferences
import mapping.toSectionSetting
import model.SectionSetting
import network.ApiClient
import request.UserPreferencesRequest
import user.UserData

/** The signed-in user's stored preferences (home sections, saved settings). */
class UserPreferencesRepository(private val apiClient: ApiClient, private val userData: UserData) {

    /** The home sections as this device stores them; null while the member never customised home. */
    suspend fun getHomeSections(): HomeSections? =
        UserPreferences.current()?.let { preferences -> HomeSections(preferences.homeGroups.map(::toSectionSetting)) }

    /** Stores the preferences on the server for the signed-in member; a failure comes back as the result's error. */
    suspend fun updateUserPreferences(request: UserPreferencesRequest): Result<Unit> = runCatching {
        val memberId = userData.profile.value?.userId?.takeIf { it.isNotEmpty() }
            ?: throw IllegalStateException("Not signed in")
        apiClient.post("classifieds/common/member/$memberId/preferences?memberId=$memberId", request.toJson().toString())
        Unit
    }

    // used by feature/account/viewmodels/AccountViewModel.kt
    /** The back end that takes the member's uploads (the profile image). */
    val services: ApiClient get() = apiClient

    // used by feature/account/viewmodels/ChangePasswordViewModel.kt
    /** Changes the signed-in member's password; a refusal comes back as the result's error. */
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> = runCatching {
        val memberId = userData.profile.value?.userId?.takeIf { it.isNotEmpty() }
            ?: throw IllegalStateException("Not signed in")
        val body = org.json.JSONObject().put("oldPassword", currentPassword).put("password", newPassword)
        apiClient.post("classifieds/common/member/updatePassword?memberId=$memberId", body.toString())
        Unit
    }
}

/** The member's home sections, in order. */
class HomeSections(val sections: List<SectionSetting>)
