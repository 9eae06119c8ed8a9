/*
 * Lists the manage-screen actions for one listing, each paired with the string resource of its
 * label.
 */
package menu

import androidx.annotation.StringRes
import com.dranovan.classifieds.R

/** The actions the manage screen offers for one listing, with the label each shows. */
enum class ListingMenuItem(@StringRes val label: Int) {
    EDIT(R.string.manage_listing_edit_label),
    RENEW(R.string.manage_listing_renew_label),
    VIEW(R.string.manage_listing_view_label),
    DELETE(R.string.manage_listing_delete_label),
    ACTIVATE(R.string.manage_listing_activate_label),
    /**
     * MARK_AS_SOLD and MAKE_AVAILABLE use labels outside the manage_listing_ string group that the
     * other actions share.
     */
    MARK_AS_SOLD(R.string.mark_as_sold),
    MAKE_AVAILABLE(R.string.make_available),
    VIEW_ANALYTICS(R.string.manage_listing_analytics_label),
    SERVICE_SUBSCRIPTION(R.string.manage_listing_subscription_label),
    CARAMEL_VIEW(R.string.manage_listing_details_label),
    CANCEL(R.string.manage_listing_cancel_label),
}
