package listings

import catalog.Category
import catalog.Option
import com.dranovan.classifieds.data.listing.models.DisplayRibbon
import com.dranovan.classifieds.model.Photo
import specs.SpecificationValue

/** A general listing being edited, as the place-a-listing form loads it back. */
interface GeneralListing {
    val title: String
    val description: String?
    val category: Category?
    val subcategory: Category?
    val marketType: Option?
    val price: String?
    val priceModifier: Option?
    val condition: Option?
    val paymentTypes: List<Option>?
    val sellerType: Option?
    val marketOptions: List<String>?
    val specifications: List<SpecificationValue>?
    val photos: List<Photo>?
    val youtubeId: String?
    val zip: String?
    val city: String?
    val state: String?
    val contactMethods: List<ContactMethod>?
    val contactName: String?
    val email: String?
    val phone: String?
    val contactCity: String?
    val contactState: String?
    val displayRibbon: DisplayRibbon?

    /** The photos still uploading or failed. */
    fun uploads(): List<Any>?

    fun status(): String?

    /** Posted but not yet paid for. */
    fun isPendingPayment(): Boolean
}
