package mylistings

import menu.ListingMenuItem
import models.Listing

/** What the manage screen shows: always the listing's [options], and the action under way, if any. */
sealed class ManageListingState(val options: List<ListingMenuItem>) {
    class Initial : ManageListingState(emptyList())
    class Options(options: List<ListingMenuItem>) : ManageListingState(options)
    class Edit(options: List<ListingMenuItem>, val listing: Listing) : ManageListingState(options)
    class Loaded(options: List<ListingMenuItem>, val listing: Listing) : ManageListingState(options)
    class Renew(options: List<ListingMenuItem>, val listing: Listing) : ManageListingState(options)
    class Activate(options: List<ListingMenuItem>, val listing: Listing) : ManageListingState(options)
    class MarkSold(options: List<ListingMenuItem>, val listing: Listing) : ManageListingState(options)
    class View(options: List<ListingMenuItem>, val listing: Listing) : ManageListingState(options)
    class Details(options: List<ListingMenuItem>, val listing: Listing) : ManageListingState(options)
    class Analytics(options: List<ListingMenuItem>, val listing: Listing) : ManageListingState(options)
    class Cancel(options: List<ListingMenuItem>, val listing: Listing) : ManageListingState(options)
    /** Asks before deleting; [isRenew] when the delete ends a subscription. */
    class Confirm(options: List<ListingMenuItem>, val listing: Listing, val isRenew: Boolean) : ManageListingState(options)
    class Failed(options: List<ListingMenuItem>, val message: String?) : ManageListingState(options)
}

/** What the manage screen's user does. */
sealed interface ListingAction

/** A menu item was tapped. */
class ListingClick(val item: ListingMenuItem) : ListingAction

/** A dialog opened from the menu finished its work on the listing [listingId]. */
class ListingDialogAction(val listingId: String) : ListingAction

/** Back to the menu. */
object ListingRefresh : ListingAction
