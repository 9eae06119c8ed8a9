/*
 * Hosts the payment calculator screen inside the bottom-navigation shell. Dependencies are
 * injected once, from the context-available callback, which fires before onCreate's body runs.
 * onCreate then hands the launching intent's extras to a new CalculatePaymentFragment and places
 * it in the content frame.
 */
package com.dranovan.classifieds.feature.paymentcalculator.ui

import Ge.AppConfigStore
import Ge.SessionStore

import startup.AppComponentImpl as AppComponent
import di.ActivityComponent

import android.os.Bundle

import appdata.AppData

import com.dranovan.classifieds.R

import fj.CalculatePaymentActivityComposeInjector
import fj.CalculatePaymentFragment

import hf.FeatureFlags

import wi.BottomNavActivity

class CalculatePaymentActivityCompose : BottomNavActivity() {

    /**
     * Set on the first injectDependencies call so that later calls return at once.
     */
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
        // Later calls, whether from the context callback or from the base class, return here and
        // keep the stores already assigned.
        if (injected) return
        injected = true
        val component: ActivityComponent =
            (generatedComponent() as CalculatePaymentActivityComposeInjector) as ActivityComponent

        val appComp: AppComponent = component.appComponent
        appConfigStore = appComp.appConfigStore.get() as AppConfigStore
        sessionStore = appComp.sessionStore.get() as SessionStore
        analyticsTracker = appComp.analyticsTracker()
        featureFlags = appComp.featureFlags.get() as FeatureFlags
        appData = appComp.appData.get() as AppData
    }

    override suspend fun getPageTitle(): Any {
        return "Calculate Payment"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = CalculatePaymentFragment()
        val extras = getIntent().getExtras()
        // The extras are forwarded as they are. When the intent carries no extras, the fragment
        // gets a null arguments bundle.
        fragment.setArguments(extras)

        // Runs after super.onCreate, by which point the injected fields above are assigned.
        setupBase()

        val fragmentManager = getSupportFragmentManager()
        // replace drops any fragment already in content_frame. commit only schedules the
        // transaction, so the fragment attaches after this method returns.
        fragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment, null)
            .commit()
    }
}
