package Ge

import analytics.AnalyticsTracker
import analytics.AnalyticsTrackerImpl
import android.os.Bundle

/** The app's analytics events: a category with an action, a label and an optional value. */
class AppConfigStore(private val analyticsTracker: AnalyticsTracker) : AnalyticsTrackerImpl {
    fun track(category: String, action: String?, label: String?, value: Long?) = trackEvent(category, action, label, value)

    override fun logEvent(name: String, params: Bundle?) = analyticsTracker.logEvent(name, params)
}
