/*
 * Opens the car payment calculator by placing its fragment in the content frame, with the toolbar
 * turned off, and hands it the search parameters the router holds.
 */
package com.dranovan.classifieds.feature.carpaymentcalculator

import android.os.Bundle
import com.dranovan.android.classifieds.R
import base.BaseActivity
import carpaymentcalc.CarPaymentCalcFragment
import search.SearchParams
import router.VerticalRouter

class CarPaymentCalcActivity : BaseActivity() {

    var searchParams: SearchParams? = null

    override val layoutId: Int get() = R.layout.activity_with_content_frame

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showsToolbar = false
        setupToolbar()

        searchParams = VerticalRouter.searchParams
        val frag = CarPaymentCalcFragment()
        // Falls back to a new, empty SearchParams when the router has none, so the fragment always
        // gets a value.
        frag.searchParams = searchParams ?: SearchParams()
        supportFragmentManager.beginTransaction()
            .add(R.id.content_frame, frag)
            .commit()
    }
}
