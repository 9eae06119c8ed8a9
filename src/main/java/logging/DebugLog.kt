package logging

import android.util.Log
import tracking.CrashLogger

/** Warnings the app reports with its crash logs (non-fatal): the throwable stands for what happened. */
object DebugLog {
    @JvmStatic
    fun warn(throwable: Throwable) {
        CrashLogger.logger().log(Log.WARN, throwable.message ?: throwable.toString(), throwable, emptyMap())
    }
}
