/*
 * Holds the car-specific views of a primary result page, found once at construction and exposed as
 * fields for binding code.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.SrpType

class CarsPrimaryViewHolder(
    view: View,
    vertical: Vertical,
    resultPagerListener: OnResultPagerListener?,
    srpType: SrpType
) : PrimaryViewHolder(view, vertical, resultPagerListener, srpType) {

	/**
	 * Each is nullable, since the lookup yields null when the layout lacks that id, so callers
	 * check before use.
	 */
	@JvmField var priceReducedWrapper: View? = view.findViewById(R.id.price_reduced_wrapper)
    @JvmField var msrpTextView: TextView? = view.findViewById(R.id.msrp_field)
    @JvmField var msrpLabel: TextView? = view.findViewById(R.id.msrp_label)
    @JvmField var milesWrapper: View? = view.findViewById(R.id.miles_wrapper)
    @JvmField var milesTextView: TextView? = view.findViewById(R.id.miles_field)
}
