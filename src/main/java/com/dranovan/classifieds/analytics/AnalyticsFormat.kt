/*
 * Turns listings, search refinements, saved searches and the signed-in member into the lowercase,
 * pipe-delimited strings that analytics events carry. Most builders read model fields, map raw
 * refine values to display names through BaseOption lookups, sort wherever order could otherwise
 * vary, and hand the pieces to pipesConcatForFormat or pipeSeparate. The first skips nulls and, by
 * default, scrubs each part with formatNameRemoveSpecialChars; the second keeps nulls as the text
 * "null". Member-based identifiers read the current user from AppData on every call, so they
 * reflect whoever is signed in when the event is built. The object keeps no mutable state of its
 * own, but sortStringsPipeSeparate and cleanBundle change the objects passed to them.
 */
package com.dranovan.classifieds.analytics

import android.os.Bundle
import android.text.TextUtils

import com.dranovan.classifieds.helper.CallForQuoteHelper
import com.dranovan.classifieds.model.Amenity
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.ServiceListing
import com.dranovan.classifieds.model.SubOption
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Stateless singleton. Each function builds its result only from its arguments, the current user
 * in AppData and the BaseOption and ListingTypeMeta lookups, so calls can come in any order.
 */
object AnalyticsFormat {
    /**
     * Price value reported for call-for-quote listings. It is returned as this string by
     * formatListingPriceAsString and converted to the number -1 by formatListingPrice.
     */
    private const val CALL_FOR_QUOTE_PRICE_DIMENSION = "-1"

    /**
     * A null date gives null. Otherwise the pattern gives a zero-padded year-month-day string in
     * the device's default time zone, unlike getDate, which uses UTC.
     */
    fun formatUserRegDate(date: Date?): String? {
        if (date == null) return null
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        return formatter.format(date)
    }

    /**
     * Placeholder used in saved-search actions when the vertical does not support remote saved
     * searches or alerts.
     */
    const val NOT_SPECIFIED = "not specified"

    /**
     * The caller's list is sorted in place before joining, so the caller sees the new order
     * afterwards. Sorting is case-sensitive and happens before the lowercase cleanup, so "Van"
     * sorts ahead of "suv".
     */
    @JvmStatic
    fun sortStringsPipeSeparate(strings: List<String>?): String? {
        if(strings == null) return null
        Collections.sort(strings)
        return pipesConcatForFormat(*strings.toTypedArray())
    }

    /**
     * Only car listings that have a title type produce a value, which is the cleaned title type
     * name. Every other listing type, and null, gives null.
     */
    fun formatListingTitleType(listing: Listing?): String? {
        if (listing is CarListing) {
            return if (listing.titleType != null) formatNameRemoveSpecialChars(listing.titleType.name)
                else null
        }
        return null
    }

    /**
     * Same shape as formatListingTitleType, but for the car's trim name.
     */
    fun formatListingTrim(listing: Listing?): String? {
        if (listing is CarListing) {
            return if (listing.trim != null) formatNameRemoveSpecialChars(listing.trim.name)
                    else null
        }
        return null
    }

    /**
     * City, state and zip are joined with pipes. Null parts are left out without leaving an empty
     * slot, so a listing with no state gives "city|zip".
     */
    fun formatListingLocation(listing: Listing?): String? {
        if (listing == null) return  null
        return pipesConcatForFormat(listing.city, listing.state, listing.zip)
    }

    /**
     * Returns a value only when the listing is in the Jobs vertical, is a JobListing and has a
     * closing date. Any other case falls through to null.
     */
    fun formatListingClosingDate(listing: Listing?): String? {
        if (listing != null) {
            if (listing.vertical === Vertical.Jobs) {
                if (listing is JobListing) {
                    val listingAsJob = listing
                    val closingDate = listingAsJob.closingDate
                    if (closingDate != null) {
                        // The date is split into the full month name, the day without zero padding
                        // and the four-digit year, all in the default locale. pipesConcatForFormat
                        // then lowercases them and joins them with pipes.
                        return pipesConcatForFormat(
                            SimpleDateFormat("MMMM").format(closingDate),
                            SimpleDateFormat("d").format(closingDate),
                            SimpleDateFormat("yyyy").format(closingDate)
                        )
                    }
                }
            }
        }
        return null
    }

    /**
     * Reads one value for a refine key. A multi-value option yields only its first entry, and
     * yields null when the list is empty. A single-value option yields its single value. The
     * result is cleaned, so a missing value stays null.
     */
    fun valueFromRefineOptions(refineOptions: RefineOptions?, name: String?): String? {
        var value: String? = null
        if (refineOptions != null) {
            val refineOption = refineOptions.getValueWithKey(name)
            if (refineOption != null) {
                if (refineOption.isMultiple && refineOption.multipleValues.size > 0) {
                    value = refineOption.multipleValues[0]
                } else if (!refineOption.isMultiple) {
                    value = refineOption.singleValue
                }
            }
        }
        return formatNameRemoveSpecialChars(value)
    }

