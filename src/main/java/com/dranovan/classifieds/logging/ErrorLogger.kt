package com.dranovan.classifieds.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import retrofit.RetrofitError

/** Reports why a user was logged out, as a non-fatal error in the crash reports. */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    fun logLoggedOut(reason: String) {
        report(LoggedOutException(reason))
    }

    fun logLoggedOut(error: RetrofitError) {
        val status = error.response?.status
        report(LoggedOutException("User Logged Out - ${status ?: error.kind} ${error.url}", error))
    }

    private fun report(error: LoggedOutException) {
        Log.e(TAG, error.message, error.cause)
        try {
            FirebaseCrashlytics.getInstance().recordException(error)
        } catch (e: IllegalStateException) {
            // Firebase is not set up in this process; the log line above stands.
        }
    }

    class LoggedOutException(message: String, cause: Throwable? = null) : Exception(message, cause)
}
