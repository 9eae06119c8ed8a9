/*
 * Adds the tour button and its wrapper to the shared primary fields, both looked up once at
 * construction.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.SrpType

class HomesPrimaryViewHolder(
    view: View,
    vertical: Vertical,
    resultPagerListener: OnResultPagerListener?,
    srpType: SrpType
) : PrimaryViewHolder(view, vertical, resultPagerListener, srpType) {

	/**
	 * Non-null, so the layout is expected to contain both ids.
	 */
	@JvmField var buttonTourWrapper: View = view.findViewById(R.id.button_tour_wrapper)
    @JvmField var buttonSrpTour: View = view.findViewById(R.id.button_srp_tour)

}
