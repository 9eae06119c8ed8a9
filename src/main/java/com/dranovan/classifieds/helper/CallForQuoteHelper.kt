package com.dranovan.classifieds.helper

import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical

/** The "call for quote" price modifier of general listings: no price, the seller quotes one. */
object CallForQuoteHelper {
    const val KEY = "callForQuote"
    private const val TYPE = "priceModifier"

    @JvmStatic
    fun isPriceModifierCallForQuote(key: String?): Boolean = KEY.equals(key?.trim(), ignoreCase = true)

    @JvmStatic
    fun isPriceModifierCallForQuote(listing: Listing?): Boolean =
        listing is GeneralListing && isPriceModifierCallForQuote(listing.priceModifier?.key)

    /** The modifier as an option of its own (the stored options need not hold it). */
    @JvmStatic
    fun createOption(): BaseOption = BaseOption().apply {
        id = String.format("%s_%s_%s", Vertical.General.toString(), TYPE, KEY)
        listingType = Vertical.General.toString()
        type = TYPE
        key = KEY
        name = "Call for Quote"
        displayName = "Price Modifier"
        isActive = true
        setIsChild(false)
    }
}