    /**
     * Convenience overload that uses the refine key name as the BaseOption lookup key as well.
     */
    @JvmOverloads
    fun baseOptionValuesFromRefineOptions(
            vertical: Vertical, options: RefineOptions?, name: String,
            isFormatActionString: Boolean = true
    ): String? = baseOptionValuesFromRefineOptions(vertical, options, name, name, isFormatActionString)

    /**
     * Collects the values of one refine option, maps each through BaseOption.queryOptionWithKey to
     * its display name, sorts them and joins them with pipes. A value with no matching BaseOption
     * is reported as is.
     */
    fun baseOptionValuesFromRefineOptions(
            vertical: Vertical, options: RefineOptions?, name: String?,
            baseOptionKey: String, isFormatActionString: Boolean
    ): String? {
        // Stays null when the refine option is absent, which makes the method return null. A
        // present option with no usable values gives an empty string instead.
        var values: MutableList<String>? = null
        val refineOption = options?.getValueWithKey(name)
        refineOption?.let {
            values = mutableListOf()
            var valueList: MutableList<String> = mutableListOf()
            // Multiple values take precedence. The select values are used only when there is
            // exactly one; two or more select values give an empty result.
            if (it.multipleValues != null) {
                valueList = it.multipleValues
            } else if (it.selectValues != null && it.selectValues.size == 1) {
                valueList.add(it.selectValues[0].name)
            }
            valueList.forEach { value ->
                val optionKey = if (vertical == Vertical.Cars) {
                    when (baseOptionKey) {
                        "minMileage" -> "minMileage"
                        "maxMileage" -> "maxMileage"
                        else -> baseOptionKey
                    }
                } else {
                    baseOptionKey
                }
                // The key chosen above and the raw value identify the BaseOption whose name is
                // reported.
                val baseOption = BaseOption.queryOptionWithKey(vertical, optionKey, value)
                if (baseOption != null) {
                    values!!.add(baseOption.name)
                } else {
                    values!!.add(value)
                }
            }
        }
        if (values == null) return null
        // Names are sorted before formatting, so sorting is case-sensitive. For example, ["van",
        // "SUV"] sorts to ["SUV", "van"] and reports "suv|van" when formatting is on.
        values?.sort()
        return pipesConcatForFormat(isFormatActionString, *values!!.toTypedArray())
    }

    /**
     * The option names are sorted, cleaned and joined. A null list gives null and an empty list
     * gives an empty string.
     */
    fun sortPipesFromBaseOptions(baseOptions: List<BaseOption>?): String? {
        if (baseOptions == null) return null
        var values: MutableList<String>? = null
        baseOptions?.let {
            values = mutableListOf()
            baseOptions.forEach { option ->
                values?.add(option.name)
            }
        }
        values?.sort()
        return pipesConcatForFormat(*values!!.toTypedArray())
    }

    /**
     * Returns the cleaned values of a multi-value refine option. It returns null when the option
     * is missing or has no multiple-values list.
     */
    fun valuesFromRefineOptions(options: RefineOptions?, name: String?): ArrayList<String?>? {
        var values: ArrayList<String?>? = null
        val refineOption = options?.getValueWithKey(name)
        refineOption?.let {
            if (it.multipleValues != null) {
                values = arrayListOf<String?>()
                it.multipleValues?.forEach { value ->
                    values?.add(formatNameRemoveSpecialChars(value))
                }
            } else {
                // This return leaves valuesFromRefineOptions itself, not just the let block.
                return null
            }
        }
        return values
    }

    /**
     * Builds one parking segment, led by its description. Selected space counts follow it, for
     * example "attached garage|2|3". An option with no counts lists 1 through 6. An absent option
     * gives "", which the caller uses to decide whether to add a separator.
     */
    private fun getParkingValue(description: String, curValue: FormItemValue?): String {
        return when {
            curValue != null && curValue.multipleValues != null -> {
                val sb = StringBuilder(description)
                curValue.multipleValues?.forEach {
                    sb.append("|$it")
                }
                sb.toString()
            }
            curValue != null -> "$description|1|2|3|4|5|6"
            else -> ""
        }
    }

