package com.dranovan.classifieds.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dranovan.classifieds.model.Vertical
import java.util.Date

/**
 * The days a listing is to be featured on, with the price of one day. The place-ad form adds the
 * days times the price to what posting costs.
 */
class FeatureListingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val selectedDates: MutableList<Date> = ArrayList()
    var pricePerDate: Float = 0f

    /** The price of one featured day for a listing of the vertical and category. */
    fun getFeaturedPrice(vertical: Vertical, category: String?, subcategory: String?): Float = pricePerDate
}
