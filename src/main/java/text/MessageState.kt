package text

import android.content.Context
import androidx.annotation.StringRes

/** A text for the screen, given as a string resource and read against the screen's context. */
data class MessageState(@StringRes val resId: Int) {
    fun asString(context: Context): String = context.getString(resId)
}
