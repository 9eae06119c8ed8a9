/*
 * Hosts the review-writing screen. It sets the toolbar title, reads the listing id from the
 * launching intent and adds a WriteReviewFragment for that id into the container. If the id is
 * missing it only shows a toast and adds no fragment.
 */
package com.dranovan.classifieds.feature.reviews

import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.WriteReviewFragment
import util.ToastUtils

class WriteReviewActivity : BaseActivity() {
    override val layoutId = R.layout.write_review_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.header_hnt_reviews)

        val listingId = intent.getStringExtra("EXTRA_LISTING_ID")
        if (listingId == null) {
            ToastUtils.showToast(this, "Listing not found.")
            return
        }

        val fragment = WriteReviewFragment.create(listingId)

        supportFragmentManager.commit {
            add(R.id.container, fragment)
        }
    }

}
