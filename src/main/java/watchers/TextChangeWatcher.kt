package watchers

import android.text.Editable
import android.text.TextWatcher
import com.dranovan.classifieds.ui.views.FormEditText

/** A [FormEditText]'s text watcher: typing clears its error, marks the form changed and restyles it. */
class TextChangeWatcher(private val kind: Int, private val field: FormEditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        field.hasError = false
        field.setValueChanged(true)
        field.updateAppearance()
    }
}
