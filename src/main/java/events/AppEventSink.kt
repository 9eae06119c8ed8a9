package events

import analytics.AnalyticsTracker
import android.os.Bundle

/** An event the app tracks: its analytics name and parameters. */
interface TrackedEvent {
    val eventName: String
    fun params(): Bundle
}

/** Where screens and services hand the events they track: each goes to the app's analytics. */
class AppEventSink(private val analyticsTracker: AnalyticsTracker) {
    fun track(event: TrackedEvent) {
        analyticsTracker.logEvent(event.eventName, event.params())
    }
}
