/*
 * Builds a snapshot of any Listing that Java serialization can write. The private constructor
 * reads every property and every derived answer of the source once, so later calls return stored
 * values and never touch the source. Methods that take an argument are answered by storing the
 * result for each argument they are asked with: price with and without modifiers, featured today
 * or at any time. Collections are held as plain lists and turned back into new RealmLists each
 * time they are read. New snapshots come only from the companion's build.
 */
package com.dranovan.classifieds.model

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import io.realm.RealmList
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * A detached copy of a listing that can travel in an intent (Realm objects can't): every value the
 * Listing interface gives, taken when the copy is built. Photos are kept by url; the billing
 * options, which are stored objects, are not carried.
 */
class ListingSerializable private constructor(source: Listing) : Listing, Serializable {

    override var id: String = source.id
    override var memberId: String? = source.memberId
    override var name: String? = source.name
    override var description: String? = source.description
    override var price: String? = source.price
    override var email: String? = source.email
    override var phone: String? = source.phone
    override var cellPhone: String? = source.cellPhone
    override var city: String? = source.city
    override var state: String? = source.state
    override var zip: String? = source.zip
    override var contactName: String? = source.contactName
    override var url: String? = source.url
    override var video: String? = source.video
    override var extraName: String? = source.extraName
    override var defaultImageUrl: String? = source.defaultImageUrl
    /**
     * Only each photo's url is kept; a photo whose url is null is dropped, and id, tags and
     * caption are lost. The photos getter therefore returns photos that hold nothing but a url.
     */
    private var photoUrls: ArrayList<String>? = source.photos?.mapNotNullTo(ArrayList()) { it.url }
    /**
     * Copied into an ArrayList so the snapshot does not share the source's date list.
     */
    private var featuredDateList: ArrayList<Date>? = source.featuredDates?.let { ArrayList(it) }
    override var createdDate: Date? = source.createdDate
    override var postedDate: Date? = source.postedDate
    override var expireDate: Date? = source.expireDate
    override var memberSinceDate: Date? = source.memberSinceDate
    override var numViews: Int = source.numViews
    override var numFavorites: Int = source.numFavorites
    override var favorite: Boolean = source.favorite
    override var sold: Boolean = source.sold
    override var noBilling: Boolean = source.noBilling

    override var billingCardNumber: String? = source.billingCardNumber
    override var billingSecurityCode: String? = source.billingSecurityCode
    @Transient override var billingExpirationMonth: BaseOption? = null
    @Transient override var billingExpirationYear: BaseOption? = null
    override var billingFirstName: String? = source.billingFirstName
    override var billingLastName: String? = source.billingLastName
    override var billingAddress1: String? = source.billingAddress1
    override var billingAddress2: String? = source.billingAddress2
    override var billingCity: String? = source.billingCity
    @Transient override var billingState: BaseOption? = null
    override var billingZip: String? = source.billingZip
    override var billingPhone: String? = source.billingPhone

    /**
     * These values are computed once from the source and do not follow later edits. For example,
     * setting name on the copy leaves listingDetailTitle as it was.
     */
    override val vertical: Vertical = source.vertical
    override val isFavorite: Boolean = source.isFavorite
    override val isSold: Boolean = source.isSold
    override val isNoBilling: Boolean = source.isNoBilling
    override val isFeatured: Boolean = source.isFeatured
    override val isStub: Boolean = source.isStub
    override val businessName: String? = source.businessName
    override val activeCellPhone: String? = source.activeCellPhone
    override val contactFirstName: String? = source.contactFirstName
    override val adJobTypeName: String? = source.adJobTypeName
    override val mainCategoryName: String? = source.mainCategoryName
    override val subCategoryName: String? = source.subCategoryName
    override val sellerTypeName: String? = source.sellerTypeName
    override val createdTimeAgo: String? = source.createdTimeAgo
    override val formattedCityState: String? = source.formattedCityState
    override val thumbnailUrl: String? = source.thumbnailUrl
    override val placeholderImageId: Int = source.placeholderImageId
    override val shareText: String? = source.shareText
    override val listingUrl: String = source.listingUrl
    override val idForDetailCall: String? = source.idForDetailCall
    override val listingDetailTitle: String? = source.listingDetailTitle
    override val listingDetailSubtitle: String = source.listingDetailSubtitle
    override val listingDetailSubSubtitle: String? = source.listingDetailSubSubtitle
    override val listingDetailFooter: String? = source.listingDetailFooter
    override val specifications: ArrayList<SpecItem>? = source.specifications
    override val footerSpecifications: ArrayList<SpecItems>? = source.footerSpecifications

    /**
     * Only phase and needsExtraPopulate can change after the copy is built; every other stored
     * answer is fixed.
     */
    private var phase: Listing.Phase = source.getPhase()
    /**
     * getPrice is called once with true and once with false, because the copy cannot run the
     * pricing logic later.
     */
    private val priceWithModifiers: String? = source.getPrice(true)
    private val priceWithoutModifiers: String? = source.getPrice(false)
    private var needsExtraPopulate: Boolean = source.needsExtraPopulate()
    private val calling = source.callingAvailable()
    private val texting = source.textingAvailable()
    private val emailing = source.emailingAvailable()
    private val website = source.websiteAvailable()
    private val facebook = source.facebookAvailable()
    private val bandwidthPhone = source.usingBandwidthPhone()
    private val anyContactInfo = source.hasAnyContactInfo()
    /**
     * populateWithDraftId does nothing on the copy, so this value stays as it was captured from
     * the source.
     */
    private val draftListingId = source.hasDraftListingId()
    /**
     * Both cases of hasActiveFeaturedDate are captured up front, for the same reason as the price.
     */
    private val featuredToday = source.hasActiveFeaturedDate(true)
    private val featuredAny = source.hasActiveFeaturedDate(false)
    private val disclaimerTitle: String?
    private val disclaimerDesc: String?
    private val json: String = source.toJson().toString()

    init {
        // The disclaimer is read with a null context. Only its title and desc are kept, and
        // getLegalDisclaimer builds a new object from them.
        val disclaimer = source.getLegalDisclaimer(null)
        disclaimerTitle = disclaimer?.title
        disclaimerDesc = disclaimer?.desc
    }

    /**
     * Each read builds a new RealmList of Photo.photoWithUrl objects. Adding to the returned list
     * does not change the copy; the list has to be assigned back through the setter.
     */
    override var photos: RealmList<Photo>?
        get() = photoUrls?.let { urls -> RealmList<Photo>().apply { urls.forEach { add(Photo.photoWithUrl(it)) } } }
        set(value) {
            photoUrls = value?.mapNotNullTo(ArrayList()) { it.url }
        }

    /**
     * Like photos, every read returns a new list, so only assigning the property changes the
     * stored dates.
     */
    override var featuredDates: RealmList<Date>?
        get() = featuredDateList?.let { dates -> RealmList<Date>().apply { addAll(dates) } }
        set(value) {
            featuredDateList = value?.let { ArrayList(it) }
        }

    override fun getPhase(): Listing.Phase = phase

    override fun setPhase(phase: Listing.Phase?) {
        // A null phase becomes DEFAULT, so getPhase never returns null.
        this.phase = phase ?: Listing.Phase.DEFAULT
    }

    override fun getPrice(includeModifiers: Boolean): String? =
        if (includeModifiers) priceWithModifiers else priceWithoutModifiers

    override fun needsExtraPopulate(): Boolean = needsExtraPopulate

    override fun setNeedsExtraPopulate(needsExtraPopulate: Boolean) {
        this.needsExtraPopulate = needsExtraPopulate
    }

    override fun callingAvailable(): Boolean = calling

    override fun textingAvailable(): Boolean = texting

    override fun emailingAvailable(): Boolean = emailing

    override fun websiteAvailable(): Boolean = website

    override fun facebookAvailable(): Boolean = facebook

    override fun usingBandwidthPhone(): Boolean = bandwidthPhone

    override fun hasAnyContactInfo(): Boolean = anyContactInfo

    override fun hasDraftListingId(): Boolean = draftListingId

    /** The copy has no stored draft to read from. */
    override fun populateWithDraftId() {
    }

    override fun hasActiveFeaturedDate(todayOnly: Boolean): Boolean = if (todayOnly) featuredToday else featuredAny

    override fun getLegalDisclaimer(context: Context?): LegalDisclaimer? {
        // A source disclaimer whose title and desc are both null comes back as null here, not as
        // an empty disclaimer.
        if (disclaimerTitle == null && disclaimerDesc == null) return null
        return LegalDisclaimer().apply {
            title = disclaimerTitle
            desc = disclaimerDesc
        }
    }

    /**
     * The JSON is held as text so it can be serialized. Each call parses a new tree, so edits to
     * the returned element are not kept.
     */
    override fun toJson(): JsonElement = JsonParser.parseString(json)

    companion object {
        /** The copy of listing; null for null. A copy is returned as it is. */
        @JvmStatic
        fun build(listing: Listing?): ListingSerializable? = when (listing) {
            // A copy passed in is returned as the same instance, so calling build twice never
            // wraps a copy in another copy.
            null -> null
            is ListingSerializable -> listing
            else -> ListingSerializable(listing)
        }
    }
}
