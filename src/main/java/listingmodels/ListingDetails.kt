/*
 * Holds a stored car listing's fields as the edit form reads them back: typed-in values as
 * strings, chosen values as SelectionOption, plus photos, contact methods and seller details.
 * Every field but id defaults to null, so a listing can be built from whatever fields are known.
 * As a data class, two details with equal fields are equal, and copy can change single fields.
 */
package listingmodels

import com.dranovan.classifieds.data.listing.models.DisplayRibbon
import com.dranovan.classifieds.model.Photo
import formoptions.SelectionOption
import listings.ContactMethod

/** A stored car listing as the place-an-ad form reads it back to edit it. */
data class ListingDetails(
    val id: String,
    val vin: String? = null,
    val year: String? = null,
    val make: SelectionOption? = null,
    val model: SelectionOption? = null,
    val trim: SelectionOption? = null,
    val body: SelectionOption? = null,
    val titleType: SelectionOption? = null,
    val mileage: String? = null,
    val price: String? = null,
    val transmission: SelectionOption? = null,
    val cylinders: SelectionOption? = null,
    val liters: SelectionOption? = null,
    val fuel: SelectionOption? = null,
    val drive: SelectionOption? = null,
    val numberDoors: SelectionOption? = null,
    val exteriorColor: SelectionOption? = null,
    val interiorColor: SelectionOption? = null,
    val exteriorCondition: SelectionOption? = null,
    val interiorCondition: SelectionOption? = null,
    val description: String? = null,
    val photos: List<Photo>? = null,
    val displayRibbon: DisplayRibbon? = null,
    val sellerType: SelectionOption? = null,
    val contactMethods: List<ContactMethod>? = null,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val city: String? = null,
    val state: String? = null,
    val dealershipName: String? = null,
    val dealerLicenseNumber: String? = null,
    private val adStatus: String? = null
) {
    /**
     * adStatus is private, so the status can only be read through this method; it returns whatever
     * was given, or null by default.
     */
    fun status(): String? = adStatus

    /** The listing's photos and videos; this form keeps its photos apart, so only videos are listed here. */
    fun mediaItems(): List<Any> = emptyList()
}
