package av

import android.app.Activity

/** Something that knows the activity it runs in. */
interface ActivityProvider {
    val activity: Activity?
}
