/*
 * Follows the app's activities through the Application lifecycle callbacks, recording which one is
 * resumed and how many are started. ActivityTracker only holds one such tracker as the callbacks
 * the Application registers.
 */
package startup

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Knows the activity in front and how many activities are started. */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Set on resume. On pause it is cleared only if the paused activity is still the one recorded,
     * so a newer activity already resumed is not wiped.
     */
    var currentActivity: Activity? = null
        private set
    /**
     * Goes up on start and down on stop, so zero means no activity is started.
     */
    var startedCount: Int = 0
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }
    override fun onActivityPaused(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }
    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** The activity tracking the Application registers. */
class ActivityTracker(val application: Application) {
    val callbacks: Application.ActivityLifecycleCallbacks = ActivityLifecycleTracker()
}
