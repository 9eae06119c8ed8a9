package widgets

import android.os.Bundle

/** A form control that keeps its value across a saved instance state, under a key of its form's choosing. */
interface VisibilityAware {
    fun saveState(outState: Bundle, key: String)

    fun restoreState(restoredState: Bundle, key: String)
}
