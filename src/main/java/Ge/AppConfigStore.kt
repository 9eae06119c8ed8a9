package Ge

import analytics.AnalyticsTracker
import analytics.AnalyticsTrackerImpl
import android.os.Bundle

/** The app's analytics events: a category with an action, a label and an optional value. */
class AppConfigStore(private val analyticsTracker: AnalyticsTracker) : AnalyticsTrackerImpl(analyticsTracker) {
    fun track(category: String, action: String?, label: String?, value: Long?) {
        val params = Bundle().apply {
            action?.let { putString("action", it) }
            label?.let { putString("label", it) }
            value?.let { putLong("value", it) }
        }
        analyticsTracker.logEvent(category, params)
    }
}
