/*
 * An ad view for search result lists that hands FavoriteAdView its layout and its outlined and
 * filled favorite icons, and sends background and text color changes to the ad label inside the
 * layout instead of to the whole view.
 */
package com.dranovan.classifieds.feature.search.srp

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.view.FavoriteAdView
import com.dranovan.classifieds.R

class FavoriteSrpAdView(context: Context, attrs: AttributeSet) : FavoriteAdView(context, attrs) {
    override fun getLayoutRes(): Int = R.layout.as_vert_srp_ad_first_version

    override fun getOutlinedFavoriteIconRes() = R.drawable.ic_favorite_outline

    override fun getFilledFavoriteIconRes() = R.drawable.ic_favorite_filled

    private val adTextView: TextView = findViewById<View>(R.id.textViewListingAd) as TextView

    // Can be called from the superclass constructor, before adTextView is assigned.
    override fun setBackgroundColor(color: Int) {
        adTextView?.setBackgroundColor(color)
    }

    /**
     * Tints only the ad label's text, not the rest of the view.
     */
    fun setTextColor(color: Int) {
        adTextView?.setTextColor(color)
    }

}
