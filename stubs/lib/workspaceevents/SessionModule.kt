// Stand-in for the survey SDK's session module (Survicate, not served).
package workspaceevents

import workspacecore.EventStream

class SessionModule {
    private val events = EventStream()

    fun sessionEvents(): EventStream = events
}
