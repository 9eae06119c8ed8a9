package observers

import androidx.lifecycle.Observer

/** Hands each value a LiveData publishes to [onValue]; with [SKIP_NULLS] a null is not handed on. */
class ObserverAdapter(private val mode: Int, private val onValue: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (value == null && mode == SKIP_NULLS) return
        onValue(value)
    }

    companion object {
        const val SKIP_NULLS = 1
    }
}
