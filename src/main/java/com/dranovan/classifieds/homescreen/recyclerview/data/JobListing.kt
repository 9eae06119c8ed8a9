/*
 * A Listing for jobs that adds company, city, state and time on site. Company also fills the
 * parent subtitle, the image URL is empty and the price is null.
 */
package com.dranovan.classifieds.homescreen.recyclerview.data

import com.dranovan.classifieds.model.Vertical

class JobListing constructor(
    listingId: String?,
    title: String?,
    val company: String?,
    val city: String?,
    val state: String?,
    val timeOnSite: String?,
    vertical: Vertical,
    groupType: String?,
    isPlaceholder: Boolean = false
) : Listing(
    listingId,
    title,
    company,
    "",
    null,
    vertical,
    groupType,
    isPlaceholder
)
