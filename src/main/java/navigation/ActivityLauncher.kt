package navigation

import android.content.Intent

/** A screen that starts other screens for a result on behalf of its helpers (image picker, links). */
interface ActivityLauncher {
    fun launchForResult(requestCode: Int, intent: Intent?)
}
