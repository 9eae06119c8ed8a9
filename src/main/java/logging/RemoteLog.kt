package logging

import android.util.Log

/** The remote diagnostics log; lines go to the device log under "RemoteLog" with their attributes. */
class RemoteLog private constructor() {
    fun log(priority: Int, message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
        val line = if (attributes.isEmpty()) message else "$message $attributes"
        Log.println(priority, TAG, if (throwable == null) line else line + "\n" + Log.getStackTraceString(throwable))
    }

    // used by feature/pal/activities/PlaceAdActivity.kt (attributes as name-value pairs)
    fun log(priority: Int, message: String, throwable: Throwable?, attributes: List<Pair<String, Any?>>) =
        log(priority, message, throwable, attributes.toMap())

    companion object {
        private const val TAG = "RemoteLog"
        private val logger = RemoteLog()

        @JvmStatic
        fun getLogger(): RemoteLog = logger
    }
}
