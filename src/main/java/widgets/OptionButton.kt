package widgets

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dranovan.classifieds.R
import com.dranovan.classifieds.view.FormFieldObservable
import com.dranovan.classifieds.view.FormFieldPersistable
import com.dranovan.classifieds.view.OnValueChangedListener
import options.ApplyResult

/**
 * A form row that opens a picker: the field's name (android:text) and, beside it, what is chosen.
 * Subclasses keep the chosen values, show them with [setDisplayText], and save and restore them
 * with the form's state.
 */
abstract class OptionButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    FormFieldObservable, FormFieldPersistable {

    private val label: TextView
    private val value: TextView
    private var hasError = false

    init {
        orientation = HORIZONTAL
        isClickable = true
        inflate(context, R.layout.view_option_button, this)
        label = findViewById(R.id.option_label)
        value = findViewById(R.id.option_value)
        attrs?.let {
            val a = context.obtainStyledAttributes(it, intArrayOf(android.R.attr.text))
            label.text = a.getText(0)
            a.recycle()
        }
    }

    abstract fun saveState(outState: Bundle, saveKey: String)

    abstract fun restoreState(savedInstanceState: Bundle, saveKey: String)

    open fun getSelectedValues(): ArrayList<ApplyResult> = ArrayList()

    open fun setSelectedValues(values: ArrayList<ApplyResult>?) {}

    open fun isSelectionEmpty(): Boolean = getSelectedValues().isEmpty()

    open fun isEmpty(): Boolean = isSelectionEmpty()

    fun getDisplayText(): CharSequence = value.text

    fun setDisplayText(text: String?) {
        value.text = text
    }

    /** Marks the row as missing a required value (the name shows in the error colour). */
    fun setHasError(hasError: Boolean) {
        this.hasError = hasError
        label.setTextColor(ContextCompat.getColor(context, if (hasError) R.color.error_alt else R.color.viewTint))
    }

    override fun hasError(): Boolean = hasError

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        label.isEnabled = enabled
        value.isEnabled = enabled
    }

    /** The view's own root, for subclasses that override getRootView. */
    fun getRootViewCompat(): View = super.getRootView()

    // used by fragment/FormFragment.kt: the older forms check, clear and keep these rows as they
    // do their other fields.
    private var valueChanged = false
    private var onValueChangedListener: OnValueChangedListener? = null

    override fun setError(hasError: Boolean, errorMsg: String?) = setHasError(hasError)

    override fun hasEmptyValue(): Boolean = isEmpty()

    override fun clear() = setSelectedValues(null)

    override fun hasValueChanged(): Boolean = valueChanged

    override fun setValueChanged(valueChanged: Boolean) {
        this.valueChanged = valueChanged
        if (valueChanged) onValueChangedListener?.onValueChanged(true, this)
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener?) {
        onValueChangedListener = listener
    }

    override fun isVisible(): Boolean = visibility == View.VISIBLE

    override fun saveValue(name: String, bundle: Bundle) = saveState(bundle, name)

    override fun loadValue(name: String, bundle: Bundle) = restoreState(bundle, name)
}
