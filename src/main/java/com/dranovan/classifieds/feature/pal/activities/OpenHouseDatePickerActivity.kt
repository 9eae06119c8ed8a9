/*
 * Hosts the open house date picker fragment under the reservations toolbar title.
 */
package com.dranovan.classifieds.feature.pal.activities

import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.OpenHouseDatePickerFragment as DatePickerFragment

class OpenHouseDatePickerActivity : BaseActivity() {

    override val layoutResId: Int
        get() = R.layout.activity_open_house_datepicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.reservations)
        val fragment = DatePickerFragment()

        // Added only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding it again would create a duplicate.
        if (savedInstanceState == null) supportFragmentManager.commit { add(R.id.container, fragment) }
    }
}
