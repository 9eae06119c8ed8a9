/*
 * Shows the flagging screen for the current listing. It takes the vertical from the intent and the
 * listing from app data. It reuses the fragment already in contentHolder or creates a new one,
 * sets both values on it each time, and adds it only when it is not yet attached.
 */
package com.dranovan.classifieds.feature.flagging

import android.os.Bundle
import appdata.AppDataImpl
import base.BaseActivity
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import flagui.FlagFragment
import com.dranovan.classifieds.model.Vertical

@AndroidEntryPoint
class FlagActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_flag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        // The extra is an ordinal into Vertical.entries and defaults to 1 when absent; an
        // out-of-range value throws.
        val vertical = Vertical.entries[
            intent.getIntExtra("EXTRA_LISTING_VERTICAL", 1)
        ]

        val listing = (appData as AppDataImpl).currentListing
        val flagFragment = supportFragmentManager.findFragmentById(R.id.contentHolder) as? FlagFragment
            ?: FlagFragment()
        flagFragment.vertical = vertical
        flagFragment.listing = listing

        if (!flagFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .add(R.id.contentHolder, flagFragment, null)
                .commit()
        }
    }
}
