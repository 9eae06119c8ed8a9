package events

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterIsInstance

/** A seller was followed or unfollowed; screens showing that seller update their state. */
class FollowChange(val id: String, val isFollowed: Boolean)

/**
 * The app's one stream of events: screens and view models hand it what happened (tracking events,
 * changes that other screens follow) and subscribers collect [events]. The callers name the hand-off
 * send, track, trackEvent, publish, post or log; all deliver the event the same way.
 */
class AppEventSink {
    private val stream = MutableSharedFlow<Any>(extraBufferCapacity = 64)

    val events: SharedFlow<Any> = stream.asSharedFlow()

    val followChanges: Flow<FollowChange> = events.filterIsInstance()

    fun send(event: Any) {
        stream.tryEmit(event)
    }

    fun track(event: Any) = send(event)

    fun trackEvent(event: Any) = send(event)

    fun publish(event: Any) = send(event)

    fun post(event: Any) = send(event)

    fun log(event: Any) = send(event)

    suspend fun emit(event: Any) = stream.emit(event)
}
