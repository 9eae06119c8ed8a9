/*
 * Hosts a ReviewsFragment, passing the launching intent's extras to it as arguments, with the
 * toolbar's home-as-up button turned off.
 */
package com.dranovan.classifieds.feature.reviews

import android.os.Bundle
import androidx.fragment.app.commit
import base.BaseActivity
import com.dranovan.classifieds.R
import reviewlist.ReviewsFragment

class NewReviewsActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_new_reviews

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHomeAsUp = false
        setupToolbar()
        val fragment = ReviewsFragment()
        fragment.arguments = intent.extras
        val fragmentManager = supportFragmentManager
        // Only the first creation adds the fragment. After recreation the restored fragment is
        // kept and the newly built instance is dropped.
        if (savedInstanceState == null) fragmentManager.commit {
            add(R.id.fragment_container, fragment)
        }
    }
}
