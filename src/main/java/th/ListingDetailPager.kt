package th

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.ListingsItemsParams
import xh.ListingDetailFragment

/** How a listing card is drawn in the detail screen's bar: [maxLines] of title, an optional [badge]. */
data class ListingCardState(val maxLines: Int, val badge: String?)

/**
 * The detail pager's pages: one detail fragment per listing of the activity's query list, or the
 * single listing it was opened on when it has no query. Selecting a page near the end asks the
 * query for more results, and keeps the activity's listing id and vertical on the page shown.
 */
class ListingDetailPagerAdapter(val activity: ListingDetailActivity, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), ViewPager.OnPageChangeListener {

    /** The live fragments by position (dropped when destroyed). */
    val fragments = HashMap<Int, ListingDetailFragment>()

    /** The positions the user has landed on. */
    val positions = ArrayList<Int>()

    private fun listingAt(position: Int): Listing? =
        if (activity.currentQuery != null) activity.listings.getOrNull(position) else activity.currentListing

    override fun getItem(position: Int): Fragment {
        val listing = listingAt(position)!!
        val params = activity.currentQuery?.let { ListingsItemsParams(it.store) }
        return ListingDetailFragment.newInstance(listing.vertical, listing, params, position).also { fragments[position] = it }
    }

    override fun getCount(): Int =
        if (activity.currentQuery != null) activity.listings.size else if (activity.currentListing != null) 1 else 0

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        fragments.remove(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        if (position >= count - 3) {
            activity.currentQuery?.store?.requestNextResults()
        }
        if (!positions.contains(position)) positions.add(position)
        val listing = listingAt(position) ?: return
        activity.currentListingId = listing.idForDetailCall
        activity.setVertical(listing.vertical)
        fragments[position]?.loadAdsLogAnalyticsIfNeeded(null)
    }
}
