/*
 * Hosts ListingDetailFragment under a bottom navigation bar. injectDependencies pulls every
 * collaborator from the activity component once. onCreate shows the navigation container, passes
 * the intent extras to a new fragment and adds it to the root container. onStart re-checks the
 * first navigation item each time the activity becomes visible.
 */
package com.dranovan.classifieds.feature.newDetails

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import appdata.AppData
import base.BaseActivity
import callbacks.ContextAvailableListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import Ge.AppConfigStore
import config.SessionStore
import detail.ListingDetailFragment
import di.ActivityComponent
import hf.FeatureFlags
import user.UserData

class ListingDetailActivityCompose : BaseActivity() {
    private var injected = false
    private var bottomNav: BottomNavigationView? = null
    var repository: repository.ListingDetailRepository? = null
    var userData: UserData? = null
    var dataStore: Any? = null

    init {
        addOnContextAvailableListener(ContextAvailableListener(this, 27))
    }

    override val layoutId get() = R.layout.listingdetail_single_platform
    override suspend fun getAnalyticsScreenName() = "New Listing Detail Activity"

    override fun injectDependencies() {
        // The flag makes any repeat call a no-op, so providers are queried and fields assigned
        // only once.
        if (!injected) {
            injected = true
            // The cast fails at runtime if generatedComponent returns anything other than an
            // ActivityComponent.
            val activityComponent = generatedComponent() as ActivityComponent
            appConfigStore = activityComponent.appComponent.appConfigStoreProvider.get() as AppConfigStore
            sessionStore = activityComponent.appComponent.sessionStoreProvider.get() as SessionStore
            repository = activityComponent.appComponent.repository()
            featureFlags = activityComponent.appComponent.featureFlagsProvider.get() as FeatureFlags
            appData = activityComponent.appComponent.appDataProvider.get() as AppData
            userData = activityComponent.appComponent.userDataProvider.get() as UserData
            dataStore = activityComponent.appComponent.dataStore()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bottomNav = findViewById(R.id.bottom_navigation)
        // The safe call lets a layout without this container skip the visibility change.
        findViewById<ConstraintLayout?>(R.id.bottom_navigation_container)?.visibility = View.VISIBLE
        setupBottomNavigationVisibilityListener()
        val fragment = ListingDetailFragment()
        // The extras are passed on unchanged, so whatever the launching intent carried is what the
        // fragment receives as arguments.
        fragment.arguments = intent.extras
        prepareFragmentHost()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.rootFragmentContainer, fragment)
        transaction.commit()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this screen selects the first item again even if
        // another one was checked.
        bottomNav?.menu?.getItem(0)?.isChecked = true
    }
}
