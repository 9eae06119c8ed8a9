// Stand-in for the survey SDK's core module (Survicate, not served): app and screen events.
package workspacecore

class CoreModule {
    val appEvents = EventStream()
    val screenEvents = EventStream()
}
