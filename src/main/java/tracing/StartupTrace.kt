package tracing

import android.os.SystemClock
import android.util.Log

/** Marks steps of the app's start in the device log, each with the milliseconds since the first mark. */
object StartupTrace {
    private const val TAG = "StartupTrace"
    private var start = -1L

    @JvmStatic
    @Synchronized
    fun mark(step: String) {
        val now = SystemClock.elapsedRealtime()
        if (start < 0) start = now
        Log.d(TAG, "+${now - start}ms $step")
    }
}
