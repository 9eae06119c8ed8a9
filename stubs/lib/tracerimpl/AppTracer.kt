// Stand-in for the remote monitoring SDK's tracer (not served); it records no spans.
package tracerimpl

class AppTracer
