/*
 * Lays out an AutoCompleteTextView and a clear button side by side in a horizontal row, and passes
 * text reads, writes and watchers through to the text field.
 */
package com.dranovan.classifieds.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.LinearLayout

/** A one-line search box with a button that clears it. */
class ClearableAutoCompleteTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Only android:hint is read from the layout attributes, and the typed array is recycled right
     * after use.
     */
    val editText = AutoCompleteTextView(context).apply {
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        hint = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint)).run { getText(0).also { recycle() } }
    }

    init {
        orientation = HORIZONTAL
        // Width 0 with weight 1 lets the field take all the width the button leaves.
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            // Setting empty text also fires any watchers added through addTextChangedListener.
            setOnClickListener { editText.setText("") }
        })
    }

    fun addTextChangedListener(watcher: TextWatcher) = editText.addTextChangedListener(watcher)

    fun setText(text: CharSequence?) = editText.setText(text)

    fun getText(): Editable = editText.text
}
