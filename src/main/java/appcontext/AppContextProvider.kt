package appcontext

import android.content.Context

/** The application context for code that has none at hand; set when the first screen gets its context. */
object AppContextProvider {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context =
        context ?: throw IllegalStateException("AppContextProvider.init has not run")
}
