// Stand-in for the remote monitoring SDK's hook handed to its monitoring feature (not served).
package hooks

class MonitorHook(val kind: Int)
