package listings

/** How the place-an-ad flow was started for a listing (copy and move come from My Listings). */
typealias PostType = com.dranovan.classifieds.model.Listing.PostType
