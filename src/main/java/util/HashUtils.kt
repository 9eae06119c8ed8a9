package util

import tracking.CrashLogger

/** Writes a line to the crash-report log (CrashLogger) at the given android.util.Log priority. */
object HashUtils {
    @JvmStatic
    fun log(priority: Int, message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
        CrashLogger.recorder().log(priority, message, throwable, attributes)
    }
}
