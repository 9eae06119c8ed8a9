/*
 * Binds one search-result row that holds a horizontal child list, which snaps page by page through
 * a listing's options. The init block sets up the child RecyclerView once, with its own layout
 * manager, the shared view pool and a snap helper. Each bind builds a fresh ListingOptionsAdapter,
 * swaps in a new scroll listener and jumps to the adapter's listingViewPosition. The scroll
 * listener reports each newly fully visible page to OnResultPagerListener, and the close button
 * smooth-scrolls back to that default page.
 */
package com.dranovan.classifieds.srp

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.srp.childrecyclerview.ListingOptionsAdapter
import com.dranovan.classifieds.srp.childrecyclerview.OnResultPagerListener

class ListingViewHolder(
    val view: View,
    val onResultPagerListener: OnResultPagerListener,
    val srpType: SrpType,
    val viewPool: RecyclerView.RecycledViewPool,
    val itemHeight: Int?,
) : RecyclerView.ViewHolder(view) {

    /**
     * These lookups are nullable because the inflated layout may lack any of these views, and
     * every use goes through a null-safe call.
     */
    val recyclerView: RecyclerView? = view.findViewById(R.id.srp_child_recycler_view)
    val progressBar: ProgressBar? = view.findViewById(com.dranovan.android.classifieds.R.id.progress_bar)
    val adContainer: LinearLayout? = view.findViewById(com.dranovan.android.classifieds.R.id.ad_view)
    val adPlaceholder: ImageView? = view.findViewById(R.id.ad_placeholder)
    val heading: TextView? = view.findViewById(R.id.heading)

    /**
     * Index of the page last reported for swipe analytics. Its start value of -1 means the first
     * fully visible page is always reported.
     */
    private var lastPosition = -1

    /**
     * One layout manager per holder, kept across binds, so the defaultPosition it stores stays
     * available to the close button and to reattachment.
     */
    private val layoutManager = ListingLayoutManager(view.context)

    /** The child list's scroll listener of the last bind, taken off when the row is bound again. */
    private var onScrollListener: RecyclerView.OnScrollListener? = null

    init {
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = layoutManager
            // With no item animator, swapping the adapter on rebind plays no change animations.
            recyclerView.itemAnimator = null
            recyclerView.setHasFixedSize(true)
            recyclerView.setRecycledViewPool(viewPool)
        }
        // PagerSnapHelper makes each fling settle on a single page.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
    }

    fun bind(
        item: ResultListItem,
        vertical: Vertical,
    ) {

        // The listing's own vertical takes precedence over the vertical passed in.
        val listingTypeVertical = item.listing?.vertical ?: vertical

        val isFlagListingSupported = ListingTypeMeta.isFlagListingSupported(listingTypeVertical, srpType)
        val swipeToContactSupported = ListingTypeMeta.isSwipeToContactSupported(srpType)
        val adapterVertical = item.listing?.vertical ?: vertical
        val adapter = ListingOptionsAdapter(
            item,
            isFlagListingSupported,
            swipeToContactSupported,
            adapterVertical,
            onResultPagerListener,
            srpType,
            bindingAdapterPosition,
            itemHeight,
        )

        // Close brings the list back to the default page stored by setAndScrollToDefaultPosition.
        adapter.onCloseClickListener = View.OnClickListener { view ->
            when (view?.id) {
                R.id.close_button -> recyclerView?.smoothScrollToPosition(layoutManager.defaultPosition)
            }
        }

        recyclerView?.apply {
            this.adapter = adapter
            // Takes off the previous bind's listener first. Otherwise listeners pile up across
            // rebinds, and each swipe gets logged again through stale adapters.
            this@ListingViewHolder.onScrollListener?.let { removeOnScrollListener(it) }
            val onScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val firstPosition = this@ListingViewHolder.layoutManager.findFirstCompletelyVisibleItemPosition()
                    // Only a fully visible page counts, so mid-swipe frames returning NO_POSITION
                    // are ignored. For example, swiping from page 0 to page 1 reports 1 once, and
                    // later onScrolled calls while still on page 1 report nothing.
                    if (firstPosition != RecyclerView.NO_POSITION && firstPosition != lastPosition) {
                        lastPosition = firstPosition
                        adapter.getResultListItemType(firstPosition)?.run {
                            // bindingAdapterPosition is read when the scroll happens, so it gives
                            // the row's current position.
                            onResultPagerListener.onListingItemLogAnalyticsForSwipe(this, bindingAdapterPosition)
                        }
                    }
                }
            }
            addOnScrollListener(onScrollListener)
            this@ListingViewHolder.onScrollListener = onScrollListener
        }
        // Sets the default page and jumps to it with no animation.
        layoutManager.setAndScrollToDefaultPosition(adapter.listingViewPosition)
    }

    private class ListingLayoutManager(context: Context) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
        var defaultPosition = -1

        init {
            // Child views are recycled into the shared view pool when the child list detaches, so
            // other rows can reuse them.
            setRecycleChildrenOnDetach(true)
        }

        /**
         * When a row scrolls back into view, its child list is re-placed on the default page.
         */
        override fun onAttachedToWindow(view: RecyclerView) {
            super.onAttachedToWindow(view)
            scrollToDefaultPosition()
        }

        fun scrollToDefaultPosition() {
            // A defaultPosition of -1 means no page has been set yet, so no scroll happens.
            if (defaultPosition > -1) {
                scrollToPosition(defaultPosition)
            }
        }

        fun setAndScrollToDefaultPosition(defaultPosition: Int) {
            this.defaultPosition = defaultPosition
            scrollToDefaultPosition()
        }
    }
}
