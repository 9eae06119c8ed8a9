/*
 * Adds a company name view and a renew button to the shared primary fields, looked up once at
 * construction.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.SrpType

class JobsPrimaryViewHolder(
    view: View,
    vertical: Vertical,
    resultPagerListener: OnResultPagerListener?,
    srpType: SrpType
) : PrimaryViewHolder(view, vertical, resultPagerListener, srpType) {

	/**
	 * Both are nullable, so a layout without either id leaves that field null.
	 */
	@JvmField var companyName: TextView? = view.findViewById(R.id.company_name)
    @JvmField var buttonRenew: Button? = view.findViewById(R.id.button_renew)
}
