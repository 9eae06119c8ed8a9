package inbox

import androidx.lifecycle.Observer

/** An observer that hands each new value to [onChange]. */
class ChangeObserver<T>(private val onChange: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = onChange(value)
}
