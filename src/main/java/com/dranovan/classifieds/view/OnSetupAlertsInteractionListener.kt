package com.dranovan.classifieds.view

import com.dranovan.classifieds.ui.views.ExpandOptionButton

/** What the save-search alerts view asks its screen for: the list of alert frequencies to pick from. */
interface OnSetupAlertsInteractionListener {
    fun onSetupAlertsFrequencyClicked(frequencyButton: ExpandOptionButton)
}
