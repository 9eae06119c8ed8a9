// Stand-in for the survey SDK's starter (Survicate, not served).
package workspacecore

class Starter {
    var started = false
        private set

    fun start() {
        started = true
    }
}
