/*
 * Binds the search results list, turning each ResultListItem into a loading row, a heading, an ad
 * slot or a pager-style result row, chosen by its type's ordinal. getItemViewType picks the view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Ad rows
 * reuse preloaded ad views from publisherAdViews, looked up by each item's adIndex. Partial
 * updates that carry a ListingResultListItemChange are pushed down to the row's child adapter
 * instead of rebinding the whole row. Taps arrive through OnResultPagerListener and are relayed
 * one-to-one to the injected OnListingInteractionListener.
 */
package com.dranovan.classifieds.srp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.ResultListItemType.Companion.isAnyListingType
import com.dranovan.classifieds.srp.childrecyclerview.ListingOptionsAdapter
import com.dranovan.classifieds.srp.childrecyclerview.OnResultPagerListener
import com.dranovan.classifieds.srp.childrecyclerview.PrimaryViewHolder
import com.dranovan.classifieds.view.PublisherAdViewPreloadAdapter

/**
 * srpType goes to every holder, while listingItemHeight reaches only result-row holders; loading,
 * heading and ad holders get a null height.
 */
class ListingsAdapter(
    private val vertical: Vertical,
    private val listTitle: String?,
    private val publisherAdViews: ArrayList<PublisherAdViewPreloadAdapter>,
    private val resultListener: OnListingInteractionListener,
    val srpType: SrpType,
    val listingItemHeight: Int?,
    differConfig: AsyncDifferConfig<ResultListItem>,

    ) : ListAdapter<ResultListItem, ListingViewHolder>(differConfig), OnResultPagerListener {
    /**
     * Created once and handed to every ListingViewHolder this adapter creates, so all holders
     * share the same pool instance.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * The enum ordinal serves as the view type, and a null type falls back to 0, which is
     * Listing's ordinal, so such items are inflated and bound as ordinary listings. For example,
     * an Ad item yields 1 and a Header yields 3.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.let { if (it != null) {
            it.ordinal
        } else {
            0
        } }
    }

    /**
     * Loading, Header and Ad each get their own layout and no item height. Every other type, Flag
     * and Contact included, uses the pager result layout with listingItemHeight.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListingViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        if (viewType == ResultListItemType.Loading.ordinal) {
            val view = layoutInflater.inflate(R.layout.list_item_loading, viewGroup, false)
            return ListingViewHolder(view, this, srpType, viewPool, null)
        } else if (viewType == ResultListItemType.Header.ordinal) {
            val view = layoutInflater.inflate(R.layout.list_item_heading, viewGroup, false)
            return ListingViewHolder(view, this, srpType, viewPool, null)
        } else if (viewType == ResultListItemType.Ad.ordinal) {
            val view = layoutInflater.inflate(R.layout.list_item_ad, viewGroup, false)
            return ListingViewHolder(view, this, srpType, viewPool, null)
        } else {
            val view = layoutInflater.inflate(R.layout.list_item_pager_result, viewGroup, false)
            return ListingViewHolder(
                view,
                this,
                srpType,
                viewPool,
                listingItemHeight,
            )
        }
    }

    override fun onBindViewHolder(
        holder: ListingViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind, which super routes to the two-argument
        // onBindViewHolder below.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only a ListingResultListItemChange is acted on, and only the first one found: it is
            // forwarded to the child ListingOptionsAdapter at its listingViewPosition, so just
            // that inner item is rebound. Other payloads, or a holder without that child adapter,
            // leave the row as it is.
            if (payloads.any { it is ListingResultListItemChange }) {
                val viewPager2 = holder.recyclerView
                (viewPager2?.adapter as? ListingOptionsAdapter)?.let { adapter ->
                    val payload = payloads.first { it is ListingResultListItemChange }
                    adapter.notifyItemChanged(adapter.listingViewPosition, payload)
                }
            }
        }
    }

    /**
     * Full bind, chosen by view type. Flag and Contact rows match no branch, so they are left as
     * inflated.
     */
    override fun onBindViewHolder(holder: ListingViewHolder, position: Int) {
        getItemViewType(position).let { viewType ->
            if (viewType == ResultListItemType.Ad.ordinal) {
                val adaIndex = getItem(position).adIndex
                // An adIndex outside publisherAdViews, such as -1, leaves the slot untouched.
                if (adaIndex >= 0 && adaIndex < publisherAdViews.size) {
                    // get the adView from its wrapper adapter
                    val adapter = publisherAdViews[adaIndex]
                    val publisherAdView = adapter.publisherAdView
                    // safely un-mount the adView from its previous parent if any
                    holder.adContainer?.removeAllViews()
                    (publisherAdView.parent as? ViewGroup)?.removeAllViews()

                    val linearLayoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    publisherAdView.layoutParams = linearLayoutParams
                    // alternate ad placeholder backgrounds
                    holder.adPlaceholder?.setImageResource(
                        if (adaIndex%2 == 0) R.drawable.ad_place_1 else R.drawable.ad_place_2
                    )

                    // addView throws if the view still has a parent, which is why both containers
                    // were emptied above.
                    holder.adContainer?.addView(publisherAdView)
                    // The listener is replaced on every bind, so once the ad view moves to another
                    // row, only that row's placeholder reacts to later callbacks.
                    adapter.listener = object : PublisherAdViewPreloadAdapter.Listener {
                        override fun onAdLoaded(adView: PublisherAdView) {
                            // The fade starts only from full opacity, so a repeated onAdLoaded
                            // does not restart a fade that is running or done.
                            if (holder.adPlaceholder?.alpha == 1f) {
                                holder.adPlaceholder?.animate()?.alpha(0f)?.setDuration(230L)?.setListener(null)
                            }
                        }

                        override fun onAdFailedToLoad(errorCode: Int) {
                        }
                    }
                    // An ad that has already finished loading gets its fade at once. Otherwise the
                    // placeholder is reset to opaque, since a recycled holder may keep alpha 0
                    // from an earlier ad, and it stays visible until onAdLoaded fires.
                    if (!adapter.isAdLoading && adapter.isAdLoaded) adapter.listener?.onAdLoaded(adapter.publisherAdView)
                    else holder.adPlaceholder?.alpha = 1f
                }
            } else if (viewType == ResultListItemType.Loading.ordinal) {
                holder.progressBar?.visibility = View.VISIBLE
            } else if (viewType == ResultListItemType.Header.ordinal) {
                // A null listTitle leaves the heading empty.
                holder.heading?.text = listTitle
            } else if (viewType.isAnyListingType()) {
                val item = getItem(position)
                holder.bind(item, vertical = vertical)
            }
        }
    }

    /**
     * The overrides below only relay OnResultPagerListener calls to resultListener, renaming
     * onResultPager… to onListing… and passing the arguments unchanged.
     */
    override fun onListingItemLogAnalyticsForSwipe(type: ResultListItemType, listPosition: Int) {
        resultListener.onListingItemLogAnalyticsForSwipe(type, listPosition)
    }

    /**
     * Not RecyclerView's bind: this overload belongs to OnResultPagerListener and lets the host
     * bind a child PrimaryViewHolder with the supplied click listener.
     */
    override fun onBindViewHolder(
        viewHolder: PrimaryViewHolder,
        position: Int,
        onClickListener: View.OnClickListener
    ) {
        resultListener.onBindViewHolder(viewHolder, position, onClickListener)

    }

    override fun onResultPagerEmailClick(
        v: View,
        progress: View?,
        listing: Listing?,
        position: Int
    ) {
        resultListener.onListingEmailClick(v, progress, listing, position)
    }

    override fun onResultPagerMessageClick(listing: Listing?, position: Int) {
        resultListener.onListingMessageClick(listing, position)
    }

    override fun onResultPagerCallClick(v: View, progress: View?, listing: Listing?, position: Int) {
        resultListener.onListingCallClick(v, progress, listing, position)
    }

    override fun onResultPagerTextClick(v: View,progress: View?, listing: Listing?, position: Int) {
        resultListener.onListingTextClick(v, progress, listing, position)
    }
    override fun onResultPagerApplyClick(v: View, listing: Listing?) {
        resultListener.onListingApplyClick(v, listing)
    }
    override fun onResultPagerWebsiteClick(listing: Listing?, position: Int) {
        resultListener.onListingWebsiteClick(listing, position)
    }
    override fun onResultPagerFlagClick(listing: Listing?) {
        resultListener.onListingFlagClick(listing)
    }

    override fun onResultPagerTourClick(listing: Listing?, position: Int) {
        resultListener.onListingTourClick(listing, position)
    }

    override fun onResultPagerLoginToContactClick(listing: Listing?, position: Int) {
        resultListener.onListingLoginToContactClick(listing, position)
    }
    override fun onListingClick(listing: Listing?, position: Int) {
        resultListener.onListingClick(listing, position)
    }
}
