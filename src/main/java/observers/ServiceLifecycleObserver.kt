package observers

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dranovan.classifieds.feature.notifications.AppFirebaseMessagingService

/**
 * Follows the process lifecycle for a service that registered it ([kind] tells which): while the
 * app is in the foreground the push service handles conversation messages in place
 * (messagesEnabled) instead of posting a notification.
 */
class ServiceLifecycleObserver(val kind: Int, private val service: LifecycleObserver) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        (service as? AppFirebaseMessagingService)?.messagesEnabled = true
    }

    override fun onStop(owner: LifecycleOwner) {
        (service as? AppFirebaseMessagingService)?.messagesEnabled = false
    }
}
