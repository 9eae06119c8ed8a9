/*
 * Holds the homes place-a-listing form as immutable data classes that are changed through copy,
 * with the seller's contact section nested as ContactState. The contact section names its failing
 * fields and flags exactly those, while ListingFormState checks every field for Publish. toListing
 * maps the state onto a HomePalListing. In that mapping, the street number and address are joined
 * with a space and trimmed ("12" and "" give "12"), photo ids are joined with commas (null when
 * there are no photos), highlights become null when empty, and saveDraft is 1 only for a draft.
 */
package Zi

import com.dranovan.classifieds.feature.pal.data.models.HomePalListing
import forms.FormField
import mf.PListing
import tk.FormChoice
import tk.FormList
import tk.FormMulti
import tk.FormSet
import tk.FormToggle
import tk.PhotoField

/** A listing as a place-a-listing form holds it. */
typealias Listing = listings.Listing

/** What the homes form's Publish check can find wrong. */
enum class ValidationError { ERROR_REQUIRED_MISSING, ERROR_YEAR_BUILT_INVALID }

/** The seller's contact section of the homes form. */
data class ContactState(
    val streetAddress: FormField = FormField(),
    val countryCode: FormChoice = FormChoice(),
    val state: FormChoice = FormChoice(),
    val hidePhone: FormToggle = FormToggle(),
    val sellerName: FormField = FormField(isRequired = true),
    val sellerEmail: FormField = FormField(isRequired = true),
    val sellerPhone: FormField = FormField(),
    val canTextEnabled: FormToggle = FormToggle(),
    val hideEmail: FormToggle = FormToggle()
) {
    /** The names of the contact fields that are required and not filled. */
    fun validationErrors(): Set<String> = listOfNotNull(
        "streetAddress".takeIf { !streetAddress.isValid() },
        "countryCode".takeIf { !countryCode.isValid() },
        "state".takeIf { !state.isValid() },
        "sellerName".takeIf { !sellerName.isValid() },
        "sellerEmail".takeIf { !sellerEmail.isValid() },
        "sellerPhone".takeIf { !sellerPhone.isValid() }
    ).toSet()

    /** The section with exactly the fields named in [errors] flagged. */
    fun withErrors(errors: Set<String>): ContactState = copy(
        streetAddress = streetAddress.copy(hasError = "streetAddress" in errors),
        countryCode = countryCode.copy(hasError = "countryCode" in errors),
        state = state.copy(hasError = "state" in errors),
        sellerName = sellerName.copy(hasError = "sellerName" in errors),
        sellerEmail = sellerEmail.copy(hasError = "sellerEmail" in errors),
        sellerPhone = sellerPhone.copy(hasError = "sellerPhone" in errors)
    )

    /**
     * Passing an empty set sets hasError to false on all six flaggable contact fields. The three
     * toggles carry no error flag here.
     */
    fun clearErrors(): ContactState = withErrors(emptySet())
}

