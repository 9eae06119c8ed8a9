package events

import analytics.AnalyticsTracker
import android.os.Bundle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterIsInstance

/** An event the app tracks: its analytics name and parameters. */
interface TrackedEvent {
    val eventName: String
    fun params(): Bundle
}

/** A seller was followed or unfollowed; screens showing that seller update their state. */
class FollowChange(val id: String, val isFollowed: Boolean)

/**
 * Where screens and services hand what happened: a [TrackedEvent] goes to the app's analytics,
 * and every event goes out on [events] to the screens that follow it (follow changes, saved-search
 * changes ...). The callers name the hand-off track, trackEvent, send, publish, post, log or emit;
 * all do the same.
 */
class AppEventSink(private val analyticsTracker: AnalyticsTracker) {
    private val stream = MutableSharedFlow<Any>(extraBufferCapacity = 64)

    val events: SharedFlow<Any> = stream.asSharedFlow()

    val followChanges: Flow<FollowChange> = events.filterIsInstance()

    fun track(event: Any) {
        if (event is TrackedEvent) analyticsTracker.logEvent(event.eventName, event.params())
        stream.tryEmit(event)
    }

    fun trackEvent(event: Any) = track(event)

    fun send(event: Any) = track(event)

    fun publish(event: Any) = track(event)

    fun post(event: Any) = track(event)

    fun log(event: Any) = track(event)

    fun emit(event: Any) = track(event)
}
