package debugtools

import com.dranovan.classifieds.logging.DebugLogger
import com.dranovan.classifieds.logging.LogEntry

/**
 * The debug screens' view of the app's debug logs ([DebugLogger]): [first] is the general log,
 * [second] the analytics log, [third] the commerce log. Clearing a list clears that log.
 */
class LogStore {
    val first: MutableList<LogEntry> get() = DebugLogger.getInstance().entries(LogEntry.KIND_GENERAL)
    val second: MutableList<LogEntry> get() = DebugLogger.getInstance().entries(LogEntry.KIND_ANALYTICS)
    val third: MutableList<LogEntry> get() = DebugLogger.getInstance().entries(LogEntry.KIND_COMMERCE)

    companion object {
        @JvmStatic
        var instance: LogStore? = null
    }
}
