// Stand-in for the survey SDK's event stream (Survicate, not served): keeps its subscribers.
package workspacecore

class EventStream {
    val handlers = mutableListOf<EventHandler>()

    fun subscribe(handler: EventHandler) {
        handlers.add(handler)
    }
}
