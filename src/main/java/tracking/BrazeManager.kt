package tracking

import android.content.Context
import com.braze.Braze
import kotlinx.coroutines.CoroutineScope

/** The app's link to Braze (in-app messages, content cards, push): which user it talks to. */
class BrazeManager(val context: Context, val scope: CoroutineScope) {
    /** Braze keeps the anonymous user for an empty id. */
    fun changeUser(userId: String) {
        if (userId.isNotEmpty()) {
            Braze.getInstance(context).changeUser(userId)
        }
    }
}
