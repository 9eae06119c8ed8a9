package appstate

import android.app.Application

/** Process-wide holder of the running Application, set once in its onCreate. */
class AppSingleton {
    companion object {
        @JvmStatic
        var current: AppSingleton? = null

        @JvmStatic
        var sInstance: AppSingleton? = null

        @JvmStatic
        var application: Application? = null
    }
}
