package com.dranovan.classifieds.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.dranovan.classifieds.R
import com.dranovan.classifieds.view.FavoriteAdView

/**
 * A FavoriteAdView variant that supplies its own layout and its filled and outlined icon
 * resources, and sends text and background colors to its count label.
 */
class FavoriteHomeAdView(context: Context, attrs: AttributeSet?): FavoriteAdView(context, attrs) {
    @JvmField
    var count = 0

    private val countView: TextView?

    init {
        // The non-null cast throws if the layout has no count view, so construction fails rather
        // than leaving countView null.
        countView = findViewById<View>(R.id.count) as TextView
    }

    fun setTextColor(@ColorInt color: Int) {
        countView?.setTextColor(color)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_card_favorite_ad
    }

    /**
     * Colors only the count label, not this view.
     */
    override fun setBackgroundColor(color: Int) {
        countView?.setBackgroundColor(color)
    }

    override fun getFilledFavoriteIconRes(): Int {
        return R.drawable.ic_saved_ads_filled
    }

    override fun getOutlinedFavoriteIconRes(): Int {
        return R.drawable.ic_saved_ads_outlined
    }
}
