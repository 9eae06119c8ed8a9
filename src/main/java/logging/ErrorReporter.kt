package logging

import android.util.Log

/** Reports an error that the app goes on after, to the app's remote log. */
object ErrorReporter {
    fun report(error: Throwable) = RemoteLog.getLogger().log(Log.ERROR, error.message.orEmpty(), error, emptyMap())
}
