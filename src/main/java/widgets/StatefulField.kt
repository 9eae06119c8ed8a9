package widgets

import android.os.Bundle

/** A form field that shows its own error state and keeps its value in a saved state under a key. */
interface StatefulField {
    fun hasError(): Boolean

    fun showError(error: String?, setTextVisibile: Boolean)

    fun restoreState(key: String?, bundle: Bundle)

    fun saveState(key: String?, bundle: Bundle)
}
