/*
 * Shows PremiumFeaturesFragment without bottom navigation and forwards the intent's "vertical" and
 * "listingId" extras to it in a new Bundle. Dependencies are injected once, when the context
 * becomes available.
 */
package com.dranovan.classifieds.feature.pal.activities

import di.ActivityComponent
import android.os.Bundle
import cj.PremiumFeaturesFragment
import com.dranovan.classifieds.R
import base.BaseActivity

class PlacePremiumFeaturesActivity : BaseActivity() {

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
        // hasBottomNav is cleared before initActivityLayout runs.
        hasBottomNav = false
        initActivityLayout()

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = PremiumFeaturesFragment()
        // A missing "vertical" extra is passed on as 0, and a missing "listingId" is stored as
        // null.
        val bundle = Bundle()
        bundle.putInt(
            "vertical",
            intent.getIntExtra("vertical", 0)
        )
        bundle.putString(
            "listingId",
            intent.getStringExtra("listingId")
        )
        fragment.arguments = bundle
        // Runs on every onCreate, recreation included, so a restored fragment in the container is
        // replaced by a new one.
        transaction.replace(R.id.fragment_container_place_ad, fragment)
        transaction.commit()
    }
}
