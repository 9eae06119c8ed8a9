package com.dranovan.classifieds.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta

/**
 * The offer on the owner's own listing to feature it: the price per day and a switch that opens
 * the featuring flow.
 */
class FeatureYourListingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val enableSwitch: CompoundButton?
    private val priceText: TextView?

    init {
        View.inflate(context, R.layout.view_feature_your_listing, this)
        enableSwitch = findViewById(R.id.feature_enable)
        priceText = findViewById(R.id.feature_price)
    }

    /** Shows the vertical's featuring price (the same in every category). */
    fun updatePrice(vertical: Vertical, category: Category? = null, subcategory: Category? = null) {
        val price = ListingTypeMeta.getDefaultPostingPriceFeatured(vertical, true)
        priceText?.text = context.getString(R.string.feature_your_listing_price, price)
    }
}
