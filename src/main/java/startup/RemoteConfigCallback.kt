package startup

import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import remoteconfig.RemoteConfigDefaults

/**
 * After a Remote Config fetch, publishes the feature flag switch. A failed fetch leaves the values
 * in force (the defaults or the last activated ones), so the flag is published either way.
 */
class RemoteConfigCallback(private val app: KslClassifiedsApplication, val kind: Int) :
    (Task<Boolean>) -> Unit {
    override fun invoke(task: Task<Boolean>) {
        app.updateFeatureFlags(
            FirebaseRemoteConfig.getInstance().getBoolean(RemoteConfigDefaults.FEATURE_FLAGS_ENABLED)
        )
    }
}
