// Stand-in for the survey SDK's graph callback (Survicate, not served); survey targeting is not
// rebuilt.
package workspacecore

import graph.ServiceGraph

class GraphCallback(val graph: ServiceGraph, val kind: Int)
