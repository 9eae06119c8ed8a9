// Stand-in for the remote monitoring SDK's global tracer registry (not served): the first tracer
// registered stays.
package tracer

import tracerimpl.AppTracer

object TracerRegistry {
    var tracer: AppTracer? = null
        private set

    fun register(tracer: AppTracer) {
        if (this.tracer == null) {
            this.tracer = tracer
        }
    }
}
