/*
 * Shows listings one page at a time in a swipeable pager, with each page a ListingDetailFragment.
 * The listings come from a query store that onCreate looks up by the id in the launching intent.
 * Without a store, AppData.viewingListing or a restored listingId and vertical give a single page.
 * The inner adapter both builds the pages and listens for page changes: selecting a page records
 * that listing's id and vertical, asks the store for more results near the end, and marks the
 * position so its fragment loads ads once it exists. The activity registers as a store listener in
 * onCreate and unregisters in onDestroy, and store callbacks refresh the adapter.
 */
package com.dranovan.classifieds.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.fragment.ListingDetailFragment
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseListingsQueryStore
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.ListingsItemsParams
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.feature.details.ListingViewPager

class ListingDetailActivity : BaseActivity(), BaseListingsQueryStore.ListingsQueryStoreListener {
    override fun getLayoutId() = R.layout.activity_listing_detail

    private var listingsViewPager: ListingViewPager? = null
    private var listingsPagerAdapter: ListingsPagerAdapter?= null
    private var listingsQueryStore: BaseListingsQueryStore? = null
    private var firstListing: Listing?= null
    private var listingsItemsParams: ListingsItemsParams ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initActionBarBack()

        // Restores the last selected listing's id and vertical. The vertical is kept as an enum
        // ordinal, and -1 means none was saved (see onSaveInstanceState).
        if (savedInstanceState != null) {
            listingId = savedInstanceState.getString(SAVED_LISTING_ID)
            val verticalInt = savedInstanceState.getInt(SAVED_LISTING_VERTICAL, -1)
            if (verticalInt != -1) {
                vertical = Vertical.values()[verticalInt]
            }
        }

        // we're responsible for taking the queryStoreId and 'loading' queryStore from Application
        val loadedListingsQueryStoreId = intent.getIntExtra(EXTRA_LISTINGS_QUERY_STORE_ID, -1)
        if (loadedListingsQueryStoreId != -1) {
            listingsQueryStore = AppData.getListingQueryStoreWithId(loadedListingsQueryStoreId)
            // make sure we listen to updates
            listingsQueryStore?.addListener(this)
        }

        // still check viewingListing in case it was set
        firstListing = AppData.viewingListing

        // setup view pager
        listingsViewPager = findViewById<View>(R.id.listings_view_pager) as ListingViewPager
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page's fragment reach the
        // resumed state. The adapter is also registered as the page-change listener, so user
        // selection drives handlePageSelected.
        listingsPagerAdapter = ListingsPagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        listingsViewPager?.adapter = listingsPagerAdapter
        listingsViewPager?.addOnPageChangeListener(listingsPagerAdapter as ListingsPagerAdapter)

        // set the position for the clicked item
        val store = listingsQueryStore
        val first = firstListing
        // Opens on the first listing's place in the store list. With no store or no first listing,
        // the pager starts at page 0.
        val listingIndex = if (store != null && first != null) store.listings.indexOf(first) else 0

        // create our item params using this queryStore
        if (listingsQueryStore != null) {
            // The params wrap the store and are passed to every fragment built in getItem.
            listingsItemsParams = listingsQueryStore?.let {
                ListingsItemsParams(it)
            }
        }

