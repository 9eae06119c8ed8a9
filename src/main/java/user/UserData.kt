package user

import analytics.AnalyticsTracker
import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The current user's profile, loaded from the app's preferences file at start and published as a
 * state flow.
 */
class UserData(val context: Context, val analyticsTracker: AnalyticsTracker) {
    var initialized: Boolean = false
    var preferences: SharedPreferences? = null

    val mutableProfile = MutableStateFlow<UserProfile?>(null)
    val profile: StateFlow<UserProfile?> = mutableProfile

    private val mutableUser = MutableStateFlow<User?>(null)

    /** True while a signed-in profile is loaded. */
    val loginStatus: Boolean
        get() = profile.value?.isLoggedIn == true

    /** Reads the stored profile; nothing is published when no user id was ever stored. */
    fun load(sharedPreferences: SharedPreferences) {
        val userId = sharedPreferences.getString(KEY_USER_ID, null) ?: return
        mutableProfile.value = UserProfile(
            userId = userId,
            isLoggedIn = sharedPreferences.getBoolean(KEY_LOGGED_IN, false),
            email = sharedPreferences.getString(KEY_EMAIL, "") ?: "",
            name = sharedPreferences.getString(KEY_NAME, "") ?: ""
        )
        mutableUser.value = currentUser()
    }

    /** Forgets the signed-in user: the stored id stays, the login flag is cleared. */
    fun logOut() {
        preferences?.edit()?.putBoolean(KEY_LOGGED_IN, false)?.apply()
        mutableProfile.value = mutableProfile.value?.copy(isLoggedIn = false)
        mutableUser.value = currentUser()
    }

    companion object {
        const val KEY_USER_ID = "user_id"
        const val KEY_LOGGED_IN = "logged_in"
        const val KEY_EMAIL = "email"
        const val KEY_NAME = "name"
    }

    // used by feature/checkout/viewmodels/CheckoutViewModel.kt, feature/pal/viewmodels/PlacePremiumFeaturesViewModel.kt
    /** The signed-in member (the app's current user), null when nobody is signed in. */
    val user: StateFlow<User?>
        get() = mutableUser.apply { value = currentUser() }

    private fun currentUser(): User? = com.dranovan.classifieds.model.AppData.currentUser.memberId?.takeIf { it.isNotEmpty() }
        ?.let { User(it, com.dranovan.classifieds.model.AppData.currentUser.email ?: profile.value?.email ?: "") }

    // used by feature/account/viewmodels/ChangePasswordViewModel.kt (through options.OptionsRepository.userData)
    /** The profile as a flow: it emits the current profile, then each change. */
    val flow: StateFlow<UserProfile?> get() = profile

    // used by feature/messages/newThread/ThreadViewModel.kt
    /** The signed-in member, as the conversation screen names it. */
    val member: StateFlow<UserProfile?> get() = profile

    fun currentMember(): UserProfile = profile.value ?: UserProfile()

    // used by feature/flagging/viewmodels/FlagViewModel.kt (through options.OptionsRepository.userData), feature/profile/SellerProfileViewModel.kt
    /** The signed-in member as it changes (null: nobody). */
    val state: StateFlow<UserProfile?>
        get() = profile
}
