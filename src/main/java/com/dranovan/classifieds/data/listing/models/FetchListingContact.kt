/*
 * Carries a listing member's contact name, allowed contact methods, email, phone and text numbers.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class FetchListingContact(
    val memberId: Int,
    val contactName: String,
    val contactMethod: List<String>,
    val email: String,
    val phoneNumber: String,
    val textNumber: String
)
