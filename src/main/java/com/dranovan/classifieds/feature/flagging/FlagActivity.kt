package com.dranovan.classifieds.feature.flagging

import android.os.Bundle
import base.BaseActivity
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import com.dranovan.classifieds.fragment.FlagFragment
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical

@AndroidEntryPoint
class FlagActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_flag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        // The extra indexes Vertical.entries and defaults to 1 when absent; an index outside
        // entries throws.
        val vertical = Vertical.entries[
            intent.getIntExtra("EXTRA_LISTING_VERTICAL", 1)
        ]

        // The listing comes from shared app data, not from the intent.
        val listing = AppData.viewingListing
        val flagFragment = FlagFragment.create(vertical, listing)

        supportFragmentManager.beginTransaction()
            .add(R.id.contentHolder, flagFragment, null)
            .commit()
    }
}
