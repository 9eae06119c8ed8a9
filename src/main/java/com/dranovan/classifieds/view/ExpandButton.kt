package com.dranovan.classifieds.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dranovan.classifieds.R

/**
 * A form row that opens a chooser when tapped: the field's name (android:text) and, beside it, the chosen value,
 * laid out as widgets.OptionButton's rows are.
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
        inflate(context, R.layout.view_option_button, this)
    }
    private val displayTextView: TextView = contentRoot.findViewById(R.id.option_value)

    init {
        isClickable = true
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            contentRoot.findViewById<TextView>(R.id.option_label).text = getText(0)
            recycle()
        }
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
