/*
 * Shows ListingCompletedFragment without bottom navigation and gives it the launching intent's
 * extras as its arguments; dependencies are injected once, when the context becomes available.
 */
package com.dranovan.classifieds.feature.pal.activities

import di.ActivityComponent
import android.os.Bundle
import cj.ListingCompletedFragment
import com.dranovan.classifieds.R
import base.BaseActivity

class PlaceListingCompletedActivity : BaseActivity() {

    init {
        addOnContextAvailableListener { injectDependencies() }
    }

    private var injected = false

    override fun initLayoutId(): Int = R.layout.activity_place_listing_completed

    override fun injectDependencies() {
        if (!injected) {
            injected = true
            val appComponent =
                (generatedComponent() as ActivityComponent).appComponent
            appConfigStore = appComponent.appConfigStoreProvider.get()
            sessionStore = appComponent.sessionStoreProvider.get()
            analyticsTracker = appComponent.analytics()
            featureFlags = appComponent.featureFlagsProvider.get()
            appData = appComponent.appDataProvider.get()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // hasBottomNav is cleared before initActivityLayout runs.
        hasBottomNav = false
        initActivityLayout()

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = ListingCompletedFragment()
        // Null when the intent has no extras, which leaves the fragment without arguments.
        fragment.arguments = intent.extras
        // Runs on every onCreate, recreation included, so a restored fragment in the container is
        // replaced by a new one.
        transaction.replace(R.id.fragment_container_place_ad, fragment)
        transaction.commit()
    }
}