        // ensure we got some items in the pager or throw a toast and close
        if ((listingsPagerAdapter?.count ?: 0) > 0) {
            listingsViewPager?.currentItem = listingIndex
            // handle the page selection at the first index ourselves
            if (listingIndex == 0) {
                // The pager already sits at 0, so setting currentItem brings no selection
                // callback. This call marks page 0 for ads and sets listingId and vertical.
                listingsPagerAdapter?.handlePageSelected(0)
            }
        } else {
            // Reached when getCount is 0: there is no store, and there is neither a first listing
            // nor both a listingId and a vertical, so there is nothing to show.
            Toast.makeText(this, "Sorry, could not display this listing.", Toast.LENGTH_SHORT).show()
            this.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addListener in onCreate so the store stops calling back into a destroyed
        // activity.
        listingsQueryStore?.removeListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SAVED_LISTING_ID, listingId)
        if (vertical != null) {
            // Written only when a vertical is known, so a missing key reads back as -1 in
            // onCreate.
            outState.putInt(SAVED_LISTING_VERTICAL, vertical?.ordinal
                    ?: -1)
        }
    }

    /* ListingsQueryStoreListener Implementation */

    override fun onListingsQueryError(event: ResponseEvent) {
        // Hands the store and the failed event to the shared API error handling.
        ApiError.invalidResponseAndHandle(listingsQueryStore, this, event)
    }

    override fun onListingsUpdated() {
        // The store's list changed, so the pager re-reads getCount and rebuilds its pages as
        // needed.
        listingsPagerAdapter?.notifyDataSetChanged()
    }

    override fun onClearResultsForRequery() {
        listingsPagerAdapter?.notifyDataSetChanged()
    }

    override fun onListingsEmptyResults() { }
    override fun onListingsAdded() { }
    override fun onExistingListingsChanged() { }
    override fun onFeaturedIdsError(event: ResponseEvent) { }
    override fun onListingLocationsUpdated() { }

    /**
     * Pass true to stop swiping between listings and false to allow it again; the flag is inverted
     * for the pager.
     */
    fun listingViewPagerPreventScroll(prevent: Boolean) {
        listingsViewPager?.setAllowScroll(!prevent)
    }

    /**
     * Builds the detail fragments and handles page selection. It keeps two pieces of state: the
     * live fragments by position, and the positions that have been selected.
     */
    private inner class ListingsPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior), ViewPager.OnPageChangeListener {
        /**
         * Holds only fragments that are currently instantiated: getItem and instantiateItem add
         * them, and destroyItem removes them.
         */
        private val fragmentMap = HashMap<Int, ListingDetailFragment>()

        // keep track of the positions that are current for load ads selection
        private val loadAdPositions = ArrayList<Int>(10)

        override fun getItem(position: Int): Fragment {
            // get the listing at this index if exists
            val listing = getListingAtPosition(position)

            // determine which fragment init to use based upon if we have a Listing available
            val fragment = if (listing == null) {
                // No Listing object is available at this position, so the fragment gets the
                // restored vertical and listingId instead.
                ListingDetailFragment.newInstance(vertical, listingId, listingsItemsParams, position)!!
            } else {
                // create a new Fragment to be placed in the adapter
                ListingDetailFragment.newInstance(listing.vertical, listing, listingsItemsParams, position)
            }
            fragmentMap[position] = fragment
            // Covers a page that is built after it was already selected: its ads load right away
            // instead of waiting for another selection.
            loadAdsForPositionIfNeeded(position)
            return fragment
        }

        override fun getCount(): Int {
            val listingsQueryStore1 = listingsQueryStore
            val countVal: Int
            if (listingsQueryStore1 == null) {
                // Without a store there is at most one page. The count is 1 when a first listing
                // exists, or when both a non-empty listingId and a vertical are known, and 0
                // otherwise.
                countVal = if (firstListing != null || (!TextUtils.isEmpty(listingId) && vertical != null)) 1 else 0
            } else {
                countVal = listingsQueryStore1.listings.size
            }
            return countVal
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            handlePageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            // Restored fragments do not pass through getItem, so they are recorded here.
            if (fragment is ListingDetailFragment && fragmentMap[position] !== fragment) {
                fragmentMap[position] = fragment
                loadAdsForPositionIfNeeded(position)
            }
            return fragment
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            super.destroyItem(container, position, obj)
            // The position stays in loadAdPositions, so a fragment rebuilt there later loads ads
            // again from getItem or instantiateItem.
            fragmentMap.remove(position)
        }

        private fun getListingAtPosition(position: Int): Listing? {
            // With a store, this reads the store's list at the index. Without one, every position
            // maps to firstListing.
            var listing = listingsQueryStore?.listings?.get(position)

            if (listingsQueryStore == null) {
                listing = firstListing
            }

            return listing
        }

        fun handlePageSelected(position: Int) {
            // if we're close to the end, request more
            if (position >= count - 3) {
                // Prefetch threshold: with 20 listings, selecting position 17 or later asks for
                // the next results. With one page and no store the condition holds at 0, but there
                // is no store to ask.
                listingsQueryStore?.requestNextResults()

                // also notify our adapter
                notifyDataSetChanged()
            }

            // we need to handle positions where we need to attach ads
            if (!loadAdPositions.contains(position)) {
                // Each position is recorded once and stays marked for the life of the adapter,
                // even after its fragment is destroyed.
                loadAdPositions.add(position)
            }

            // update the listingId/vertical
            val listing = getListingAtPosition(position)
            if (listing != null) {
                // Kept current so that onSaveInstanceState saves the listing on screen.
                listingId = listing.idForDetailCall
                vertical = listing.vertical
            }

            // check load ad or reload params
            loadAdsForPositionIfNeeded(position)
        }

        private fun loadAdsForPositionIfNeeded(position: Int) {
            if (loadAdPositions.contains(position)) {
                // Loads only when the position was selected and its fragment exists.
                // handlePageSelected, getItem and instantiateItem each try, so whichever comes
                // last triggers the load.
                fragmentMap[position]?.loadAdsLogAnalyticsIfNeeded(null)
            }
        }

        /**
         * Returns the current page's template name only if that page has been selected and its
         * fragment is live; otherwise it returns null.
         */
        fun getAnalyticsTemplateNested(): String? {
            val position = listingsViewPager?.currentItem
            var templatename: String ?= null
            if (position != null && loadAdPositions.contains(position)) {
                val detailFragment = fragmentMap[position]
                if (detailFragment != null) {
                    templatename = detailFragment.getTemplateName()
                }
            }
            return templatename
        }

        /**
         * Uses the same rule as getAnalyticsTemplateNested, but for the category name.
         */
        fun getAnalyticsCategoryNested(): String? {
            val position = listingsViewPager?.currentItem
            var categoryName: String ?= null
            if (position != null && loadAdPositions.contains(position)) {
                val detailFragment = fragmentMap[position]
                if (detailFragment != null) {
                    categoryName = detailFragment.getCategoryName()
                }
            }
            return categoryName
        }

    }

    // handle analytics pass through to the child fragments
    override val analyticsTemplateName get() = listingsPagerAdapter?.getAnalyticsTemplateNested()
    /**
     * Both analytics properties delegate to the current page's fragment, and they are null while
     * the adapter does not exist.
     */
    override val analyticsCategoryNested get() = listingsPagerAdapter?.getAnalyticsCategoryNested()

    companion object {
        const val EXTRA_LISTING_POSITION = "EXTRA_LISTING_POSITION"
        const val EXTRA_LISTINGS_QUERY_STORE_ID = "EXTRA_LISTINGS_QUERY_STORE_ID"
        const val SAVED_LISTING_ID = "SAVED_LISTING_ID"
        const val SAVED_LISTING_VERTICAL = "SAVED_LISTING_VERTICAL"
    }
}
