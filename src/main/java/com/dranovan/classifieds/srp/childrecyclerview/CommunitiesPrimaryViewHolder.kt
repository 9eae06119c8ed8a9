/*
 * Holds the address, price range and logo views of a community result page, looked up once at
 * construction.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.SrpType

class CommunitiesPrimaryViewHolder(
    view: View,
    vertical: Vertical,
    resultPagerListener: OnResultPagerListener?,
    srpType: SrpType
) : PrimaryViewHolder(view, vertical, resultPagerListener, srpType) {

	/**
	 * Declared non-null, so the inflated layout is expected to contain all three ids.
	 */
	@JvmField var address: TextView = view.findViewById(R.id.address)
    @JvmField var priceRange: TextView = view.findViewById(R.id.price_range)
    @JvmField var imageLogo: SimpleDraweeView = view.findViewById(R.id.image_logo)
}