    /**
     * Sorts the parking types by name and writes each cleaned name. Attached garage, detached
     * garage and carport are also followed by a space count. For example, Carport with a
     * sub-option named "2" plus Driveway gives "carport|2|driveway". A null list gives null.
     */
    fun parkingFromBaseOptions(baseOptions: List<BaseOption>?, curAllSubOptions: List<SubOption>?): String? {
        if (baseOptions != null) {
            val sortedParkingTypes = baseOptions.sortedWith(Comparator<BaseOption> { bo1, bo2 ->
                bo1.name.compareTo(bo2.name)
            })
            val parkingValues = StringBuilder(30)
            sortedParkingTypes.forEach { baseOption ->
                val subOption = curAllSubOptions?.firstOrNull {
                    it.baseOption?.name != null && it.baseOption?.name == baseOption.name
                }
                // A garage or carport with no matching sub-option is reported as one space.
                val curSpacesValuePair: String = if (subOption != null) subOption.name else "1"

                // A pipe is added only after the first entry, so the string never starts with a
                // separator.
                if (parkingValues.isNotEmpty()) parkingValues.append("|")
                parkingValues.append(formatNameRemoveSpecialChars(baseOption.name))

                if (baseOption.key == "parkingAttachedGarage" ||
                        baseOption.key == "parkingDetachedGarage" ||
                        baseOption.key == "parkingCarport") {
                    parkingValues.append("|").append(curSpacesValuePair)
                }
            }
            return parkingValues.toString()
        }
        return null
    }

    /**
     * Builds the parking string from refine options in a fixed order: attached garage, carport,
     * detached garage, driveway, none, other, street. For example, an attached-garage option with
     * no counts plus street gives "attached garage|1|2|3|4|5|6|street". Null options, or options
     * with none of these keys, give "".
     */
    fun parkingValuesFromRefineOptions(options: RefineOptions?): String {
        var parkingVal = ""
        val attached = options?.getValueWithKey("parkingAttachedGarage")
        val detached = options?.getValueWithKey("parkingDetachedGarage")
        val carport = options?.getValueWithKey("parkingCarport")
        val driveway = options?.getValueWithKey("parkingDriveway")
        val none = options?.getValueWithKey("parkingNone")
        val street = options?.getValueWithKey("parkingStreet")
        val other = options?.getValueWithKey("parkingOther")

        if (options != null) {
            val parkingAttachedValue = getParkingValue("attached garage", attached)
            val parkingCarportValue = getParkingValue("carport", carport)
            // A separator is added only when both neighbouring segments are non-empty, so a
            // missing segment leaves no double or leading pipe.
            val sep1 = when {
                parkingAttachedValue.isNotEmpty() && parkingCarportValue.isNotEmpty() -> "|"
                else -> ""
            }
            parkingVal += parkingAttachedValue + sep1 + parkingCarportValue

            val parkingDetachedValue = getParkingValue("detached garage", detached)
            val sep2 = when {
                parkingVal.isNotEmpty() && parkingDetachedValue.isNotEmpty() -> "|"
                else -> ""
            }
            parkingVal += sep2 + parkingDetachedValue

            // These four keys carry no counts. Each one present adds its fixed word, with a pipe
            // only if something came before it.
            driveway?.let {
                parkingVal += if (parkingVal.isNotEmpty()) "|driveway" else  "driveway"
            }
            none?.let {
                parkingVal += if (parkingVal.isNotEmpty()) "|none" else  "none"
            }
            other?.let {
                parkingVal += if (parkingVal.isNotEmpty()) "|other" else  "other"
            }
            street?.let {
                parkingVal += if (parkingVal.isNotEmpty()) "|street" else  "street"
            }
        }
        return parkingVal
    }

    /**
     * Reports square-footage choices sorted by number. Each value is mapped to its BaseOption
     * name, and values without a match are dropped. Each name is cleaned and parsed as an integer,
     * so "2,000" and "1,500" become "1500|2000". The result is joined without further formatting.
     */
    fun squareFootValuesFromRefineOptions(
        vertical: Vertical?, options: RefineOptions?, name: String?
    ): String? {
        var baseOptions: MutableList<String>? = null
        val refineOption = options?.getValueWithKey(name)
        refineOption?.let {
            // A refine option with no multiple-values list ends the whole method with null.
            if (it.multipleValues == null) return null
            baseOptions = mutableListOf()
            it.multipleValues?.forEach { value ->
                val baseOption = BaseOption.queryOptionWithKey(vertical, name, value)
                if (baseOption != null) {
                    (baseOptions)!!.add(baseOption.name)
                }
            }
        }
        baseOptions?.let {
            val sqftValues = ArrayList<Int>()
            baseOptions!!.forEach {
                try {
                    // Cleanup removes commas and other symbols before parsing. A name that still
                    // does not parse as an integer is dropped silently.
                    sqftValues.add(formatNameRemoveSpecialChars(it)!!.toInt())
                } catch (e: Exception) {
                }
            }

            sqftValues.sort()
            // The list is refilled with the sorted numbers as strings, so the output holds the
            // cleaned digits rather than the original names.
            baseOptions!!.clear()
            sqftValues.forEach {
                baseOptions!!.add("$it")
            }
        }
        if (baseOptions == null) return null
        return pipesConcatForFormat(false, *baseOptions!!.toTypedArray())
    }

