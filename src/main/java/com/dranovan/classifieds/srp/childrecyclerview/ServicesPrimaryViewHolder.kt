package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.reviews.StarRatingsView
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.SrpType

/** A business in the services results: its detail line, distance and star rating beside the common views. */
class ServicesPrimaryViewHolder(
    view: View,
    vertical: Vertical,
    resultPagerListener: OnResultPagerListener?,
    srpType: SrpType
) : PrimaryViewHolder(view, vertical, resultPagerListener, srpType) {

    @JvmField var detailField: TextView? = view.findViewById(R.id.detail_field)
    @JvmField var distanceField: TextView? = view.findViewById(R.id.distance_field)
    @JvmField var starRatings: StarRatingsView? = view.findViewById(R.id.star_ratings)
}
