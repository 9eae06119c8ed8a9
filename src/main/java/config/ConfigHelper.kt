package config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.tasks.await

/** Brings the Remote Config values (AppConfig switches, banners, ad placement) up to date. */
class ConfigHelper(private val remoteConfig: FirebaseRemoteConfig) {
    /** True when newly fetched values were activated; false when none came or the fetch failed. */
    suspend fun refresh(): Boolean =
        try {
            remoteConfig.fetchAndActivate().await()
        } catch (e: Exception) {
            false
        }
}
