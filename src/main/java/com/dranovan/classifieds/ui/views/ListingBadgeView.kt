package com.dranovan.classifieds.ui.views

import styleable.StyleableAttrs
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.dranovan.classifieds.R
import widgets.BadgeType

/**
 * A text view styled as a listing badge
 */
class ListingBadgeView: AppCompatTextView {

    /**
     * The [BadgeType]; setting it restyles the badge
     */
    var type = BadgeType.Primary
        set(type) {
            // Primary sets no typeface. Switching back from Success or Featured keeps the bold
            // face.
            field = type
            when(type) {
                BadgeType.Primary -> {
                    setBackgroundColor(resources.getColor(R.color.lightPurple))
                    setTextColor(resources.getColor(android.R.color.white))
                }
                BadgeType.Success -> {
                    setBackgroundColor(resources.getColor(R.color.tagGreen))
                    setTextColor(resources.getColor(android.R.color.white))
                    setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                }
                BadgeType.Featured -> {
                    setBackgroundColor(resources.getColor(R.color.tagOrange))
                    setTextColor(resources.getColor(R.color.textDark))
                    setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                }
            }
        }

    constructor(context: Context): super(ContextThemeWrapper(context, R.style.BaseBadgeView), null, 0) {
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?): super(ContextThemeWrapper(context, R.style.BaseBadgeView), attrs, 0) {
        applyAttributes(attrs)
    }

    /**
     * Reads the badge type from [attrs] and applies the common badge layout
     */
    fun applyAttributes(attrs: AttributeSet?) {
        attrs?.let { attrs ->
            context.obtainStyledAttributes(attrs, StyleableAttrs.listingBadgeView).let { attr ->
                type = BadgeType.values()[attr.getInt(0, 0)]
                attr.recycle()
            }
        }

        // Applied after the type in every constructor, even when attrs is null.
        gravity = Gravity.CENTER
        setMaxLines(1)
        // Autosizes between 6 and 14 dp in steps of 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            setAutoSizeTextTypeUniformWithConfiguration(6, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
        } else {
            setAutoSizeTextTypeUniformWithConfiguration(6, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
        }
        // offset_s is the horizontal padding and offset_xs the vertical. Together they replace any
        // padding from the style.
        resources.getDimensionPixelSize(R.dimen.offset_s).let {
            resources.getDimensionPixelSize(R.dimen.offset_xs).let { y ->
                setPadding(it, y, it, y)
            }
        }
    }

    // used by fragment/ListingsFragment.kt
    /** The badge kinds of the older listing lists: the listing's tag, a secondary note (a ribbon), sold. */
    enum class Type { Primary, Secondary, Sold }

    /** Restyles the badge as one of the older kinds: the primary and featured looks, sold in red. */
    fun setType(type: Type) {
        when (type) {
            Type.Primary -> this.type = BadgeType.Primary
            Type.Secondary -> this.type = BadgeType.Featured
            Type.Sold -> {
                this.type = BadgeType.Primary
                setBackgroundColor(resources.getColor(R.color.red))
            }
        }
    }
}
