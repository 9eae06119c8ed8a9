package session

import listings.GeneralListing

/** The listing a place-a-listing form was opened to edit. */
class SessionManager {
    var editingListing: GeneralListing? = null

    /** The listing being edited; null for a new ad. */
    fun currentListing(): GeneralListing? = editingListing
}
