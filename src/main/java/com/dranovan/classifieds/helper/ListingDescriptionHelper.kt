package com.dranovan.classifieds.helper

import android.content.Context
import com.dranovan.classifieds.model.Listing
import formatting.ListingFormatter

/** The heading and body that ListingDescriptionActivity shows for a listing. */
object ListingDescriptionHelper {
    @JvmStatic
    fun getHeadingText(listing: Listing): String = listing.name.orEmpty()

    @JvmStatic
    fun getDescriptionText(context: Context, listing: Listing): CharSequence =
        ListingFormatter.formatDescription(context, listing)
}
