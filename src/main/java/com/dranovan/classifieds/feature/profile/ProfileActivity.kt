/*
 * Hosts a ProfileFragment inside the bottom-navigation shell. Injection runs once and also fills
 * userData and toolbar. onCreate commits the fragment, looks up the bottom navigation view, shows
 * the bar container and sets up the toolbar extras. onStart marks the second menu item as checked
 * every time the screen becomes visible, so returning to this activity highlights that item again.
 */
package com.dranovan.classifieds.feature.profile

import user.UserData

import Ge.AppConfigStore
import Ge.SessionStore

import startup.AppComponentImpl as AppComponent
import di.ActivityComponent

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import appdata.AppData

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R

import gj.ProfileActivityInjector
import gj.ProfileFragment

import hf.FeatureFlags

import wi.BottomNavActivity

class ProfileActivity : BottomNavActivity() {

    /**
     * Assigned in onCreate and read in onStart. It stays null if the layout has no view with this
     * id, and then onStart does nothing.
     */
    private var bottomNavigation: BottomNavigationView? = null

    private var injected = false

    init {
        addOnContextAvailableListener { context ->
            injectDependencies()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_with_bottom_nav
    }

    override fun injectDependencies() {
        if (injected) return
        // The flag is set before any store is read, so a second call never reassigns the fields.
        injected = true
        val component: ActivityComponent =
            (generatedComponent() as ProfileActivityInjector) as ActivityComponent

        val appComp: AppComponent = component.appComponent
        appConfigStore = appComp.appConfigStore.get() as AppConfigStore
        sessionStore = appComp.sessionStore.get() as SessionStore
        analyticsTracker = appComp.analyticsTracker()
        featureFlags = appComp.featureFlags.get() as FeatureFlags
        appData = appComp.appData.get() as AppData
        userData = appComp.userData.get() as UserData
        toolbar = appComp.geToolbar()
    }

    override suspend fun getPageTitle(): Any {
        return "Profile"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupBase()

        val fragmentManager = getSupportFragmentManager()
        fragmentManager.beginTransaction()
            .replace(R.id.content_frame, ProfileFragment(), null)
            .commit()

        // The lookup happens after setupBase, so the view being searched is whatever the base
        // setup has put in the layout.
        bottomNavigation = findViewById<BottomNavigationView?>(R.id.bottomNavigation)
        val barView = findViewById<ConstraintLayout?>(R.id.bottomNavBarView)
        // The bar container is shown only when the inflated layout contains it. A missing view is
        // skipped without error.
        if (barView != null) {
            barView.setVisibility(View.VISIBLE)
        }
        setupToolbarExtras()
    }

    public override fun onStart() {
        super.onStart()
        // Index 1 selects the second menu item. Every safe call in the chain turns a missing view
        // or menu into a no-op.
        val item = bottomNavigation?.getMenu()?.getItem(1)
        item?.setChecked(true)
    }
}
