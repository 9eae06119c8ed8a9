package tracking

import androidx.lifecycle.lifecycleScope
import base.BaseSimpleActivity
import kotlinx.coroutines.launch

/** A screen's visit: [start] reports the screen view with the screen's tracking data. */
class ScreenSession(private val activity: BaseSimpleActivity) {
    fun start() {
        activity.lifecycleScope.launch {
            val data = activity.createTrackingData()
            data.screenName = activity.getScreenName() ?: data.screenName
            activity.analyticsTracker.logEvent("screen_view", data.toBundle())
        }
    }
}
