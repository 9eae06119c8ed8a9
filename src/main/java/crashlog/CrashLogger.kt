package crashlog

import android.util.Log

/**
 * The screens' crash-report log: while [isEnabled], each line goes to the device log under
 * [TAG] at its priority (android.util.Log levels), with its attributes and throwable.
 */
object CrashLogger {
    const val TAG = "CrashLogger"

    @JvmStatic
    var isEnabled: Boolean = true

    private val recorder = Recorder()

    @JvmStatic
    fun recorder(): Recorder = recorder

    class Recorder {
        fun log(priority: Int, message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
            if (!isEnabled) return
            val line = if (attributes.isEmpty()) message else "$message $attributes"
            Log.println(priority, TAG, if (throwable == null) line else line + "\n" + Log.getStackTraceString(throwable))
        }
    }
}
