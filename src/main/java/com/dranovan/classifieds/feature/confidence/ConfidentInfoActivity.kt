/*
 * Shows the confident-info screen. It reads four string extras from the launching intent and
 * passes them to a ConfidentInfoFragment, which is placed in the content frame only on first
 * creation.
 */
package com.dranovan.classifieds.feature.confidence

import android.os.Bundle

import androidx.fragment.app.commit

import base.BaseActivity

import com.dranovan.android.classifieds.R

import confident.ConfidentInfoFragment

class ConfidentInfoActivity : BaseActivity(6) {
    override val layoutResId: Int = R.layout.activity_confident_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(R.string.confident_info_title)

        // A missing extra becomes an empty string, so the fragment always gets non-null values.
        val listingId = intent.getStringExtra("EXTRA_LISTING_ID") ?: ""
        val memberId = intent.getStringExtra("EXTRA_MEMBER_ID") ?: ""
        val sellerPhone = intent.getStringExtra("EXTRA_SELLER_PHONE") ?: ""
        val sellerEmail = intent.getStringExtra("EXTRA_SELLER_EMAIL") ?: ""

        val fragment = ConfidentInfoFragment(listingId, memberId, sellerPhone, sellerEmail)

        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(
                    R.id.content_frame,
                    fragment
                )
            }
        }
    }
}
