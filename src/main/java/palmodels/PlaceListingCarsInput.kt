/*
 * Holds the car form's input as immutable values and turns it into the listing the back end
 * stores. ContactDetailsInput checks its required details and marks the missing ones:
 * contactInfoErrors gives their names, and withErrors copies each field with its error flag set
 * from such a list, so the two are used in turn. PlaceListingCarsInput tells whether leaving would
 * lose anything and whether the required fields are valid, and builds a CarPalListing through
 * toCarPalListing, which reads text and selections and turns empty optional choices into null.
 */
package palmodels

import com.dranovan.classifieds.data.listing.models.DisplayRibbon
import com.dranovan.classifieds.feature.pal.data.models.CarPalListing
import com.dranovan.classifieds.model.Photo
import forminputs.ContactMethodsInput
import forminputs.FormValidationError
import forminputs.NumberSelectInput
import forminputs.PhotosInput
import forminputs.SelectInput
import forminputs.TextInput
import forminputs.ToggleInput
import forminputs.VideoInput
import listingmodels.ListingDetails
import palstate.PlaceListingForm

/** The seller's contact details in a place-an-ad form; a dealership's name and licence become required for dealers. */
data class ContactDetailsInput(
    val name: TextInput = TextInput(isRequired = true),
    val email: TextInput = TextInput(isRequired = true),
    val phone: TextInput = TextInput(),
    val allowText: ToggleInput = ToggleInput(),
    val zip: TextInput = TextInput(isRequired = true),
    val city: SelectInput = SelectInput(),
    val state: SelectInput = SelectInput(),
    val isDealer: ToggleInput = ToggleInput(),
    val isPhoneHidden: ToggleInput = ToggleInput(),
    val showPhoneNumber: ToggleInput = ToggleInput(),
    val dealershipName: TextInput = TextInput(),
    val dealerLicenseNumber: TextInput = TextInput()
) {
    /**
     * Only the dealer toggle's value decides this; contactInfoErrors and withErrors do not call
     * it.
     */
    fun isDealership(): Boolean = isDealer.value

    /** The names of the required details that are missing. */
    fun contactInfoErrors(): List<String> = listOfNotNull(
        "name".takeIf { !name.isValid() }, "email".takeIf { !email.isValid() }, "zip".takeIf { !zip.isValid() },
        "dealershipName".takeIf { !dealershipName.isValid() }, "dealerLicenseNumber".takeIf { !dealerLicenseNumber.isValid() }
    )

    /**
     * Sets isError on each of the five checked fields from whether its name is in errors, and
     * clears it otherwise, so passing contactInfoErrors() flags exactly the missing ones; other
     * names are ignored and phone, city and the toggles are untouched. Example: ["zip"] flags zip
     * and clears name, email and both dealer fields.
     */
    fun withErrors(errors: List<String>): ContactDetailsInput = copy(
        name = name.copy(isError = "name" in errors), email = email.copy(isError = "email" in errors),
        zip = zip.copy(isError = "zip" in errors), dealershipName = dealershipName.copy(isError = "dealershipName" in errors),
        dealerLicenseNumber = dealerLicenseNumber.copy(isError = "dealerLicenseNumber" in errors)
    )

    /**
     * An empty list turns all five error flags off and leaves every value as it was.
     */
    fun clearErrors(): ContactDetailsInput = withErrors(emptyList())
}