    /**
     * Like squareFootValuesFromRefineOptions, but the BaseOption names are kept as they are and
     * ordered by their numeric value, so "9" comes before "10". The joined result is not cleaned.
     */
    fun sortNumberValuesFromRefineOptions(
        vertical: Vertical?, options: RefineOptions?, name: String?
    ): String? {
        var baseOptions: MutableList<String>? = null
        val refineOption = options?.getValueWithKey(name)
        refineOption?.let {
            if (it.multipleValues == null) return null
            baseOptions = arrayListOf()
            it.multipleValues?.forEach { value ->
                val baseOption = BaseOption.queryOptionWithKey(vertical, name, value)
                if (baseOption != null) {
                    (baseOptions)!!.add(baseOption.name)
                }
            }
        }
        baseOptions?.let {
            // Compares by value as doubles rather than as text, which would put "10" before "9".
            Collections.sort(baseOptions, object : Comparator<String> {
                override fun compare(o1: String?, o2: String?): Int {
                    return o1!!.toDouble().compareTo(o2!!.toDouble())
                }
            })
        }
        if (baseOptions == null) return null
        return pipesConcatForFormat(false, *baseOptions!!.toTypedArray())
    }

    /**
     * A null date gives null; otherwise the date is written as an ISO-8601 timestamp.
     */
    fun getDate(date: Date?): String? {
        return date?.let {
            // The quoted 'Z' is literal text. The time is written in UTC.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            simpleDateFormat.format(it)
        }
    }

    @JvmStatic
    fun getPosterListingIdString(listing: Listing): String {
        val sb = StringBuilder()
        if (listing is RentalHomeListing) {
            val memberId = AppData.getCurrentUser().memberId
            val propertyId = (listing as RentalHomeListing?)!!.propertyId ?: ""
            sb.append(memberId)
                    .append("|")
                    .append(propertyId)
                    .append("|")
        }

        val memberId = listing.memberId ?: ""
        val listingId = listing.id ?: ""

        return sb
                .append(memberId)
                .append("|")
                .append(listingId)
                .toString()
    }

    @JvmStatic
    fun getMemberPosterListingIdString(listing: Listing?): String {
        val sb = StringBuilder()

        if(AppData.getCurrentUser().isLoggedIn) {
            val memberId = AppData.getCurrentUser().memberId
            sb.append(memberId)
        }

        var memberId = "" // Don't include a memberId if there isn't one
        if(listing?.memberId != null) {
            memberId = listing.memberId ?: ""
        }

        val listingId = listing?.id ?: ""

        return sb
                .append("|")
                .append(memberId)
                .append("|")
                .append(listingId)
                .toString()
    }

    @JvmStatic
    fun getCurrentMemberListingIdString(listing: Listing?): String? {
        if (listing == null) return null
        val sb = StringBuilder()

        if(AppData.getCurrentUser().isLoggedIn) {
            val memberId = AppData.getCurrentUser().memberId
            sb.append(memberId)
        }

        val listingId = listing.id ?: ""

        return sb
                .append("|")
                .append(listingId)
                .toString()
    }

    @JvmStatic
    fun getMemberIdStringOrDefault(defaultVal: String): String {
        return memberIdString.ifEmpty { defaultVal }
    }

    @JvmStatic
    fun getMemberIdString(): String = memberIdString

    /**
     * The current user's member id, or "" when nobody is signed in. It is read fresh on every
     * access.
     */
    val memberIdString: String
        /**
         * The getter is renamed on the JVM because its default name, getMemberIdString(), would
         * clash with the function above, which has the same signature.
         */
        @JvmName("memberIdStringValue") get() {
            val sb = StringBuilder()
            if(AppData.getCurrentUser().isLoggedIn) {
                val memberId = AppData.getCurrentUser().memberId
                sb.append(memberId)
            }
            return sb.toString()
        }

    /**
     * Passes the home listing's address fields to pipeSeparateListingAddress.
     */
    fun pipeSeparateHomeListingAddress(homeListing: HomeListing): String {
        return pipeSeparateListingAddress(
            homeListing.address1, homeListing.address2, homeListing.city,
            homeListing.state, homeListing.zip)
    }

    /**
     * Always gives four fields and three pipes: street, city, state and zip. Null fields stay as
     * empty slots, so all-null input gives "|||". Each present part is cleaned.
     */
    fun pipeSeparateListingAddress(
        address1: String?, address2: String?, city: String?,
        state: String?, zip: String?)
    : String {
        val home = StringBuilder(30)
        if (address1 != null) {
            home.append(formatNameRemoveSpecialChars(address1))
        }
        if (address2 != null && address2.isNotEmpty()) {
            // The leading space survives cleanup because spaces are allowed characters.
            home.append(
                formatNameRemoveSpecialChars(
                    " $address2"
                )
            ) // Separate address2 by space.
        }

        home.append("|")
        if (city != null) {
            home.append(formatNameRemoveSpecialChars(city))
        }

        home.append("|")
        if (state != null) {
            home.append(formatNameRemoveSpecialChars(state))
        }

        home.append("|")
        if (zip != null) {
            home.append(formatNameRemoveSpecialChars(zip))
        }

        return home.toString()
    }

