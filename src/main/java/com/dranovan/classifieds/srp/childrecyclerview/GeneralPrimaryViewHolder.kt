/*
 * Adds no fields or behavior to PrimaryViewHolder and serves only as a concrete subclass built
 * from the same four arguments.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.SrpType

class GeneralPrimaryViewHolder(
    view: View,
    vertical: Vertical,
    resultPagerListener: OnResultPagerListener?,
    srpType: SrpType
) : PrimaryViewHolder(view, vertical, resultPagerListener, srpType)
