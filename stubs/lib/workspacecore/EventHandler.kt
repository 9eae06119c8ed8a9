// Stand-in for the survey SDK's event subscriber (Survicate, not served).
package workspacecore

class EventHandler(val kind: Int, val callback: GraphCallback)
