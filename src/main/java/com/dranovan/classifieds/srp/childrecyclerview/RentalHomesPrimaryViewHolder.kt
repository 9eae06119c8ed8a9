/*
 * Listing holder for the rental-homes vertical. It adds lookups for the views that appear only in
 * that layout and inherits all binding from PrimaryViewHolder, so the listener's onBindViewHolder
 * must fill these fields. Each lookup is done once at construction and stays null when the
 * inflated layout lacks that id.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.SrpType
import com.dranovan.classifieds.ui.views.ManualSwitch
import com.dranovan.classifieds.ui.views.SpecTableView

class RentalHomesPrimaryViewHolder(
    view: View,
    vertical: Vertical,
    resultPagerListener: OnResultPagerListener?,
    srpType: SrpType
) : PrimaryViewHolder(
    view, vertical, resultPagerListener, srpType
) {
    @JvmField
    var bedsBaths: TextView? = view.findViewById(R.id.beds_baths)

    @JvmField
    var address: TextView? = view.findViewById(R.id.address)

    @JvmField
    var rentMyListingsManageContainer: View? = view.findViewById(R.id.rent_my_listings_manage_container)

    @JvmField
    var rentMyListingsSpecsContainer: View? = view.findViewById(R.id.rent_my_listings_specs_container)

    @JvmField
    var rentMyListingsPerformanceContainer: View? = view.findViewById(R.id.rent_my_listings_performance_container)

    @JvmField
    var listingInfoAndContactWrapper: ViewGroup? = view.findViewById(R.id.listing_info_and_contact_wrapper)

    @JvmField
    var rentMyListingsStatusState: TextView? = view.findViewById(R.id.rent_my_listings_status_state)

    /**
     * Both stats fields are SpecTableView, so the caller must supply table-style content and not
     * plain text.
     */
    @JvmField
    var rentMyListingsStatusContainer: SpecTableView? = view.findViewById(R.id.rent_my_listings_status_container)

    /**
     * This looks up the same id as forRentStateSwitch in PrimaryViewHolder, so the two fields hold
     * the same switch and a change made through either one shows in both.
     */
    @JvmField
    var rentMyListingsStateSwitch: ManualSwitch? = view.findViewById(R.id.rent_my_listings_state_switch)

    /**
     * This progress bar sits beside the state switch and is looked up on its own.
     */
    @JvmField
    var rentMyListingsStateProgressBar: ProgressBar? = view.findViewById(R.id.rent_my_listings_state_progress_bar)

    @JvmField
    var rentMyListingsStateSwitchContainer: View? = view.findViewById(R.id.rent_my_listings_state_switch_container)

    @JvmField
    var rentMyListingsPerformanceStatsContainer: SpecTableView? = view.findViewById(R.id.rent_my_listings_performance_stats_container)
}
