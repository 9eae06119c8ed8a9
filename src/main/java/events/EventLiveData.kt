package events

import androidx.lifecycle.MutableLiveData

/** Publishes one-off events to a screen; each is wrapped so an observer reads it through [Entry.value]. */
class EventLiveData<T> : MutableLiveData<EventLiveData.Entry<T>>() {
    class Entry<T>(val value: T)

    fun send(event: T) {
        value = Entry(event)
    }
}
