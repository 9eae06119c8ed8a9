/*
 * Shows PricingFragment without bottom navigation and forwards only the intent's "vertical" int to
 * it in a new Bundle. Dependencies are injected once, when the context becomes available.
 */
package com.dranovan.classifieds.feature.pal.activities

import di.ActivityComponent
import android.os.Bundle
import cj.PricingFragment
import com.dranovan.classifieds.R
import base.BaseActivity

class PlaceListingPricingActivity : BaseActivity() {

    init {
        addOnContextAvailableListener { injectDependencies() }
    }

    private var injected = false

    /**
     * Uses the same layout id as the completed-listing screen.
     */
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
        val fragment = PricingFragment()
        val bundle = Bundle()
        // Only "vertical" is forwarded; an intent without that extra passes 0.
        bundle.putInt(
            "vertical",
            intent.getIntExtra("vertical", 0)
        )
        fragment.arguments = bundle
        // hasBottomNav is cleared before initActivityLayout runs.
        hasBottomNav = false
        initActivityLayout()

        // Runs on every onCreate, recreation included, so a restored fragment in the container is
        // replaced by a new one.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container_place_ad, fragment)
        transaction.commit()
    }
}
