/*
 * Hosts a RulesFragment and starts a rules refresh through the injected factory alongside the
 * screen setup. It keeps the rules passed in the intent in listingRules, which is an empty list
 * when the extra is absent. Back presses and the toolbar's navigation button both go to the
 * fragment's handleBack and not to the default back handling.
 */
package com.dranovan.classifieds.feature.rentals.activities

import android.os.Bundle
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.dranovan.classifieds.R
import dagger.hilt.android.AndroidEntryPoint
import injection.RentalRulesViewModelFactory
import javax.inject.Inject
import kotlinx.coroutines.launch
import rentalrules.RulesFragment

@AndroidEntryPoint
class RentalRulesActivity : BaseActivity() {

    @Inject
    lateinit var rulesViewModelFactory: RentalRulesViewModelFactory

    var listingRules: List<String>? = null

    private var rulesFragment: RulesFragment? = null

    override val layoutId: Int
        get() = R.layout.activity_rental_rules

    override fun onBackPressed() {
        rulesFragment?.handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The refresh runs concurrently and is not awaited before the fragment is added.
        lifecycleScope.launch {
            rulesViewModelFactory.refreshRules()
        }
        listingRules = intent.getStringArrayListExtra("LISTING_RULES")?.toList() ?: emptyList()
        setToolbarTitle(2131953100)
        rulesFragment = RulesFragment()
        // replace runs on every onCreate, including recreation, and the commit is applied
        // asynchronously.
        supportFragmentManager.commit {
            replace(R.id.fragment_container, rulesFragment!!)
        }
    }

    override fun onToolbarNavigationClick() {
        rulesFragment?.handleBack()
    }
}
