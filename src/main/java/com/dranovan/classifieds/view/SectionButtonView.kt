package com.dranovan.classifieds.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.dranovan.classifieds.R

/**
 * A full-width row button that opens a section of a detail page (business details, reviews ...).
 */
class SectionButtonView(context: Context) : AppCompatTextView(context) {
    init {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(context.getColor(R.color.detail_button_text))
        isClickable = true
    }
}