/** Everything the homes form holds; [listing] is the listing being edited (null for a new ad). */
data class ListingFormState(
    val listingType: FormChoice = FormChoice(),
    val streetNumber: FormField = FormField(),
    val streetName: FormField = FormField(),
    val address: FormField = FormField(),
    val city: FormField = FormField(),
    val listType: FormChoice = FormChoice(),
    val zipCode: FormField = FormField(),
    val category: FormChoice = FormChoice(),
    val yearBuilt: FormField = FormField(),
    val bedrooms: FormChoice = FormChoice(),
    val bathrooms: FormChoice = FormChoice(),
    val askingPrice: FormField = FormField(),
    val squareFeet: FormField = FormField(),
    val heating: FormChoice = FormChoice(),
    val cooling: FormChoice = FormChoice(),
    val amenities: FormMulti = FormMulti(),
    val garage: FormMulti = FormMulti(),
    val description: FormField = FormField(),
    val basement: FormMulti = FormMulti(),
    val area: FormMulti = FormMulti(),
    val floorCovering: FormMulti = FormMulti(),
    val exteriorMaterial: FormMulti = FormMulti(),
    val schoolDistrict: FormChoice = FormChoice(),
    val highlights: FormList = FormList(),
    val specialFeature: FormMulti = FormMulti(),
    val sellerType: FormChoice = FormChoice(),
    val sellerContact: FormField = FormField(),
    val sellerCompanyName: FormField = FormField(),
    val virtualTourUrl: FormField = FormField(),
    val photos: PhotoField = PhotoField(),
    val contactMethods: FormSet = FormSet(),
    val contact: ContactState = ContactState(),
    val termsAccepted: FormToggle = FormToggle(),
    val isPaidListing: Boolean = false,
    val listing: PListing? = null,
    val hasChanges: Boolean = false,
    val showExitDialog: Boolean = false,
    val showPreview: Boolean = false,
    val saving: Boolean = false
) {
    // Edit mode depends only on whether a listing to edit was set. A new ad has none.
    fun isEditMode(): Boolean = listing != null

    /** A save or publish is under way. */
    fun isSaving(): Boolean = saving

    // Gives true only when every choice, text and multi field, the contact methods, the terms
    // toggle and the contact section are valid. What valid means for each field comes from its own
    // isValid. The && chain stops at the first group that fails, and the contact section counts as
    // valid when validationErrors is empty.
    fun hasRequiredFields(): Boolean =
        listOf(listingType, listType, category, bedrooms, bathrooms, heating, cooling, schoolDistrict, sellerType)
            .all { it.isValid() } &&
            listOf(streetNumber, streetName, address, city, zipCode, yearBuilt, askingPrice, squareFeet, description,
                sellerContact, sellerCompanyName, virtualTourUrl).all { it.isValid() } &&
            listOf(amenities, garage, basement, area, floorCovering, exteriorMaterial, specialFeature).all { it.isValid() } &&
            contactMethods.isValid() && termsAccepted.isValid() && contact.validationErrors().isEmpty()
}

/** The listing the homes form describes, under [id] (a new one when null) with [homeStatus]; [draft] keeps it as a draft. */
fun toListing(input: ListingFormState, id: String?, homeStatus: String, draft: Boolean): Listing = HomePalListing(
    name = input.contact.sellerName.value,
    address1 = listOf(input.streetNumber.value, input.address.value).joinToString(" ").trim(),
    address2 = input.streetName.value,
    zip = input.zipCode.value,
    city = input.city.value,
    state = input.listType.selected.value,
    email = input.contact.sellerEmail.value,
    cellPhone = input.contact.sellerPhone.value,
    homePhone = "",
    contactMethod = input.contactMethods.selected.map { it.name.lowercase() },
    description = input.description.value,
    price = input.askingPrice.value,
    acre = "",
    squareFoot = input.squareFeet.value,
    buildYear = input.yearBuilt.value,
    bed = input.bedrooms.selected.value,
    bath = input.bathrooms.selected.value,
    schoolDistrict = input.schoolDistrict.selected.value,
    sellerType = input.sellerType.selected.value,
    heating = input.heating.selected.value,
    cooling = input.cooling.selected.value,
    category = input.category.selected.value,
    agencyName = input.sellerCompanyName.value,
    mlsNumber = input.sellerContact.value,
    basementType = input.basement.selected.map { it.value },
    specialFeature = input.specialFeature.selected.map { it.value },
    includedAppliance = input.area.selected.map { it.value },
    floorCovering = input.floorCovering.selected.map { it.value },
    exteriorMaterial = input.exteriorMaterial.selected.map { it.value },
    yard = input.garage.selected.map { it.value },
    parkingAttachedGarage = null, parkingDetachedGarage = null, parkingCarport = null, parkingDriveway = null,
    parkingStreet = null, parkingOther = null, parkingNone = null,
    openHouseDate = null,
    homeStatus = homeStatus,
    photoOrder = input.photos.items.joinToString(",") { it.id ?: "" }.ifEmpty { null },
    ribbons = input.highlights.items.ifEmpty { null },
    saveDraft = if (draft) 1 else null,
    id = id ?: "",
    photos = input.photos.items,
    media = emptyList()
)
