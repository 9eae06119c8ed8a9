package admodel

import android.view.View

/** An ad placed in a screen's ad container: its view, and how to release it when the screen goes. */
class Ad(val view: View, private val release: () -> Unit) {
    fun destroy() {
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        release()
    }
}
