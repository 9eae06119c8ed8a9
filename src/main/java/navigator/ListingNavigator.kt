package navigator

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import appdata.AppData
import appdata.AppDataImpl
import base.MembersInjection
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CommunityRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical

/** Opens listings: loads one by id or slug ([createLoader]) and shows it in the detail screen ([openListing]). */
object ListingNavigator {
    const val DETAIL_SCREEN = "com.dranovan.classifieds.feature.details.activities.ListingDetailActivity"

    /**
     * The loader of the vertical's listing; floor plans and communities go by slug (a floor plan
     * with its community), the others by id. Null when the vertical has no detail request or
     * neither id nor slug is given.
     */
    @JvmStatic
    fun createLoader(vertical: Vertical?, id: String?, slug: String?, parentId: String?, parentSlug: String?): ListingLoader? {
        val key = id?.takeIf { it.isNotEmpty() } ?: slug?.takeIf { it.isNotEmpty() } ?: return null
        val request: RequestEvent = when (vertical) {
            Vertical.General -> GeneralRequestEvents.ListingDetail(key, true)
            Vertical.Cars -> CarRequestEvents.ListingDetail().apply { listingId = key; incrementViewed = true }
            Vertical.Communities -> CommunityRequestEvents.ListingDetail().apply { listingId = key }
            Vertical.Jobs -> JobRequestEvents.ListingDetail().apply { listingId = key }
            Vertical.Homes -> HomeRequestEvents.ListingDetail().apply { listingId = key }
            Vertical.RentalHomes -> RentalHomeRequestEvents.ListingDetail().apply { listingId = key }
            Vertical.FloorPlans -> CommunityRequestEvents.FloorPlan().apply {
                this.slug = slug?.takeIf { it.isNotEmpty() } ?: key
                val community = parentSlug?.takeIf { it.isNotEmpty() } ?: parentId?.takeIf { it.isNotEmpty() }
                if (community != null) {
                    communityId = community
                    requestCommunity = true
                }
            }
            else -> return null
        }
        return ListingLoader(request)
    }

    /**
     * Shows [listing] in the detail screen (which reads it from AppData.viewingListing), with the
     * list it came from ([queryStoreId], -1 for none) and the tab to return to ([navTabFragment]).
     */
    @JvmStatic
    @JvmOverloads
    fun openListing(
        activity: Activity,
        fragment: Fragment?,
        listing: Listing,
        source: String?,
        queryStoreId: Int,
        navTabFragment: String? = null,
    ) {
        val appData = MembersInjection.provide(MembersInjection.appComponent(activity.application), AppData::class.java)
        (appData as AppDataImpl).listing = listing
        com.dranovan.classifieds.model.AppData.viewingListing = listing
        val intent = Intent().setClassName(activity, DETAIL_SCREEN)
            .putExtra("EXTRA_LISTINGS_QUERY_STORE_ID", queryStoreId)
            .putExtra("EXTRA_OPEN_NAV_TAB_VIEW_TYPE", navTabFragment)
            .putExtra("EXTRA_SOURCE", source)
        if (fragment != null) fragment.startActivity(intent) else activity.startActivity(intent)
    }
}
