// Stand-in for the remote monitoring SDK's logger (not served), the one the app's CrashLogger
// hands out: each entry goes to the device log at its Android priority (3 debug ... 6 error)
// instead of to the vendor's servers.
package monitorlogs

import android.util.Log

class Logger(val name: String) {
    fun log(priority: Int, message: String, throwable: Throwable?, attributes: Map<String, Any?>) {
        val text = if (attributes.isEmpty()) message else "$message $attributes"
        Log.println(priority, name, if (throwable == null) text else text + "\n" + Log.getStackTraceString(throwable))
    }
}
