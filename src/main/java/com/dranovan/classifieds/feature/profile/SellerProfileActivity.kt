/*
 * Hosts one seller's listings and chooses the fragment implementation by vertical. The vertical
 * arrives as an integer extra that indexes Vertical.entries. If app data reports that vertical as
 * supported, the compose fragment is used and setupBase runs. Otherwise the older fragment is used
 * with a fixed title and the toolbar view hidden. Both fragments receive the same bundle: the
 * vertical under two keys, plus sellerId and showProfileHeader. onStart marks the first
 * bottom-navigation item as checked.
 */
package com.dranovan.classifieds.feature.profile

import user.UserData

import Ge.AppConfigStore
import Ge.SessionStore

import startup.AppComponentImpl as AppComponent
import di.ActivityComponent

import com.dranovan.classifieds.model.Vertical

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import appdata.AppData
import appdata.AppDataImpl

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R

import gj.SellerProfileActivityInjector
import gj.SellerProfileComposeFragment
import gj.SellerProfileFragment

import hf.FeatureFlags

import wi.BottomNavActivity

class SellerProfileActivity : BottomNavActivity() {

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
        injected = true
        val component: ActivityComponent =
            (generatedComponent() as SellerProfileActivityInjector) as ActivityComponent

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
        return "More Ads From This Seller"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This lookup happens before setupBase, which on the supported path is only called further
        // down.
        bottomNavigation = findViewById<BottomNavigationView?>(R.id.bottomNavigation)
        val barView = findViewById<ConstraintLayout?>(R.id.bottomNavBarView)
        if (barView != null) {
            barView.setVisibility(View.VISIBLE)
        }
        setupToolbarExtras()

        // A missing extra gives 0, which is the first Vertical entry. A value outside 0 until
        // entries.size makes get throw.
        val verticalInt = getIntent().getIntExtra("vertical", 0)
        val vertical: Vertical = Vertical.entries.get(verticalInt)
        // The cast assumes the injected AppData is an AppDataImpl; any other implementation throws
        // ClassCastException here.
        val isSupport = (appData as AppDataImpl).isSupported(vertical)

        val fragment: Fragment
        if (isSupport) {
            fragment = SellerProfileComposeFragment()
        } else {
            fragment = SellerProfileFragment()
        }

        val args = Bundle()
        // The same integer is stored under both "vertical" and "EXTRA_VERTICAL", so readers of
        // either key get the same value. SellerProfileViewModel reads "vertical", "sellerId" and
        // "showProfileHeader" from its saved state.
        args.putInt("vertical", verticalInt)
        args.putInt("EXTRA_VERTICAL", verticalInt)
        // A missing sellerId is stored as null. The view model then falls back to an empty string.
        args.putString("sellerId", getIntent().getStringExtra("sellerId"))
        args.putBoolean(
            "showProfileHeader",
            getIntent().getBooleanExtra("showProfileHeader", false)
        )
        fragment.setArguments(args)

        // Only the unsupported path sets the fixed title and hides the toolbar view. The supported
        // path calls setupBase instead.
        if (!isSupport) {
            val titleRes = R.string.product_title_my_info
            setToolbarTitle(titleRes)
            val tb = toolbarView
            tb?.setVisibility(View.GONE)
        } else {
            setupBase()
        }

        val fragmentManager = getSupportFragmentManager()
        fragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment, null)
            .commit()
    }

    public override fun onStart() {
        super.onStart()
        // Index 0 here, against index 1 on the profile screen, so the two activities highlight
        // different bottom items.
        val item = bottomNavigation?.getMenu()?.getItem(0)
        if (item != null) {
            item.setChecked(true)
        }
    }
}
