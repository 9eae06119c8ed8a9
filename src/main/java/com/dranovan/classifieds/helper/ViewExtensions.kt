package com.dranovan.classifieds.helper

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.squareup.otto.Bus

/** Shows the view, or hides it without keeping its space. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Unregisters the object, doing nothing when it is not registered. */
fun Bus.safeUnregister(subscriber: Any) {
    try {
        unregister(subscriber)
    } catch (e: IllegalArgumentException) {
        // not registered
    }
}

/** Runs the action on each text change. */
fun TextView.onTextChanged(action: (CharSequence?, Int, Int, Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = action(s, start, before, count)
        override fun afterTextChanged(s: Editable?) {}
    })
}
