/*
 * Shows listings as floor-plan rows in an AbsListView. setListings replaces the backing list and
 * redraws it, and getView inflates or reuses a row and binds it to the listing at that position.
 * Floor-plan listings get their image, title, price, bed/bath, square feet and tour wrapper
 * through FloorPlanPrimaryViewHolder. Every row gets the favourite view and a tap that opens the
 * listing. The adapter keeps its own copy of the items, so later changes to the caller's list
 * don't reach the rows until setListings runs again.
 */
package results

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.srp.FavoriteSrpAdView
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.model.FloorPlanListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.srp.childrecyclerview.FloorPlanPrimaryViewHolder
import com.dranovan.classifieds.view.FavoriteAdView
import favorites.ListingActionListener

/**
 * A results list's rows (a community's floor plans): a tap opens the plan, its tour button the
 * virtual tour, and its favourite control goes to [listener].
 */
class ListingAdapter(private val activity: Activity, private val listener: ListingActionListener) :
    BaseAdapter(), AbsListView.OnScrollListener {

    private val listings = ArrayList<Listing>()

    /**
     * Copies the items instead of keeping the caller's list, then notifies the list view so it
     * asks for the count and rows again; an empty list leaves no rows.
     */
    fun setListings(items: List<Listing>) {
        listings.clear()
        listings.addAll(items)
        notifyDataSetChanged()
    }

    override fun getCount() = listings.size
    override fun getItem(position: Int): Listing = listings[position]
    /**
     * Ids are positions, so an id doesn't stay with a listing when setListings reorders the list.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row keeps the click listeners of the listing it last showed, so every
        // listener below is set again for this position rather than only on inflation.
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.list_item_floor_plan, parent, false)
        val listing = getItem(position)
        if (listing is FloorPlanListing) {
            FloorPlanPrimaryViewHolder.bindImage(listing, view.findViewById(R.id.image))
            FloorPlanPrimaryViewHolder.bindTitle(listing, view.findViewById<TextView>(R.id.title))
            FloorPlanPrimaryViewHolder.bindPrice(listing, view.findViewById(R.id.price_range))
            FloorPlanPrimaryViewHolder.bindBedBath(listing, view.findViewById(R.id.bed_baths))
            FloorPlanPrimaryViewHolder.bindSqft(listing, view.findViewById(R.id.sqft))
            FloorPlanPrimaryViewHolder.bindTour(listing, view.findViewById(R.id.button_tour_wrapper))
            view.findViewById<View>(R.id.button_srp_tour).setOnClickListener {
                ListingHelper.handleVirtualTourAction(activity, listing.id, listing.tourUrl, listing.communityId, listing.memberId)
            }
        }
        // The favourite view is optional in the layout. When it is present, its loading state,
        // favourite flag, callbacks and count are reset for this listing.
        view.findViewById<FavoriteSrpAdView>(R.id.favorite_view)?.apply {
            setLoading(false)
            setFavorited(listing.favorite)
            init(listing, object : FavoriteAdView.FavoriteAdViewListener {
                override fun onListingFavoriteAddClicked(favoriteAdView: FavoriteAdView, listing: Listing) =
                    listener.onListingAction(favoriteAdView, listing)

                override fun onListingFavoriteRemoveClicked(favoriteAdView: FavoriteAdView, listing: Listing) =
                    listener.onListingSelected(favoriteAdView, listing)
            })
            updateFavoriteCount(listing.numFavorites)
        }
        // The position passed along is the listing's index in this adapter's own list.
        view.setOnClickListener { ActivityHelper.openListingActivity(activity, null, listing, null, position) }
        return view
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
}
