package lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dranovan.classifieds.application.KslClassifiedsApplication
import worktypes.SyncTrigger

/**
 * Watches the whole app's lifecycle: each time the app comes to the foreground with the feature
 * flags on, a data sync is requested. [kind] is the selector its caller passes.
 */
class AppLifecycleObserver(val kind: Int, private val app: KslClassifiedsApplication) :
    DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        if (app.featureFlags.value) {
            app.appWorkSyncManager.sync(SyncTrigger.FeatureFlagDependent)
        }
    }
}
