/*
 * Turns a job listing's form data, held mostly as plain strings and flags, into a RealmJobListing
 * for a given phase. toListing copies plain fields across unchanged. It resolves the keyed fields
 * (job type, pay range, education, experience and perks) against baseOptions by exact key, and
 * matches the category against categoryOptions by name. It also parses the closing date and wraps
 * the company logo as the listing's photo.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep
import io.realm.RealmList
import linktypes.LinkType
import com.dranovan.classifieds.model.CarMake
import com.dranovan.classifieds.model.CarModel
import com.dranovan.classifieds.model.CarTrim
import options.CategoryOption
import options.ListingOption
import listings.Listing
import media.Media
import photoconverters.toRealmPhoto
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.Listing.Phase as ListingPhase
import realmlistings.RealmJobListing
import com.dranovan.classifieds.model.Vertical
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * companyLogo, media and vertical are marked transient, so serializers that honour that flag skip
 * them; vertical defaults to Jobs.
 */
@Keep
internal data class JobPalListing(
    override val id: String,
    @Transient override val vertical: Vertical = Vertical.Jobs,
    val title: String,
    val companyName: String,
    val category: String,
    val description: String,
    val zip: String,
    val city: String,
    val state: String,
    val jobType: String,
    val applyMethod: String,
    // Contact Information
    val contactName: String,
    val email: String,
    val displayEmail: Boolean,
    val phone: String,
    val displayPhone: Boolean,
    val messagingAvailable: Boolean,
    val payRangeType: String?,
    val payMin: String?,
    val payMax: String?,
    val educationLevel: String?,
    val yearsExperience: String?,
    val companyPerks: List<String>,
    val responsibilities: String?,
    val qualifications: String?,
    val additionalInstructions: String?,
    val closingDate: String?,
    // Media
    @Transient val companyLogo: Photo?,
    @Transient override val media: List<Media>,
    // Billing
    val promoCode: String?,
    val renew: Boolean,
    val firstName: String?,
    val lastName: String?,
    val address1: String?,
    val address2: String?,
    val billingZip: String?,
    val billingCity: String?,
    val billingState: String?,
    val billingPhone: String?,
    val paymentMethodId: String?,
    val requiresBilling: Boolean,
) : Listing {

    override fun toListing(
        phase: ListingPhase,
        baseOptions: List<ListingOption>,
        carMakes: List<CarMake>?,
        carModels: List<CarModel>?,
        carTrims: List<CarTrim>?,
        categoryOptions: List<CategoryOption>?,
    ): RealmJobListing = RealmJobListing().apply {
        // A draft whose id is still blank takes draftListingId instead; an existing id, or any
        // other phase, keeps this listing's own id.
        id = if (phase == ListingPhase.DRAFT && this@JobPalListing.id.isBlank()) {
            draftListingId
        } else {
            this@JobPalListing.id
        }
        title = this@JobPalListing.title
        companyName = this@JobPalListing.companyName

        // The category is matched by name, ignoring case, so "sales" finds an option named
        // "Sales"; a null categoryOptions or no match leaves category null.
        category = categoryOptions
            ?.find { it.name.equals(this@JobPalListing.category, ignoreCase = true) }
            ?.toRealmCategory()

        description = this@JobPalListing.description
        zip = this@JobPalListing.zip
        city = this@JobPalListing.city
        // Keyed lookups like this one need an exact key match; an unknown or null key leaves the
        // field null.
        jobType = baseOptions.find { it.key == this@JobPalListing.jobType }
        linkType = LinkType.Url.value
        // Contact Information
        contactName = this@JobPalListing.contactName
        email = this@JobPalListing.email
        // The source flags say whether to display, while the Realm fields say whether to hide, so
        // each is inverted.
        hideEmail = !displayEmail
        phone = this@JobPalListing.phone
        hidePhone = !displayPhone

        payRangeType = baseOptions.find { it.key == this@JobPalListing.payRangeType }
        // Only an "hourly" pay range sends the amounts to the hourly fields. Any other range,
        // including a null or unmatched one, sends them to payMin and payMax, so payMin "15" with
        // range "hourly" fills hourlyPayMin only.
        if (payRangeType?.key == "hourly") {
            hourlyPayMin = this@JobPalListing.payMin
            hourlyPayMax = this@JobPalListing.payMax
        } else {
            payMin = this@JobPalListing.payMin
            payMax = this@JobPalListing.payMax
        }
        educationLevel = baseOptions.find { it.key == this@JobPalListing.educationLevel }
        yearsExperience = baseOptions.find { it.key == this@JobPalListing.yearsExperience }
        // Each perk key maps to its option, and an unknown key becomes an empty ListingOption
        // rather than being dropped. So ["a", "zz"] with only "a" known yields two entries.
        companyPerks = RealmList<ListingOption>().apply {
            addAll(
                this@JobPalListing.companyPerks
                    .map { perk ->
                        baseOptions.find { it.key == perk } ?: ListingOption()
                    }
            )
        }
        responsibilities = this@JobPalListing.responsibilities
        qualifications = this@JobPalListing.qualifications
        additionalInstructions = this@JobPalListing.additionalInstructions

        // The date is parsed as yyyy-MM-dd in the US locale; a null date, or any exception while
        // parsing, leaves closingDate null.
        closingDate = try {
            this@JobPalListing.closingDate?.let { dateString ->
                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateString)
            }
        } catch (e: Exception) {
            null
        }

        // Media
        photos = companyLogo?.let { logo ->
            RealmList(*listOf(logo.toRealmPhoto()).toTypedArray())
        }

        // "this." is needed because the parameter phase shadows the listing's property inside
        // apply.
        this.phase = phase
    }
}
