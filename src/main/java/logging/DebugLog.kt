package logging

import android.util.Log

/** The app's debug log of unexpected states; a warning keeps the throwable's stack trace. */
object DebugLog {
    fun warn(throwable: Throwable) {
        Log.w("DebugLog", throwable.message, throwable)
    }
}
