/*
 * Compose screen showing a rental's rules and policies under an app bar whose action closes the
 * activity. Its view model is built through the app component factory declared below, not the
 * default Hilt one.
 */
package com.dranovan.classifieds.feature.rentals.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.dranovan.classifieds.feature.rentals.viewmodels.RulesAndPoliciesViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class RulesAndPoliciesActivity : ComponentActivity() {

    val viewModel: RulesAndPoliciesViewModel by viewModels()

    // The view model comes from the app's component, as for the screens on base.BaseActivity.
    override val defaultViewModelProviderFactory get() = di.ComponentViewModelFactory(base.MembersInjection.appComponent(application))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            EntryDetailsTheme {
                // Reading the state's value inside composition subscribes this content, so it
                // recomposes whenever the view model replaces the rules list.
                val rules = viewModel.rules.value

                RulesAndPoliciesAppBar {
                    finish()
                }

                RentalRulesView(rules)
            }
        }
    }
}
