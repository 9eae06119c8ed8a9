package com.dranovan.classifieds.feature.mylistings

import ah.L_2
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import di.ActivityComponent
import mylistings.MyAnalyticsActivityInjector
import mylistings.MyAnalyticsFragment
import navigation.BottomNavigationActivity

/**
 * Hosts MyAnalyticsFragment with a bottom navigation bar.
 */
class MyAnalyticsActivity:
    BottomNavigationActivity()
{
    var bottomNavigation: BottomNavigationView? = null
    var injected = false

    init {
        addOnContextAvailableListener(L_2(this, 14))
    }

    override fun getLayoutId(): Int {
        return 2131558433
    }

    /**
     * Besides the shared fields, inject also assigns userData and navigationHelper.
     */
    override fun inject() {
        if (!injected) {
            injected = true
            val appComponent = ((d() as MyAnalyticsActivityInjector) as ActivityComponent).appComponent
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
        // bottomNavigation stays null if the layout has no bottom_navigation, and onStart then
        // changes nothing.
        bottomNavigation = findViewById(R.id.bottom_navigation)
        // If barContainer is absent, this line has no effect.
        findViewById<ConstraintLayout>(R.id.barContainer)?.visibility = View.VISIBLE
        setupBottomNavigation()
        setupViews()
        val transaction = androidx.fragment.app.a_2(supportFragmentManager)
        transaction.k(R.id.fragmentContainerView, fragment, null)
        transaction.e()
    }

    override fun onStart() {
        super.onStart()
        // The second menu item is checked again on every start, so returning to this screen
        // restores its highlight.
        bottomNavigation?.menu?.getItem(1)?.isChecked = true
    }
}
