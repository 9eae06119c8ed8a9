package callbacks

import android.text.Editable
import android.text.TextWatcher

/**
 * A text watcher that hands every finished edit to [onChanged]; [index] tells the callers' watchers
 * apart.
 */
class IndexedCallback(val index: Int, private val onChanged: (Editable?) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = onChanged(s)
}
