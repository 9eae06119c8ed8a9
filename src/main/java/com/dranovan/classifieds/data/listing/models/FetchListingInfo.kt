/*
 * Converts one fetched listing record into a CarListing or HomeListing for the app's model layer.
 * Everything goes through toListing, which builds the photo list and branches on listingType to
 * one of two builder methods. Both builders copy plain fields, turn the price into a whole-dollar
 * US currency string, and convert epoch-second lists into Dates. They also resolve coded values by
 * searching the caller's ListingOption list for an entry whose fieldName and value both match. Any
 * vertical other than cars or homes throws instead of returning a listing.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep
import com.dranovan.classifieds.feature.newSearch.data.models.LocationData
import com.dranovan.classifieds.feature.newSearch.data.models.PrimaryImageData
import contacts.ContactMethods
import io.realm.RealmList
import com.dranovan.classifieds.model.CarListing
import listings.HomeListing
import listings.Listing
import listings.OpenHouseDate
import options.ListingOption
import com.dranovan.classifieds.model.Photo
import utils.ListingUtils
import com.dranovan.classifieds.model.Vertical
import java.math.BigDecimal
import java.math.BigInteger
import java.text.NumberFormat
import java.util.Date
import java.util.Locale

/**
 * Most fields are nullable. The builders turn null lists into empty RealmLists and leave null
 * scalars as null rather than substituting defaults. Car-only fields are simply ignored when a
 * home listing is built.
 */
