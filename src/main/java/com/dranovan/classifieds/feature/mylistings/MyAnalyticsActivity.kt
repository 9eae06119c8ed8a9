/*
 * Hosts MyAnalyticsFragment under a bottom navigation bar and passes it the launching intent's
 * extras. Injection fills the base class's fields, adding userData and navigationHelper to the set
 * the other screens use. onCreate shows the bar container, wires the navigation and then commits
 * the fragment.
 */
package com.dranovan.classifieds.feature.mylistings

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import di.ActivityComponent
import mylistings.MyAnalyticsFragment
import navigation.BottomNavigationActivity

class MyAnalyticsActivity:
    BottomNavigationActivity()
{
    /**
     * Looked up in onCreate and read in onStart; it stays null if the layout has no
     * bottom_navigation view.
     */
    var bottomNavigation: BottomNavigationView? = null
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
            userData = appComponent.userDataProvider.get()
            navigationHelper = appComponent.navigationHelper()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = MyAnalyticsFragment()
        fragment.arguments = intent.extras
        bottomNavigation = findViewById(R.id.bottom_navigation)
        // Makes the container visible when it is present; the safe call skips a missing one.
        findViewById<ConstraintLayout>(R.id.barContainer)?.visibility = View.VISIBLE
        setupBottomNavigation()
        setupViews()
        // The fragment is replaced on every onCreate, recreation included.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerView, fragment, null)
        transaction.commit()
    }

    override fun onStart() {
        super.onStart()
        // Checks the second menu item again each time the activity becomes visible; a null view or
        // menu skips this step.
        bottomNavigation?.menu?.getItem(1)?.isChecked = true
    }
}
