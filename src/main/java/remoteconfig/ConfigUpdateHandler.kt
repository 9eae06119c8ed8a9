/*
 * Listens for real-time Remote Config updates. Each update makes the fetched values active at
 * once. A failed update is only logged, tagged with its error code and [kind] so that listeners
 * can be told apart.
 */
package remoteconfig

import android.util.Log
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException

/** Activates the values of each real-time Remote Config update as it arrives. */
class ConfigUpdateHandler(private val kind: Int, private val remoteConfig: FirebaseRemoteConfig) :
    ConfigUpdateListener {
    override fun onUpdate(configUpdate: ConfigUpdate) {
        remoteConfig.activate()
    }

    override fun onError(error: FirebaseRemoteConfigException) {
        Log.w("ConfigUpdateHandler", "Config update error ${error.code} ($kind)", error)
    }
}
