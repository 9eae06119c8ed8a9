/*
 * Wraps the list of upgrade options offered for a listing.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class ListingUpgrades(
    val upgrades: List<ListingUpgrade>
)
