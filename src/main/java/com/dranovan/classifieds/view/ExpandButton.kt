package com.dranovan.classifieds.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A form row that opens a chooser when tapped and shows the chosen value as its text.
 * Taps on its inner views are resolved to the button with [getExpandButtonFromView].
 */
open class ExpandButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val contentRoot: LinearLayout = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    private val displayTextView: TextView = TextView(context)

    init {
        isClickable = true
        contentRoot.addView(displayTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(contentRoot, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The row that holds the button's own views. */
    fun getContentRootView(): View = contentRoot

    fun setDisplayText(text: CharSequence?) {
        displayTextView.text = text
    }

    fun getDisplayText(): CharSequence = displayTextView.text

    companion object {
        /** The expand button that is [view] or holds it, or null when there is none. */
        @JvmStatic
        fun getExpandButtonFromView(view: View?): ExpandButton? {
            var current: Any? = view
            while (current is View) {
                if (current is ExpandButton) return current
                current = current.parent
            }
            return null
        }
    }
}
