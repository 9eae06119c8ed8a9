// Stand-in for the in-app survey SDK's workspace object (Survicate, not served), as the
// Application starts it: the key, the service graph whose event streams it subscribes to, and the
// starter. No surveys are fetched or shown.
package workspace

import android.content.Context
import graph.ServiceGraph
import workspacecore.Starter

class WorkspaceSdk(val context: Context, val key: String?) {
    val services = ServiceGraph()
    val starter = Starter()

    companion object {
        var initialized = false
        var workspaceKey: String? = null
        var instance: WorkspaceSdk? = null
    }
}