    /**
     * Builds a title per listing type. Car listings give "year|make|model|trim" with empty slots
     * for missing parts. Homes give their pipe-separated address. Rental titles are returned as
     * stored, without cleanup. Listing types not handled here give "", and a null listing gives
     * null.
     */
    fun formatListingTitle(listing: Listing?): String? {
        val title = StringBuilder(30)
        if (listing == null) return null
        if (listing is GeneralListing) {
            title.append(formatNameRemoveSpecialChars(listing.title))
        } else if (listing is HomeListing) {
            return pipeSeparateHomeListingAddress(listing)
        } else if (listing is RentalHomeListing) {
            return listing.title
        } else if (listing is CommunityListing) {
            return formatNameRemoveSpecialChars(listing.name)
        } else if (listing is JobListing) {
            if (listing.jobTitle != null) {
                title.append(formatNameRemoveSpecialChars(listing.jobTitle))
            }
        } else if (listing is CarListing) {
            if (listing.year != null) {
                title.append(listing.year)
            }

            title.append("|")
            if (listing.make != null) {
                title.append(formatNameRemoveSpecialChars(listing.make.name))
            }

            title.append("|")
            if (listing.model != null) {
                title.append(formatNameRemoveSpecialChars(listing.model.model))
            }

            title.append("|")
            if (listing.trim != null) {
                title.append(formatNameRemoveSpecialChars(listing.trim.name))
            }
        } else if (listing is ServiceListing) {
            if (listing.name != null) {
                title.append(formatNameRemoveSpecialChars(listing.name))
            }
        }

        return title.toString()
    }

    /**
     * Call-for-quote listings report "-1"; all others report their price string, or null for a
     * null listing.
     */
    @JvmStatic
    fun formatListingPriceAsString(listing: Listing?): String? {
        return if (CallForQuoteHelper.isPriceModifierCallForQuote(listing)) CALL_FOR_QUOTE_PRICE_DIMENSION else listing?.getPrice(false)
    }

    /**
     * Truncates toward zero, so a parsed price of 1234.56 is reported as 1234.
     */
    @JvmStatic
    fun formatListingPriceAsLong(listing: Listing?): Long {
        return formatListingPrice(listing).toLong()
    }

    /**
     * Call-for-quote listings give -1. Otherwise the price string is parsed with the default
     * locale's currency format. A price of "$1,234" in a US locale gives 1234. A null price, or
     * text that does not match the currency pattern, is caught and reported as 0.
     */
    private fun formatListingPrice(listing: Listing?): Number {
        if (CallForQuoteHelper.isPriceModifierCallForQuote(listing)) return CALL_FOR_QUOTE_PRICE_DIMENSION.toInt()
        val price = listing?.getPrice(false)
        val format: NumberFormat = NumberFormat.getCurrencyInstance()
        var number: Number
        try {
            number = format.parse(price!!)!!
        } catch (pe: Exception) {
            number = 0
        }
        return number
    }

    /**
     * Each amenity becomes its key, followed by its value after a space when the value is
     * non-empty. Entries are joined with pipes in list order, without cleanup. A null list gives
     * null.
     */
    fun formatAmenities(amenities: List<Amenity>?): String? {
        if (amenities == null) return null
        val amenityList: MutableList<String?> = ArrayList<String?>(amenities.size)
        for (amenity in amenities) {
            // The amenity's value, when it has one, follows its key after a space.
            var amenityString = amenity.key
            val amenityValue = amenity.value
            if (!TextUtils.isEmpty(amenityValue)) {
                amenityString += " $amenityValue"
            }
            amenityList.add(amenityString)
        }
        return amenityList.joinToString("|")
    }

    /**
     * Returns paidBy of the first utility whose name exactly equals the given name, which is a
     * case-sensitive match. It returns null when there is no match or no utilities list.
     */
    fun formatForUtility(listing: RentalHomeListing, utility: String): String? {
        val utilities = listing.utilities
        if (utilities != null) {
            for (option in utilities) {
                val utilityName = option.name
                if (utilityName == utility) {
                    return option.paidBy
                }
            }
        }
        return null
    }