/** The car form: the vehicle (found by its VIN or picked), its details, photos and the seller's contact. */
data class PlaceListingCarsInput(
    val listingId: TextInput,
    val vin: TextInput,
    val showVehicleDetails: Boolean,
    val vinDecodeFailed: Boolean,
    val listingExists: Boolean,
    val make: SelectInput,
    val model: SelectInput,
    val year: TextInput,
    val yearSelection: SelectInput,
    val body: SelectInput,
    val titleType: SelectInput,
    val mileage: TextInput,
    val price: TextInput,
    val trim: SelectInput,
    val transmission: SelectInput,
    val cylinders: SelectInput,
    val liters: SelectInput,
    val fuel: SelectInput,
    val drive: SelectInput,
    val numberDoors: NumberSelectInput,
    val exteriorColor: SelectInput,
    val interiorColor: SelectInput,
    val exteriorCondition: SelectInput,
    val interiorCondition: SelectInput,
    val description: TextInput,
    val photos: PhotosInput,
    val video: VideoInput,
    val ribbonText: TextInput,
    val sellerType: SelectInput,
    val contactMethods: ContactMethodsInput,
    val contactDetails: ContactDetailsInput,
    val notices: List<Int>,
    val termsAccepted: ToggleInput,
    val showDealerFields: Boolean,
    val existingListing: ListingDetails?,
    val photosChanged: Boolean,
    val isExiting: Boolean
) : PlaceListingForm {
    /**
     * The kinds of failure a check of this form can report; as FormValidationError values they can
     * go wherever that type is expected.
     */
    enum class ValidationError : FormValidationError {
        ERROR_REQUIRED_MISSING, ERROR_INVALID_ZIP, ERROR_INVALID_EMAIL, ERROR_INVALID_PHONE, ERROR_INVALID_CONTACT_INFO
    }

    /** The form is being left: its listing is no longer rebuilt. */
    fun isSubmitted(): Boolean = isExiting

    /** Something was entered or a listing was started on the back end. */
    override fun hasContent(): Boolean = hasListingId() ||
        listOf(vin, price, mileage, description).any { it.text.isNotEmpty() } || photos.photos.isNotEmpty()

    /**
     * A non-empty listingId stands for a listing already started on the back end, so hasContent
     * counts it as content even when every field is blank.
     */
    fun hasListingId(): Boolean = listingId.text.isNotEmpty()

    /**
     * Every listed input's isValid must hold, plus the terms toggle; optional details such as
     * trim, colours and photos, and the contact details, play no part in this check.
     */
    fun hasRequiredFields(): Boolean =
        listOf(vin, year, mileage, price).all { it.isValid() } &&
            listOf(make, model, body, titleType, sellerType).all { it.isValid() } && termsAccepted.isValid()

    /**
     * The given id wins over previous's id, and when both are null toCarPalListing falls back to
     * the form's listingId text. Example: id null and previous.id "42" give a listing with id
     * "42".
     */
    fun toListing(id: String?, status: String, isStub: Boolean, previous: CarPalListing?): CarPalListing =
        toCarPalListing(this, id ?: previous?.id, status, isStub)
}

/** The form as the listing the back end keeps ([id] null: a new one). */
fun toCarPalListing(form: PlaceListingCarsInput, id: String?, status: String, isStub: Boolean): CarPalListing {
    val contact = form.contactDetails
    // Trimmed so the split below works on words: "Ann Lee" gives first name Ann and last name Lee,
    // "Ann" alone gives Ann and an empty last name, and "Ann Marie Lee" gives Ann and "Marie Lee".
    val name = contact.name.text.trim()
    // Turns an empty selection into null rather than empty text; make, model, city, state and
    // seller type skip this and read the value directly, so they can be empty.
    fun choice(input: SelectInput) = input.selected.value.takeIf { it.isNotEmpty() }
    // media is always empty and photoOrder null here; each photo becomes a Photo from its local
    // path, contact methods go as lower-cased enum names, the one phone fills both phone fields
    // and newUsed is always Used. Doors count only above zero, so a selected 0 reads as no choice.
    return CarPalListing(
        id = id ?: form.listingId.text,
        media = emptyList(),
        vin = form.vin.text.trim(),
        make = form.make.selected.value,
        model = form.model.selected.value,
        makeYear = form.year.text,
        body = choice(form.body),
        titleType = choice(form.titleType),
        mileage = form.mileage.text.takeIf { it.isNotEmpty() },
        price = form.price.text,
        trim = choice(form.trim),
        transmission = choice(form.transmission),
        cylinders = choice(form.cylinders),
        liters = choice(form.liters),
        fuel = choice(form.fuel),
        drive = choice(form.drive),
        numberDoors = form.numberDoors.selected.value.takeIf { it > 0 },
        exteriorColor = choice(form.exteriorColor),
        interiorColor = choice(form.interiorColor),
        exteriorCondition = choice(form.exteriorCondition),
        interiorCondition = choice(form.interiorCondition),
        description = form.description.text.takeIf { it.isNotEmpty() },
        photos = form.photos.photos.map { Photo.photoWithUrl(it.path) },
        contactMethod = form.contactMethods.methods.map { it.name.lowercase() },
        firstName = name.substringBefore(' '),
        lastName = name.substringAfter(' ', ""),
        email = contact.email.text,
        mobilePhone = contact.phone.text,
        primaryPhone = contact.phone.text,
        zip = contact.zip.text,
        city = contact.city.selected.value,
        state = contact.state.selected.value,
        autoStatus = status,
        newUsed = "Used",
        sellerType = form.sellerType.selected.value,
        dealerName = contact.dealershipName.text,
        dealerLicense = contact.dealerLicenseNumber.text,
        ribbon = form.ribbonText.text.takeIf { it.isNotEmpty() }?.let { DisplayRibbon(false, it) },
        photoOrder = null
    )
}
