package tracking

import android.content.Context
import android.util.Log

/**
 * The app's remote log: set up once per process with the monitoring SDK (initialized is set when
 * that is done); its logger writes each entry with its priority and attributes.
 */
object CrashLogger {
    @Volatile
    var initialized: Boolean = false

    private val logger = RemoteLogger()

    fun logger(): RemoteLogger = logger

    /** The same flag and logger under the names the splash and Realm start-up read. */
    @JvmStatic
    val isEnabled: Boolean
        get() = initialized

    @JvmStatic
    fun recorder(): RemoteLogger = logger

    /** The flag under the name the results and reviews screens read (as logging.AppLogger). */
    val enabled: Boolean
        get() = initialized

    /** The monitoring SDK's settings for this app: its service name. */
    fun configuration(context: Context): Configuration = Configuration(context.packageName)

    data class Configuration(val service: String)

    class RemoteLogger {
        /** [priority] is an android.util.Log priority (3 debug ... 6 error). */
        fun log(priority: Int, message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
            val text = if (attributes.isEmpty()) message else "$message $attributes"
            Log.println(priority, "CrashLogger", if (throwable == null) text else text + "\n" + Log.getStackTraceString(throwable))
        }
    }
}
