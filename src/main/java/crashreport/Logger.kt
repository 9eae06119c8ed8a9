package crashreport

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's crash-report log, kept by Firebase Crashlytics: breadcrumb lines and non-fatal errors.
 * Work that is not to hold up the caller goes to the common worker.
 */
class Logger private constructor() {
    val core = Core()

    class Core {
        val workers = Workers()

        fun log(message: String) = FirebaseCrashlytics.getInstance().log(message)

        fun recordException(error: Throwable) = FirebaseCrashlytics.getInstance().recordException(error)
    }

    class Workers {
        val common: ExecutorService = Executors.newSingleThreadExecutor()
    }

    companion object {
        private val instance = Logger()

        @JvmStatic
        fun getInstance(): Logger = instance
    }
}
