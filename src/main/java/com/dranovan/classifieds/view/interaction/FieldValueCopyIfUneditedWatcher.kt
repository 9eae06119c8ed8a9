package com.dranovan.classifieds.view.interaction

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Copies what is typed into one field on into another (the contact name into the billing name)
 * for as long as the user has not typed into the other field themselves.
 */
class FieldValueCopyIfUneditedWatcher {

    /** Turns the source field's text into the text the target gets. */
    fun interface FillMethod {
        fun fill(value: String): String
    }

    fun addChangeListenerToFill(source: EditText, target: EditText) {
        addChangeListenerToFill(source, target, FillMethod { it })
    }

    fun addChangeListenerToFill(source: EditText, target: EditText, fillMethod: FillMethod) {
        var lastFilled = target.text.toString()
        source.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A target whose text is no longer what was last copied has been edited by the user.
                if (target.text.toString() != lastFilled) return
                lastFilled = fillMethod.fill(s?.toString() ?: "")
                target.setText(lastFilled)
            }
        })
    }
}
