package com.dranovan.classifieds.view

import android.content.Context
import android.util.AttributeSet
import com.dranovan.classifieds.R

/**
 * The heart on the listing detail page, beside the contact buttons.
 */
class FavoriteDetailAdView(context: Context, attrs: AttributeSet?) : FavoriteAdView(context, attrs) {

    override fun getLayoutRes(): Int = R.layout.view_card_favorite_ad

    override fun getFilledFavoriteIconRes(): Int = R.drawable.ic_favorite_filled

    override fun getOutlinedFavoriteIconRes(): Int = R.drawable.ic_favorite_outline
}
