package t9

/** Where a place-a-listing form sends its listing: the app's link to the back end. */
typealias ListingSource = binding.ListingBinding
