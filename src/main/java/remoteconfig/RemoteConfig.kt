package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The values the app reads from Firebase Remote Config (fetched and activated at start). */
object RemoteConfig {
    @JvmStatic
    fun getString(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)

    @JvmStatic
    fun getBoolean(key: String): Boolean = FirebaseRemoteConfig.getInstance().getBoolean(key)
}
