/*
 * Holds the jobs form's input, for a new ad or a renewal, and maps it to the job listing sent to
 * the back end. RenewListingState answers what is asked of the form: are the required fields
 * valid, is it locked after saving, and would leaving lose typed text. ListingFactory.fromInput
 * reads each field, converts the start-date choice to another date pattern and turns empty
 * optional choices into null before building a JobPalListing.
 */
package palmodels

import com.dranovan.classifieds.feature.pal.data.models.JobPalListing
import forms.FormDropdown
import forms.FormField
import forms.FormOptions
import forms.FormSection
import forms.FormToggle
import forms.PhotoField
import listingdata.JobListing
import listings.Listing
import java.text.SimpleDateFormat
import java.util.Locale

/** The jobs form (new ad or renewal): the job, how to apply, contact, pay and extras, billing, and the form's progress. */
data class RenewListingState(
    val jobTitle: FormField,
    val companyName: FormField,
    val jobCategory: FormDropdown,
    val description: FormField,
    val zipCode: FormField,
    val employmentType: FormDropdown,
    val employerStatus: FormDropdown,
    val applyMethod: FormDropdown,
    val applyDetails: FormField,
    val contactName: FormField,
    val email: FormField,
    val showEmail: FormToggle,
    val phone: FormField,
    val showPhone: FormToggle,
    val allowTexts: FormToggle,
    val payRangeType: FormDropdown,
    val payFrom: FormField,
    val payTo: FormField,
    val educationLevel: FormDropdown,
    val yearsOfExperience: FormDropdown,
    val companyPerks: FormOptions,
    val requirements: FormField,
    val responsibilities: FormField,
    val benefits: FormField,
    val startDate: FormDropdown,
    val photo: PhotoField,
    val billingFirstName: FormField,
    val billingLastName: FormField,
    val billingAddress: FormField,
    val billingAddressLine2: FormField,
    val billingCity: FormField,
    val billingZip: FormField,
    val billingCountry: FormField,
    val billingState: FormDropdown,
    val discountCode: FormField,
    val payment: FormSection,
    val paymentToken: String?,
    val listing: JobListing?,
    val termsAccepted: FormToggle,
    val isSaved: Boolean,
    val paymentMethod: String?,
    val isRenew: Boolean,
    val progress: Float,
    val listingDays: Int
) {
    /**
     * Needs all eight text fields, the four dropdowns and the terms toggle valid; pay, perks,
     * billing and the photo are not checked here.
     */
    fun hasRequiredFields(): Boolean =
        listOf(jobTitle, companyName, description, zipCode, applyDetails, contactName, email, phone).all { it.isValid() } &&
            listOf(jobCategory, employmentType, employerStatus, applyMethod).all { it.isValid() } && termsAccepted.isValid()

    /** Once saved, the form is locked: its listing is no longer rebuilt. */
    fun isBusy(): Boolean = isSaved

    /** Something was typed in that leaving would lose. */
    fun hasContent(): Boolean = !isSaved && listOf(jobTitle, companyName, description).any { it.value.isNotBlank() }
}

/** The jobs form as the listing the back end keeps. */
object ListingFactory {
    /**
     * A null id becomes an empty id. City and state are sent empty and billingPhone null whatever
     * the form holds, and the category goes as the dropdown's label while the other dropdowns send
     * their value.
     */
    fun fromInput(input: RenewListingState, id: String?, status: String, isStub: Boolean): Listing {
        // The start-date choice is read as month/day/year text and written as year-month-day; an
        // empty choice gives no closing date at all.
        val closing = input.startDate.selected.value.takeIf { it.isNotEmpty() }?.let {
            // Any parse failure makes closing null through runCatching, so a choice in another
            // pattern drops the closing date instead of failing the build; Locale.US keeps parsing
            // and digits the same on every device locale.
            runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(it)!!) }.getOrNull()
        }
        // Same rule as the car form: an empty selected value becomes null.
        fun choice(field: FormDropdown) = field.selected.value.takeIf { it.isNotEmpty() }
        // Text fields go through as typed, even when empty, apart from the pay bounds and the
        // promo code, which become null when empty; requiresBilling follows whether the payment
        // section is enabled.
        return JobPalListing(
            id = id ?: "", title = input.jobTitle.value, companyName = input.companyName.value,
            category = input.jobCategory.selected.label, description = input.description.value, zip = input.zipCode.value,
            city = "", state = "", jobType = input.employmentType.selected.value, applyMethod = input.applyMethod.selected.value,
            contactName = input.contactName.value, email = input.email.value, displayEmail = input.showEmail.checked,
            phone = input.phone.value, displayPhone = input.showPhone.checked, messagingAvailable = input.allowTexts.checked,
            payRangeType = choice(input.payRangeType), payMin = input.payFrom.value.takeIf { it.isNotEmpty() },
            payMax = input.payTo.value.takeIf { it.isNotEmpty() }, educationLevel = choice(input.educationLevel),
            yearsExperience = choice(input.yearsOfExperience), companyPerks = input.companyPerks.selected.map { it.value },
            responsibilities = input.responsibilities.value, qualifications = input.requirements.value,
            additionalInstructions = input.applyDetails.value, closingDate = closing,
            companyLogo = input.photo.photo, media = emptyList(), promoCode = input.discountCode.value.takeIf { it.isNotEmpty() },
            renew = input.isRenew, firstName = input.billingFirstName.value, lastName = input.billingLastName.value,
            address1 = input.billingAddress.value, address2 = input.billingAddressLine2.value, billingZip = input.billingZip.value,
            billingCity = input.billingCity.value, billingState = choice(input.billingState), billingPhone = null,
            paymentMethodId = input.paymentMethod, requiresBilling = input.payment.isEnabled
        )
    }
}
