/*
 * Defines the callbacks a saved-search row sends to its host: one for each button, switch and the
 * frequency picker, each with the row's SavedSearch, plus a hook once the row's views are set up.
 */
package com.dranovan.classifieds.widget

import com.google.android.material.switchmaterial.SwitchMaterial
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.ui.views.ExpandOptionButton

/** What a saved-search row of [SavedSearchesAdapter] reports: its buttons, switches and the frequency picker. */
interface OnSavedSearchInteractionListener {
    /**
     * switchDisplayOnHome is nullable, so implementations must check it before using it.
     */
    fun onSavedSearchViewInitialized(switchDisplayOnHome: SwitchMaterial?, savedSearch: SavedSearch)
    fun onSavedSearchDeleteClicked(savedSearch: SavedSearch)
    fun onSavedSearchEditClicked(savedSearch: SavedSearch)
    fun onSavedSearchRunClicked(savedSearch: SavedSearch)
    fun onSavedSearchAlertsClicked(savedSearch: SavedSearch)
    fun onSavedSearchDisplayOnHomeChanged(savedSearch: SavedSearch, isDisplayed: Boolean)
    /**
     * The tapped ExpandOptionButton is passed along with the search, so the host can act on that
     * button.
     */
    fun onSavedSearchAlertsFrequencyClicked(savedSearch: SavedSearch, viewExpand: ExpandOptionButton)
    fun onSavedSearchAlertsEnabledChanged(savedSearch: SavedSearch, enabled: Boolean)
}
