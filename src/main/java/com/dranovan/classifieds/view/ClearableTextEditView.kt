/*
 * Keeps the end-side compound icon in step with the text. doOnText shows the clear icon while
 * there is text and removes it when the field is empty, and a tap released over that icon empties
 * the field.
 */
package com.dranovan.classifieds.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/** A one-line text box whose clear icon, shown while it holds text, empties it. */
class ClearableTextEditView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        isSingleLine = true
        // Runs once at construction, so text already set from the layout attributes shows the icon
        // before any edit.
        doOnText()
        addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) = doOnText()
        })
    }

    private fun doOnText() {
        // Resource 0 empties that drawable slot.
        val icon = if (text.isNullOrEmpty()) 0 else android.R.drawable.ic_menu_close_clear_cancel
        setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Index 2 is the right-hand drawable; it is null while the field is empty, so taps then go
        // to normal editing.
        val icon = compoundDrawables[2]
        // Only the release counts, and only within the right padding strip that holds the icon.
        if (icon != null && event.action == MotionEvent.ACTION_UP && event.x >= width - totalPaddingRight) {
            setText("")
            // Returning true consumes the event, so the release does not also reach normal touch
            // handling.
            return true
        }
        return super.onTouchEvent(event)
    }
}
