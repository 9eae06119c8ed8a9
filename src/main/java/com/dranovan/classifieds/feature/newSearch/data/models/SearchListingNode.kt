/*
 * Holds one listing from a search result as an immutable data class. Every property has a default,
 * so an instance can be built with no arguments, and each unset field reads as zero, empty, false
 * or null.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its members, so their names
 * stay as declared. The nullable fields default to null, which tells apart a value that was never
 * given from zero or false.
 */
@Keep
data class SearchListingNode(
    val id: Long = 0L,
    val listingType: String = "",
    val title: String = "",
    val primaryImage: PrimaryImageData = PrimaryImageData(),
    val location: LocationData = LocationData(),
    val createdAt: Long = 0L,
    val displayAt: Long? = null,
    val isFavorited: Boolean = false,
    val memberIsVerified: Boolean = false,
    val favoriteCount: Int = 0,
    val isFeatured: Boolean = false,
    val isSpotlighted: Boolean = false,
    val ribbons: List<String> = emptyList(),
    val price: Long? = null,
    val mileage: Int? = null,
    val msrp: Int? = null,
    val make: String? = null,
    val model: String? = null,
    val trim: String? = null,
    val vin: String? = null,
    val sellerType: String? = null,
    val makeYear: String? = null,
    val newUsed: String? = null,
    val reducedPriceStartDate: Int? = null,
    val contact: ContactData? = null,
    val hasCarfax: Boolean? = null,
    val hasAlphaWarranty: Boolean? = null,
    val budget: BudgetData? = null,
    val rentalPriceUnitRate: String? = null,
    val priceModifier: String? = null,
    val isRental: Boolean? = null,
    val marketType: String? = null,
    val category: String? = null,
    val subCategory: String? = null,
    val media: List<MediaData>? = null
)