    /**
     * Starts from the main category name. Homes and rentals use their property type name instead.
     * Communities use their property type names joined by commas. Cars always give null. The
     * chosen value is cleaned before it is returned.
     */
    fun getCategory(listing: Listing?): String? {
        if(listing == null) return null
        var category = listing.mainCategoryName
        if (listing is CarListing) {
            return null
        } else if (listing is HomeListing) {
            val propertyType = listing.propertyType
            if (propertyType != null) {
                category = propertyType.name
            }
        } else if (listing is RentalHomeListing) {
            val propertyType = listing.propertyType
            if (propertyType != null) {
                category = propertyType.name
            }
        } else if (listing is CommunityListing) {
            val propertyTypes = listing.propertyTypes
            if (propertyTypes != null && propertyTypes.size > 0) {
                val propertyTypeLabels = ArrayList<String?>()
                for (propertyTypeItem in propertyTypes) {
                    propertyTypeLabels.add(
                        formatNameRemoveSpecialChars(
                            propertyTypeItem.getName()
                        )
                    )
                }
                category = TextUtils.join(",", propertyTypeLabels)
            }
        }
        return formatNameRemoveSpecialChars(category)
    }

    @JvmStatic
    fun getCategorySubcategoryOrMakeModel(listing: Listing?): String? {
        if(listing == null) return null
        var category = listing.mainCategoryName
        var subcategory = listing.subCategoryName

        if (listing is CarListing) {
            val make = listing.make
            val model = listing.model
            if (make != null) {
                category = make.name
            }

            if (model != null) {
                subcategory = model.model
            }
        } else if (listing is HomeListing) {
            val propertyType = listing.propertyType
            if (propertyType != null) {
                category = propertyType.name
            }
        } else if (listing is RentalHomeListing) {
            val propertyType = listing.propertyType
            if (propertyType != null) {
                category = propertyType.name
            }
        } else if (listing is CommunityListing) {
            val propertyTypes = listing.propertyTypes
            if (propertyTypes != null && propertyTypes.size > 0) {
                val propertyTypeLabels = ArrayList<String?>()
                for (propertyTypeItem in propertyTypes) {
                    propertyTypeLabels.add(formatNameRemoveSpecialChars(propertyTypeItem.name))
                }
                category = TextUtils.join(",", propertyTypeLabels)
            }
        }
        val categorySubCategory = StringBuilder()
        if (category != null) {
            categorySubCategory.append(formatNameRemoveSpecialChars(category)).append("|")
        }
        if (subcategory != null) {
            categorySubCategory.append(formatNameRemoveSpecialChars(subcategory))
        }

        return categorySubCategory.toString()
    }

    @JvmStatic
    fun getMakeModelTrimYearMileageVin(carListing: CarListing): String {
        val make = carListing.make
        val model = carListing.model
        val trim = carListing.trim

        val makeModelTrimYearMileageVin = StringBuilder(30)
        if (make != null) {
            makeModelTrimYearMileageVin.append(formatNameRemoveSpecialChars(make.name))
        }

        makeModelTrimYearMileageVin.append("|")
        if (model != null) {
            val modelString = model.model
            makeModelTrimYearMileageVin.append(formatNameRemoveSpecialChars(modelString))
        }

        makeModelTrimYearMileageVin.append("|")
        if (trim != null) {
            val trimString = trim.name
            makeModelTrimYearMileageVin.append(formatNameRemoveSpecialChars(trimString))
        }

        return makeModelTrimYearMileageVin.append("|")
                .append(carListing.year)
                .append("|")
                .append(carListing.miles)
                .append("|")
                .append(formatNameRemoveSpecialChars(carListing.vin))
                .toString()
    }

    @JvmStatic
    fun getDefaultActionForVertical(vertical: Vertical?, listing: Listing?): String {
        var s = getVerticalName(vertical)
        if (listing != null && listing.vertical == Vertical.General) {
            s += "|" + formatLowerCase(listing.adJobTypeName)
        }
        return s
    }

    @JvmStatic
    fun getVerticalName(vertical: Vertical?): String {
        // Communities and rental homes share the "homes" name. A null or unlisted vertical gives
        // "".
        return when (vertical) {
            Vertical.General -> "general classifieds"
            Vertical.Homes -> "homes"
            Vertical.Cars -> "cars"
            Vertical.Jobs -> "jobs"
            Vertical.Services -> "services"
            Vertical.Communities -> "homes"
            Vertical.RentalHomes -> "homes"
            else -> {
                ""
            }
        }
    }

    @JvmStatic
    fun getVerticalNameForEvent(vertical: Vertical?): String {
        val verticalName = getVerticalName(vertical)
        // Event names separate communities and rentals from homes, which getVerticalName groups
        // together.
        return if(vertical === Vertical.Communities) {
            "new communities"
        } else if(vertical == Vertical.RentalHomes) {
            "for rent"
        } else {
            verticalName
        }
    }

