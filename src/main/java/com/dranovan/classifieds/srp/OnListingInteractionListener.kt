/*
 * Callbacks that search-result rows raise toward the screen hosting them; ListingsAdapter calls
 * each one from the matching OnResultPagerListener method with the same arguments.
 */
package com.dranovan.classifieds.srp

import android.view.View
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.srp.childrecyclerview.PrimaryViewHolder

interface OnListingInteractionListener {
    fun onListingItemLogAnalyticsForSwipe(type: com.dranovan.classifieds.srp.ResultListItemType, listPosition: Int)
    /**
     * Lets the host bind a child PrimaryViewHolder and attach the given click listener.
     */
    fun onBindViewHolder(viewHolder: PrimaryViewHolder, position: Int, onClickListener: View.OnClickListener)
    /**
     * progress and listing may be null, since the adapter passes them through unchecked.
     */
    fun onListingEmailClick(v: View, progress: View?, listing: Listing?, position: Int)
    fun onListingMessageClick(listing: Listing?, position: Int)
    fun onListingCallClick(v: View, progress: View?, listing: Listing?, position: Int)
    fun onListingTextClick(v: View, progress: View?, listing: Listing?, position: Int)
    fun onListingApplyClick(v: View, listing: Listing?)
    fun onListingWebsiteClick(listing: Listing?, position: Int)
    fun onListingFlagClick(listing: Listing?)
    fun onListingTourClick(listing: Listing?, position: Int)
    fun onListingLoginToContactClick(listing: Listing?, position: Int)
    fun onListingClick(listing: Listing?, position: Int)
}