@Keep
data class FetchListingInfo(
    val contact: FetchListingContact,
    val ribbons: List<String>?,
    val primaryImage: PrimaryImageData,
    val title: String,
    val listingType: String,
    val location: LocationData,
    val id: Int,
    val createdAt: Long,
    val updatedAt: Long,
    val expiresAt: Long,
    val standardFeatured: Boolean?,
    // Featured dates reported in seconds from 1970-01-01T00:00:00Z
    val featuredDates: List<Long>?,
    // Boost dates reported in seconds from 1970-01-01T00:00:00Z
    val boosts: List<Long>?,
    val basementType: List<String>?,
    val bedrooms: Int?,
    val yearBuilt: Int?,
    val heating: String?,
    val cooling: String?,
    val acreage: Int?,
    val description: String?,
    val hoaFee: Int?,
    val exteriorMaterial: List<String>?,
    val squareFeet: Int?,
    val floorCoverings: List<String>?,
    val sellerType: String?,
    val parking: List<ParkingInfo>?,
    val yard: List<String>?,
    val images: List<PrimaryImageData>?,
    val status: String?,
    val appliancesIncluded: List<String>?,
    val price: Long?,
    val openHouseDates: List<OpenHouseDateResponse>?,
    val schoolDistrict: String?,
    val agency: String?,
    val bathrooms: Int?,
    val mlsNumber: String?,
    val specialFeatures: List<String>?,
    val propertyType: String?,

    // Car specific properties
    val vin: String?,
    val newUsed: String?,
    val cylinders: String?,
    val drive: String?,
    val fuel: String?,
    val body: String?,
    val exteriorColor: String?,
    val interiorColor: String?,
    val mileage: Int?,
    val hasCarfax: Boolean?,
    val hasAlphaWarranty: Boolean?,
) {
    /**
     * Builds a car listing from this record, with the photos already filtered by toListing. Each
     * single-valued option field takes the first option whose fieldName and value both match the
     * record's raw value, and stays null when nothing matches.
     */
    private fun createCarListing(
        options: List<ListingOption>,
        responsePhotos: List<Photo>
    ): CarListing = CarListing().apply {
        setListingId(id.toString())
        title = this@FetchListingInfo.title
        description = this@FetchListingInfo.description
        vin = this@FetchListingInfo.vin
        status = this@FetchListingInfo.status
        photos = RealmList(*responsePhotos.toTypedArray())

        // The same price formatting appears again in createHomeListing, so a change here usually
        // needs to be mirrored there.
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale.US)
        var amount: Number = BigInteger.ZERO
        // A US currency format shows two fraction digits by default, so limiting it to zero gives
        // "$125,000" rather than "$125,000.00" for a price of 125000.
        currencyFormat.maximumFractionDigits = 0
        val digits = this@FetchListingInfo.price?.toString()?.replace("$", "")?.replace(",", "")
        try {
            // A missing price stays zero
            if (digits != null) amount = BigDecimal(digits)
        } catch (e: NumberFormatException) {
            // Unparsable prices are shown as zero
        }
        // When the price is null, amount keeps its BigInteger.ZERO start value, so the listing
        // shows "$0" rather than an empty string.
        displayPrice = currencyFormat.format(amount)

        newUsed = this@FetchListingInfo.newUsed
        // The record's cylinders string is compared directly with option values, so the match
        // depends on both sides using identical text.
        cylindersOption = options.firstOrNull { it.fieldName() == "cylinders" && it.value() == cylinders }
        driveOption = options.firstOrNull { it.fieldName() == "drive" && it.value() == drive }
        fuelOption = options.firstOrNull { it.fieldName() == "fuel" && it.value() == fuel }
        bodyOption = options.firstOrNull { it.fieldName() == "body" && it.value() == body }
        exteriorColor = this@FetchListingInfo.exteriorColor
        interiorColor = this@FetchListingInfo.interiorColor
        mileage = this@FetchListingInfo.mileage?.toString()
        city = location.city
        state = location.state
        zip = location.zip
        // Seller type is looked up the same way in both builders, against options whose fieldName
        // is "sellerType".
        sellerTypeOption = options.firstOrNull { it.fieldName() == "sellerType" && it.value() == sellerType }
        contactMethods = RealmList(*ContactMethods.parse(contact.contactMethod).toTypedArray())
        contactName = contact.contactName
        email = contact.email
        textNumber = ListingUtils.formatPhoneNumber(contact.textNumber, false)
        phoneNumber = ListingUtils.formatPhoneNumber(contact.phoneNumber, false)
        memberId = contact.memberId.toString()
        // Because of the `== true` comparison, a null status counts as not sold. A status of
        // "SOLD" or "sold" counts as sold.
        sold = this@FetchListingInfo.status?.equals("Sold", ignoreCase = true) == true
        primaryImageUrl = primaryImage.url
        // createdAt is a Long, but it is handed over as its decimal string. The fallback parser is
        // only consulted when parseDate returns null.
        createdDate = (ListingUtils.parseDate(createdAt.toString(), false)
            ?: ListingUtils.parseFallbackDate(createdAt.toString()))
        expirationDate = (ListingUtils.parseDate(expiresAt.toString(), false)
            ?: ListingUtils.parseFallbackDate(expiresAt.toString()))
        // epochDates multiplies each value by 1000 because Date expects milliseconds. For example,
        // 60 becomes Date(60000), one minute after the epoch.
        featuredDates = RealmList(*epochDates(this@FetchListingInfo.featuredDates))
        boostDates = RealmList(*epochDates(boosts))
        // Null ribbons produce an empty RealmList, so the field is never left null.
        ribbons = RealmList(*(this@FetchListingInfo.ribbons ?: emptyList()).toTypedArray())
    }

    // Converts epoch seconds to dates
    private fun epochDates(epochs: List<Long>?): Array<Date?> =
        if (epochs == null) emptyArray() else epochs.map { Date(it * 1000) }.toTypedArray()

    /**
     * Builds a home listing from this record and the filtered photos. It resolves more option
     * fields than the car builder, and it also converts the open-house entries.
     */
    private fun createHomeListing(
        options: List<ListingOption>,
        responsePhotos: List<Photo>
    ) = HomeListing().apply {
        setListingId(id.toString())
        phoneNumber = ListingUtils.formatPhoneNumber(contact.phoneNumber, false)
        textNumber = ListingUtils.formatPhoneNumber(contact.textNumber, false)
        description = this@FetchListingInfo.description
        contactName = contact.contactName
        memberId = contact.memberId.toString()
        email = contact.email
        // The property type is matched against options whose fieldName is "kslCategory".
        categoryOption = options.firstOrNull { it.fieldName() == "kslCategory" && it.value() == propertyType }
        sellerTypeOption = options.firstOrNull { it.fieldName() == "sellerType" && it.value() == sellerType }
        yearBuilt = this@FetchListingInfo.yearBuilt?.toString()
        squareFeet = this@FetchListingInfo.squareFeet?.toString()
        acreage = this@FetchListingInfo.acreage?.toString()
        // Bedroom and bathroom counts are Ints and are compared by their string form. For example,
        // bedrooms 3 matches an option whose value is "3".
        bedroomsOption = options.firstOrNull { it.fieldName() == "bed" && it.value() == bedrooms?.toString() }
        bathroomsOption = options.firstOrNull { it.fieldName() == "bath" && it.value() == bathrooms?.toString() }
        address1 = location.address1
        address2 = location.address2

        val currencyFormat = NumberFormat.getCurrencyInstance(Locale.US)
        var amount: Number = BigInteger.ZERO
        currencyFormat.maximumFractionDigits = 0
        val digits = price?.toString()?.replace("$", "")?.replace(",", "")
        try {
            // A missing price stays zero
            if (digits != null) amount = BigDecimal(digits)
        } catch (e: NumberFormatException) {
            // Unparsable prices are shown as zero
        }
        val dollarPrice = currencyFormat.format(amount)

        // The one formatted string is stored as both the price text and the display price, so the
        // two always agree.
        setPriceText(dollarPrice)
        setDisplayPrice(dollarPrice)
        city = location.city
        state = location.state
        zip = location.zip
        agency = this@FetchListingInfo.agency
        mlsNumber = this@FetchListingInfo.mlsNumber
        heatingOption = options.firstOrNull { it.fieldName() == "heating" && it.value() == heating }
        coolingOption = options.firstOrNull { it.fieldName() == "cooling" && it.value() == cooling }
        schoolDistrictOption = options.firstOrNull { it.fieldName() == "schoolDistrict" && it.value() == schoolDistrict }
        // Multi-valued fields keep every option of the given fieldName whose value appears in the
        // record's list. The options keep their own order, and duplicates in the record do not
        // produce duplicate options. Record values with no matching option are dropped, and a null
        // list yields an empty RealmList.
        basementTypeOptions = RealmList(*options.filter { it.fieldName() == "basementType" && basementType?.contains(it.value()) == true }
            .toTypedArray())
        yardOptions = RealmList(*options.filter { it.fieldName() == "yard" && yard?.contains(it.value()) == true }
            .toTypedArray())
        applianceOptions = RealmList(*options.filter {
            it.fieldName() == "includedAppliance" && appliancesIncluded?.contains(
                it.value()
            ) == true
        }.toTypedArray())
        floorCoveringOptions = RealmList(*options.filter {
            it.fieldName() == "floorCovering" && floorCoverings?.contains(
                it.value()
            ) == true
        }.toTypedArray())
        exteriorMaterialOptions = RealmList(*options.filter {
            it.fieldName() == "exteriorMaterial" && exteriorMaterial?.contains(
                it.value()
            ) == true
        }.toTypedArray())
        specialFeatureOptions = RealmList(*options.filter {
            it.fieldName() == "specialFeature" && specialFeatures?.contains(
                it.value()
            ) == true
        }.toTypedArray())
        status = this@FetchListingInfo.status
        sold = this@FetchListingInfo.status?.equals("Sold", ignoreCase = true) == true

        // The map keeps one element per parsed response entry. An entry whose start or end fails
        // to parse is dropped.
        val houseDates =
            (openHouseDates ?: emptyList()).mapNotNull { oh: OpenHouseDateResponse ->
                val from = try {
                    // The date and the start time are joined with a space before parsing. Any
                    // exception is printed and turns the start into null.
                    OpenHouseDate.DATE_FORMAT.parse(oh.date + " " + oh.from)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                // The end time is only parsed once the start time is known
                val to = from?.let {
                    try {
                        // The end time is built from the same date as the start, so an open house
                        // cannot span two days here.
                        OpenHouseDate.DATE_FORMAT.parse(oh.date + " " + oh.to)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }

                // An entry survives only when both times parsed. Otherwise mapNotNull removes it,
                // which means openHouses can be shorter than openHouseDates.
                if (from != null && to != null) {
                    OpenHouseDate().also {
                        it.start = from
                        it.end = to
                    }
                } else {
                    null
                }
            }
        openHouses = RealmList(*houseDates.toTypedArray())
        // Photos arrive already stripped of empty URLs. The primary image URL is copied as-is and
        // is not taken from this list.
        photos = RealmList(*responsePhotos.toTypedArray())
        primaryImageUrl = primaryImage.url
        contactMethods = RealmList(*ContactMethods.parse(contact.contactMethod).toTypedArray())
        createdDate = (ListingUtils.parseDate(createdAt.toString(), false)
            ?: ListingUtils.parseFallbackDate(createdAt.toString()))
        expirationDate = (ListingUtils.parseDate(expiresAt.toString(), false)
            ?: ListingUtils.parseFallbackDate(expiresAt.toString()))
        // Featured and boost dates are converted exactly as in the car builder, from seconds to
        // milliseconds.
        featuredDates = RealmList(*epochDates(this@FetchListingInfo.featuredDates))
        boostDates = RealmList(*epochDates(boosts))
        ribbons = RealmList(*(this@FetchListingInfo.ribbons ?: emptyList()).toTypedArray())
    }

    /**
     * The entry point for conversion. It throws for any vertical other than Cars or Homes, so
     * callers must handle that exception.
     */
    @Throws(Exception::class)
    fun toListing(
        options: List<ListingOption>
    ): Listing {
        // The photo list is built once here and passed to whichever builder runs.
        val photos = ArrayList<Photo>()

        images?.forEach {
            // Images whose URL is empty are skipped. A null images list leaves the photo list
            // empty.
            if (it.url.isNotEmpty()) {
                photos.add(Photo().apply { url = it.url })
            }
        }

        // The listing type string decides which builder runs. Anything that Vertical.fromString
        // maps to a value other than Cars or Homes reaches the else branch and throws.
        return when (val vertical = Vertical.fromString(listingType)) {
            Vertical.Cars -> createCarListing(options, photos)
            Vertical.Homes -> createHomeListing(options, photos)
            else -> throw Exception("Need to add FetchListingInfo.toListing() support for: $vertical vertical")
        }
    }
}
