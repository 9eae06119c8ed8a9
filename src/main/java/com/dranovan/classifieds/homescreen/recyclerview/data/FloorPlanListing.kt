/*
 * A Listing for floor plans that adds a community slug and passes every other field unchanged to
 * Listing; isPlaceholder defaults to false.
 */
package com.dranovan.classifieds.homescreen.recyclerview.data

import com.dranovan.classifieds.model.Vertical

class FloorPlanListing constructor(
    listingId: String?,
    title: String?,
    subtitle: String?,
    imageUrl: String?,
    price: String?,
    val communitySlug: String?,
    vertical: Vertical,
    groupType: String?,
    isPlaceholder: Boolean = false
) : Listing(
    listingId,
    title,
    subtitle,
    imageUrl,
    price,
    vertical,
    groupType,
    isPlaceholder
)
