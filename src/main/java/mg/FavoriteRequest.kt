package mg

import com.dranovan.classifieds.model.Vertical

/** One favourite to remove: [listingId] of [vertical], under its [parentIdentifier], of [listingType] (jobs). */
data class FavoriteRequest(val vertical: Vertical, val listingId: String, val parentIdentifier: String, val listingType: String)
