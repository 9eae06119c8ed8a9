package mf

import Kf.SelectionOption
import listings.ContactMethod

/** A homes listing loaded into the homes form for editing. */
data class PListing(
    val listingId: String? = null,
    val streetNumber: String? = null,
    val streetName: String? = null,
    val address: String? = null,
    val city: String? = null,
    val listType: String? = null,
    val zipCode: String? = null,
    val category: SelectionOption? = null,
    val yearBuilt: String? = null,
    val bedrooms: SelectionOption? = null,
    val bathrooms: SelectionOption? = null,
    val askingPrice: String? = null,
    val squareFeet: String? = null,
    val heating: SelectionOption? = null,
    val cooling: SelectionOption? = null,
    val amenities: List<SelectionOption>? = null,
    val garage: List<SelectionOption>? = null,
    val description: String? = null,
    val basement: List<SelectionOption>? = null,
    val area: List<SelectionOption>? = null,
    val floorCovering: List<SelectionOption>? = null,
    val exteriorMaterial: List<SelectionOption>? = null,
    val schoolDistrict: SelectionOption? = null,
    val highlights: List<String>? = null,
    val specialFeature: List<SelectionOption>? = null,
    val sellerType: SelectionOption? = null,
    val sellerContact: String? = null,
    val sellerCompanyName: String? = null,
    val virtualTourUrl: String? = null,
    val photos: List<String>? = null,
    val contactMethods: List<ContactMethod>? = null,
    val sellerName: String? = null,
    val sellerEmail: String? = null,
    val sellerPhone: String? = null,
    val sellerTextNumber: String? = null
)
