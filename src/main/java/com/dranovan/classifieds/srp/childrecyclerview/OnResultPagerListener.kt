/*
 * Lets the screen that hosts the result pages handle user actions and binding for every page, with
 * listing-specific callbacks receiving the listing, which may be null. Holders call it while
 * binding and when views are clicked.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.srp.ResultListItemType

interface OnResultPagerListener {
    fun onResultPagerTourClick(listing: Listing?, position: Int)
    fun onResultPagerLoginToContactClick(listing: Listing?, position: Int)
    fun onResultPagerCallClick(v: View, progress: View?, listing: Listing?, position: Int)
    fun onResultPagerTextClick(v: View, progress: View?, listing: Listing?, position: Int)
    fun onResultPagerEmailClick(v: View, progress: View?, listing: Listing?, position: Int)
    fun onResultPagerMessageClick(listing: Listing?, position: Int)
    fun onResultPagerWebsiteClick(listing: Listing?, position: Int)
    fun onResultPagerApplyClick(v: View, listing: Listing?)
    /**
     * PrimaryViewHolder.bind calls this with itself as both the holder and the click listener,
     * along with the outer-list position, so the implementer fills in the listing views.
     */
    fun onBindViewHolder(viewHolder: PrimaryViewHolder, position: Int, onClickListener: View.OnClickListener)
    fun onResultPagerFlagClick(listing: Listing?)
    fun onListingItemLogAnalyticsForSwipe(type: ResultListItemType, listPosition: Int)
    /**
     * Called when a card is tapped, only with a non-null listing and only for search types that
     * allow tap-to-open.
     */
    fun onListingClick(listing: Listing?, position: Int)
}
