/*
 * Turns the listing rules held by RentalData into RuleItems for display, once, when the view model
 * is created. Each rule with a specialRule key becomes PREDEFINED, with an icon chosen by that
 * key. The rest become CUSTOM, with -1 as the icon.
 */
package com.dranovan.classifieds.feature.rentals.viewmodels

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import rentaldata.RentalData
import rentaldata.RuleItem
import rentaldata.RuleType

@HiltViewModel()
class RulesAndPoliciesViewModel @Inject constructor(
    rentalData: RentalData,
) : ViewModel() {

    val rules = mutableStateOf<List<RuleItem>>(emptyList())

    /**
     * Later changes to rentalData.listingRules are not picked up. If there are no rules at
     * construction, rules stays an empty list.
     */
    init {
        val listingRules = rentalData.listingRules.value
        if (listingRules.isNotEmpty()) {
            rules.value = rentalData.listingRules.value.map {
                // rules without a predefined key are custom rules
                val isCustomRule = it.specialRule.isNullOrEmpty()
                val rule = it.rule
                val specialRuleIconResId =
                    if (isCustomRule) -1 else when (it.specialRule) {
                        "must-clean" -> 2131230947
                        "no-late-returns" -> 2131231435
                        "return-in-good-condition" -> 2131231501
                        "free-delivery" -> 2131231103
                        else -> 2131230945
                    }
                // The rule text is passed through unchanged for both kinds.
                RuleItem(
                    rule = rule,
                    vector = specialRuleIconResId,
                    type = if (isCustomRule) RuleType.CUSTOM else RuleType.PREDEFINED
                )
            }
        }
    }
}
