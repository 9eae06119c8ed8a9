package strings

import android.content.Context

/** The app's strings, for view models that hold no context. */
class StringProvider(private val context: Context) {
    fun getString(id: Int): String = context.getString(id)
}
