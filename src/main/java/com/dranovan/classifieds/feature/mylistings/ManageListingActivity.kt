/*
 * Hosts ManageListingFragment in the shared fragment container and passes it the listing id and
 * store id from the launching intent.
 */
package com.dranovan.classifieds.feature.mylistings

import android.os.Bundle
import base.BaseActivity
import com.dranovan.classifieds.R
import di.ActivityComponent
import mylistings.ManageListingFragment

class ManageListingActivity: BaseActivity() {
    /**
     * Guards injectDependencies so that repeated calls keep the first set of dependencies.
     */
    var injected = false

    init {
        // Runs injection when the context becomes available during super.onCreate, so the fields
        // are set before the code after super.onCreate runs.
        addOnContextAvailableListener { injectDependencies() }
    }

    override fun layoutResId(): Int {
        return 2131558433
    }

    override fun injectDependencies() {
        if (!injected) {
            injected = true
            val appComponent = (generatedComponent() as ActivityComponent).appComponent
            appConfigStore = appComponent.appConfigStoreProvider.get()
            sessionStore = appComponent.sessionStoreProvider.get()
            activityHelper = appComponent.activityHelper()
            appSettings = appComponent.appSettingsProvider.get()
            appData = appComponent.appDataProvider.get()
        }
    }

    override suspend fun pageName(): String? {
        return "New Manage Listing Activity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = ManageListingFragment()
        fragment.arguments = Bundle().also { bundle ->
            bundle.putString("EXTRA_LISTING_ID", intent.getStringExtra("ARG_LISTING_ID"))
            bundle.putInt("EXTRA_QUERY_STORE_ID", intent.getIntExtra("ARG_QUERY_STORE_ID", -1))
        }
        setupViews()
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on first creation, and the bundle built above goes unused.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainerView, fragment, null)
            transaction.commit()
        }
    }
}