    @JvmStatic
    fun getVerticalCategory(listing: Listing?): String? {
        if(listing == null) return null

        // Cars get no trailing pipe because getCategory always returns null for them, so a car
        // gives just "cars". A Jobs listing in "Sales & Marketing" gives "jobs|sales and
        // marketing".
        val verticalCategory = StringBuilder(getVerticalName(listing.vertical)
                + if (listing.vertical !== Vertical.Cars) "|" else ""
        )

        val category = getCategory(listing)
        if (category != null) {
            verticalCategory.append(formatNameRemoveSpecialChars(category))
        }
        return verticalCategory.toString()
    }

    /**
     * Maps a sort key to its analytics label. Several keys share a label, such as "score desc" and
     * "relevance_descending", which both give "best match". Unknown keys and null give null.
     */
    fun getSort(sortKey: String?): String? {
        if(sortKey == null) return null
        when (sortKey) {
            "mileage desc" -> return "highest to lowest mileage"
            "buildYear asc" -> return "year built oldest to newest"
            "price desc" -> return "price high to low"
            "distance" -> return "distance"
            "makeYear desc" -> return "newest to oldest model year"
            "mileage asc" -> return "lowest to highest mileage"
            "displayTime desc" -> return "newest to oldest"
            "displayTime asc" -> return "oldest to newest"
            "makeYear asc" -> return "oldest to newest model year"
            "score desc" -> return "best match"
            "price asc" -> return "price low to high"
            "name" -> return "name a-z"
            "buildYear desc" -> return "year built newest to oldest"
            "relevance_descending" -> return "best match"
            "rating_descending" -> return "highest rated"
            "most-rated_descending" -> return "most rated"
            "name_descending" -> return "name z-a"

            "PRICE_LOW_HIGH" -> return "price low to high"
            "PRICE_HIGH_LOW" -> return "price high to low"
        }
        return null
    }

    @JvmStatic
    fun formatLowerCase(name: String?): String? {
        return name?.lowercase(Locale.getDefault())
    }

    @JvmStatic
    fun formatNameRemoveSpecialChars(name: String?): String? {
        if (name == null) {
            return null
        }
        return name.replace("/", " ")
                .replace("&", "and")
                .replace("[^A-Za-z0-9 ]".toRegex(), "")
                .lowercase(Locale.getDefault())
    }

    @JvmStatic
    fun pipesConcatForFormat(vararg args: String?) = pipesConcatForFormat(true, *args)

    @JvmStatic
    fun pipesConcatForFormat(formatStringsUsingPipesConcat: Boolean, vararg args: String?): String {
        val sb = StringBuilder(100)
        var first = true
        for (value in args) {
            if (value != null) {
                if (!first) {
                    sb.append("|")
                }
                if (formatStringsUsingPipesConcat) {
                    sb.append(formatNameRemoveSpecialChars(value.lowercase(Locale.getDefault())))
                } else {
                    sb.append(value)
                }
                first = false
            }
        }

        return sb.toString()
    }

    @JvmStatic
    fun getAnalyticsServicesCategoryName(serviceListing: ServiceListing): String {
        val sb = StringBuilder()
        var primaryCategory = serviceListing.primaryCategory
        var secondaryCategory = serviceListing.secondaryCategory

        if (primaryCategory != null) {
            primaryCategory = formatNameRemoveSpecialChars(primaryCategory.lowercase(Locale.getDefault()))
        }
        if (secondaryCategory != null) {
            secondaryCategory = formatNameRemoveSpecialChars(secondaryCategory.lowercase(Locale.getDefault()))
        }

        // Swap values to keep them in alphabetical order
        if (!primaryCategory.isNullOrEmpty() && !secondaryCategory.isNullOrEmpty()) {
            // For example, "plumbing" and "electrical" are swapped, giving "electrical|plumbing".
            if (primaryCategory.compareTo(secondaryCategory) > 0) {
                val temp = primaryCategory
                primaryCategory = secondaryCategory
                secondaryCategory = temp
            }
        }

        if (!primaryCategory.isNullOrEmpty()) {
            sb.append(primaryCategory)
        } else {
            sb.append("null")
        }

        sb.append("|")

        if (!secondaryCategory.isNullOrEmpty()) {
            sb.append(secondaryCategory)
        } else {
            sb.append("null")
        }

        return sb.toString()
    }

    /**
     * Joins the items with pipes.
     *
     *
     * e.g. pipeSeparate("hello", "world") produces "hello|world". Any null values passed into this
     * function will be appended as the string "null".
     *
     * @param args the items to concat
     * @return the concatenated string
     */
    @JvmStatic
    fun pipeSeparate(vararg args: String?): String {
        val sb = StringBuilder()
        var first = true
        for (str in args) {
            if (!first) {
                sb.append("|")
            }
            sb.append(str)
            first = false
        }
        return sb.toString()
    }

    @JvmStatic
    fun getSavedSearchAction(savedSearch: SavedSearch): String {
        return getSavedSearchAction(savedSearch, true)
    }

