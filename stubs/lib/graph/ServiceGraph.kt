// Stand-in for the survey SDK's service graph (Survicate, not served): its session and core
// modules, which carry the event streams the Application subscribes to.
package graph

import workspacecore.CoreModule
import workspaceevents.SessionModule

class ServiceGraph {
    val session = SessionModule()
    val core = CoreModule()
}
