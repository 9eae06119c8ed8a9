package handlers

import android.view.View
import com.dranovan.classifieds.ui.views.FormEditText

/** A [FormEditText]'s focus listener: the field restyles itself when it gains or loses focus. */
class FocusChangeHandler(private val kind: Int, private val field: FormEditText) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) = field.updateAppearance()
}