    /**
     * Alert state is read only when a remote saved search exists and its vertical supports alerts.
     * Otherwise alerts count as off and both frequencies are null, which pipeSeparate writes as
     * "null".
     */
    fun getSavedSearchAction(savedSearch: SavedSearch, includeVertical: Boolean): String {
        val vertical = savedSearch.vertical
        var appAlertsEnabled = false
        val appAlertsFrequency: String?
        val emailAlertsFrequency: String?
        val remoteSavedSearch = savedSearch.remoteSavedSearch

        if (remoteSavedSearch != null) {
            if (ListingTypeMeta.isSavedSearchAlertsEnabled(vertical)) {
                appAlertsEnabled = remoteSavedSearch.isAlertsEnabled
            }
        }

        if (appAlertsEnabled) {
            appAlertsFrequency = remoteSavedSearch?.pushAlertFrequency
            emailAlertsFrequency = remoteSavedSearch?.emailAlertFrequency
        } else {
            appAlertsFrequency = null
            emailAlertsFrequency = null
        }

        return getSavedSearchAction(
            vertical = savedSearch.vertical,
            savedSearchId = savedSearch.id,
            alertsEnabled = appAlertsEnabled,
            appAlertsFrequency = appAlertsFrequency,
            emailAlertsFrequency = emailAlertsFrequency,
            includeVertical = includeVertical
        )
    }

    @JvmStatic
    fun getSavedSearchAction(
            vertical: Vertical?,
            savedSearchId: String?,
            alertsEnabled: Boolean,
            appAlertsFrequency: String?,
            emailAlertsFrequency: String?,
            includeVertical: Boolean
    ): String {
        // Verticals without remote saved searches report "not specified" instead of the id. The
        // alert flag is handled the same way for verticals without alerts.
        val savedSearchId = if (ListingTypeMeta.isSavedSearchRemote(vertical ?: Vertical.Undefined)) { savedSearchId } else NOT_SPECIFIED
        val appAlertsEnabledBool = if (alertsEnabled) "true" else "false"
        val appAlertsEnabled = if (ListingTypeMeta.isSavedSearchAlertsEnabled(vertical ?: Vertical.Undefined)) appAlertsEnabledBool else NOT_SPECIFIED
        // For example, a remote, alert-capable Homes search with id "42" and alerts off gives
        // "homes|42|false|app|null|email|null". Without the vertical, the leading "homes|" is left
        // out.
        return if (includeVertical) pipeSeparate(getVerticalName(vertical), savedSearchId, appAlertsEnabled, "app", appAlertsFrequency, "email", emailAlertsFrequency) else
            pipeSeparate(savedSearchId, appAlertsEnabled, "app", appAlertsFrequency, "email", emailAlertsFrequency)
    }

    fun getRemoteSavedSearchAction(
        vertical: Vertical?,
        remoteSavedSearchId: String?
    ): String {
        // The alert flag and frequency are fixed as "false" and "not specified".
        return pipeSeparate(getVerticalName(vertical), remoteSavedSearchId, "false", NOT_SPECIFIED)
    }

    /**
     * Combines the min and max lease lengths as "min-max" with the unit kept only on the max, so
     * "6 months" and "12 months" give "6-12 months". When either side is null or empty, the other
     * side is returned alone.
     */
    fun leaseLengthFromRefineOptions(
            vertical: Vertical, options: RefineOptions?,
            minName: String, maxName: String
    ): String? {
        val minLength = baseOptionValuesFromRefineOptions(vertical, options, minName)
        val maxLength = baseOptionValuesFromRefineOptions(vertical, options, maxName)
        if (maxLength.isNullOrEmpty()) return minLength
        if (minLength.isNullOrEmpty()) return maxLength
        // " months" must be removed before " month". In the other order, " months" would leave a
        // stray "s".
        return "${minLength.replace(" months", "").replace(" month", "")}-${maxLength}"
    }

    /**
     * Renames three internal statuses to analytics wording. Any other status passes through
     * unchanged.
     */
    fun formatAdStatus(adStatus: String): String {
        return when (adStatus) {
            "activeFree" -> "active"
            "stub" -> "draft"
            "ready" -> "inactive"
            else -> adStatus
        }
    }

    @JvmStatic
    fun cleanBundle(bundle: Bundle): Bundle {
        for (key in bundle.keySet()) {
            val value = bundle[key]
            if (value is String) {
                // A string over 100 characters is cut to its first 96 and given " ...". That adds
                // 4 characters, so the result is exactly 100.
                if (value.length > 100) {
                    val finalVal = value.substring(0, 96)
                    bundle.putString(key, "$finalVal ...")
                }
            }
        }

        return bundle
    }

    /**
     * Maps true to "yes" and false to "no".
     */
    fun formatBooleanAsYesNo(bool: Boolean): String {
        return if (bool) "yes" else "no"
    }
}
