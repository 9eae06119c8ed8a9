/*
 * Models the general place-a-listing form as an immutable data class of field objects and turns it
 * into the listing that is posted. PlaceAdGeneralInput answers the FormInput questions and checks
 * a fixed subset of its fields; each change produces a copy. toPalListing takes each field's value
 * or key. A missing listingId becomes an empty id, photos without a path are dropped,
 * specifications with a null field are left out, an empty ribbon text gives no ribbon, and
 * business is "1" or null. Fields the general form doesn't collect are sent as null or empty.
 */
package com.dranovan.classifieds.feature.pal.data.models

import com.dranovan.classifieds.data.listing.models.DisplayRibbon
import com.dranovan.classifieds.model.Photo
import formfields.CategoryField
import formfields.ContactMethodsField
import formfields.FormField
import formfields.InputValidationError
import formfields.MultiOptionField
import formfields.PhotoUploadField
import formfields.PhotosField
import formfields.SelectionField
import formfields.TextField
import formfields.ToggleField
import formfields.ValuesField
import listings.GeneralListing
import photos.PhotoItem
import placelisting.FormInput

/** The listing a place-a-listing form builds (listings.Listing, one implementation per vertical). */
typealias PalListing = listings.Listing

/** What a general listing is, by its category and market type; it decides whether a price is asked. */
enum class ListingType { STANDARD, FREE, ISO, SERVICE }

/** The seller's contact block of a form. */
data class ContactInput(
    val name: TextField = TextField(),
    val email: TextField = TextField(),
    val phone: TextField = TextField(),
    val textEnabled: ToggleField = ToggleField(),
    val displayContact: ToggleField = ToggleField(),
    val city: SelectionField = SelectionField(),
    val state: SelectionField = SelectionField(),
    val zip: TextField = TextField()
)

/** The general place-a-listing form, field by field. */
data class PlaceAdGeneralInput(
    val photos: PhotosField,
    val pendingPhoto: PhotoUploadField,
    val title: TextField,
    val description: TextField,
    val categorySelection: SelectionField,
    val category: CategoryField,
    val subcategory: CategoryField,
    val zip: TextField,
    val city: TextField,
    val state: SelectionField,
    val marketType: SelectionField,
    val price: TextField,
    val priceModifier: SelectionField,
    val condition: SelectionField,
    val paymentTypes: MultiOptionField,
    val videoUrl: TextField,
    val specifications: Map<String, SelectionField?>,
    val sellerType: SelectionField,
    val marketOptions: ValuesField,
    val ribbonText: TextField,
    val contactMethods: ContactMethodsField,
    val contact: ContactInput,
    val rentalRules: List<String>,
    val agreement: ToggleField,
    val optionChecked: Boolean,
    val listing: GeneralListing?,
    val dialogVisible: Boolean,
    val photosChanged: Boolean,
    val locked: Boolean
) : FormInput {
    enum class ValidationError : InputValidationError { ERROR_REQUIRED_MISSING }

    /**
     * Only these fields count for isValid. Photos, zip, city, payment types, specifications and
     * the contact block aren't checked. The getter rebuilds the list on each read, so it always
     * reflects the current fields.
     */
    private val fields: List<FormField>
        get() = listOf(
            title, description, categorySelection, category, subcategory, state, marketType, price, priceModifier,
            condition, videoUrl, sellerType, marketOptions, contactMethods, agreement
        )

    /** Every required field is filled in. */
    fun isValid(): Boolean = fields.all { it.isValid() }

    /** An existing listing is being edited. */
    fun isEditMode(): Boolean = listing != null

    /**
     * The lock is only the stored flag.
     */
    override fun isLocked(): Boolean = locked

    /** Something was typed or added that leaving would lose. */
    override fun hasContent(): Boolean =
        title.value.isNotEmpty() || description.value.isNotEmpty() || photos.items.isNotEmpty()

    /**
     * Replaces only the photo field's items, keeping its other settings and every other field, and
     * returns a new input.
     */
    override fun withPhotos(photos: List<PhotoItem>): PlaceAdGeneralInput = copy(photos = this.photos.copy(items = photos))
}

/** The form as the listing that is posted (Gson leaves out the fields marked transient). */
internal fun toPalListing(input: PlaceAdGeneralInput, listingId: String?, status: String, business: Boolean): PalListing =
    GeneralPalListing(
        id = listingId ?: "",
        photos = input.photos.items.mapNotNull { item -> item.path?.let { Photo.photoWithUrl(it) } },
        media = emptyList(),
        title = input.title.value,
        description = input.description.value,
        category = input.category.value.name,
        subCategory = input.subcategory.value.name,
        price = input.price.value,
        priceModifier = input.priceModifier.value.key,
        newUsed = input.condition.value.key,
        paymentTypesAccepted = input.paymentTypes.selected.map { it.key },
        video = input.videoUrl.value,
        sellerType = input.sellerType.value.key,
        contactMethod = input.contactMethods.methods.map { it.name.lowercase() },
        name = input.contact.name.value,
        zip = input.zip.value,
        city = input.city.value,
        state = input.state.value.key,
        email = input.contact.email.value,
        cellPhone = input.contact.phone.value,
        homePhone = null,
        marketType = input.marketType.value.key,
        business = if (business) "1" else null,
        businessName = null,
        businessLicenseNumber = null,
        businessLicenseState = null,
        street1 = null,
        street2 = null,
        classifiedStatus = status,
        specifications = input.specifications.mapNotNull { (name, field) -> field?.let { name to it.value.key } },
        rentalRules = input.rentalRules,
        ribbon = input.ribbonText.value.takeIf { it.isNotEmpty() }?.let { DisplayRibbon(false, it) },
        photoOrder = null
    )
