/*
 * Hosts ManageSubscriptionsFragment in the shared fragment container and hands it the launching
 * intent's extras unchanged.
 */
package com.dranovan.classifieds.feature.mylistings

import android.os.Bundle
import base.BaseActivity
import com.dranovan.classifieds.R
import di.ActivityComponent
import mylistings.ManageSubscriptionsFragment

class ManageSubscriptionsActivity: BaseActivity() {
    /**
     * Set on the first injection so that later calls to injectDependencies do nothing.
     */
    var injected = false

    init {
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
        return "Manage Subscriptions Activity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = ManageSubscriptionsFragment()
        // The fragment receives the intent's extras bundle with its keys as they are, and gets
        // null when the intent has no extras.
        fragment.arguments = intent.extras
        setupViews()
        // The replace is committed on every onCreate, including after recreation, when it puts a
        // fresh fragment in place of the restored one.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerView, fragment, null)
        transaction.commit()
    }
}
