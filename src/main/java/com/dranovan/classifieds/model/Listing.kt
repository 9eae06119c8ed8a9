package com.dranovan.classifieds.model

import android.content.Context
import com.google.gson.JsonElement
import io.realm.RealmList
import java.util.ArrayList
import java.util.Date

/**
 * A listing of any vertical, as the result lists, the detail screens and the place-an-ad flow see
 * it. Each vertical's Realm model (GeneralListing, CarListing, HomeListing ...) implements it.
 */
interface Listing {

    /**
     * Where a listing stands in the place-an-ad flow. Stored by ordinal, so the order is part of
     * the stored data.
     */
    enum class Phase {
        DEFAULT,
        DRAFT,
        POSTED,
        RENEWED,
        DELETED
    }

    /** How the place-an-ad flow was started for a listing (index 0, DEFAULT, when not given). */
    enum class PostType {
        DEFAULT,
        STUB,
        SOLD_TO_AVAILABLE,
        // used by feature/pal/activities/PlaceAdActivity.kt (a car ad copied or moved to another listing)
        COPY,
        MOVE
    }

    var id: String
    var memberId: String?
    var name: String?
    var description: String?
    var price: String?
    var email: String?
    var phone: String?
    var cellPhone: String?
    var city: String?
    var state: String?
    var zip: String?
    var contactName: String?
    var url: String?
    var video: String?
    var extraName: String?
    var defaultImageUrl: String?
    var photos: RealmList<Photo>?
    var featuredDates: RealmList<Date>?
    var createdDate: Date?
    var postedDate: Date?
    var expireDate: Date?
    var memberSinceDate: Date?
    var numViews: Int
    var numFavorites: Int
    var favorite: Boolean
    var sold: Boolean
    var noBilling: Boolean

    var billingCardNumber: String?
    var billingSecurityCode: String?
    var billingExpirationMonth: BaseOption?
    var billingExpirationYear: BaseOption?
    var billingFirstName: String?
    var billingLastName: String?
    var billingAddress1: String?
    var billingAddress2: String?
    var billingCity: String?
    var billingState: BaseOption?
    var billingZip: String?
    var billingPhone: String?

    val vertical: Vertical
    val isFavorite: Boolean
    val isSold: Boolean
    val isNoBilling: Boolean
    val isFeatured: Boolean
    val isStub: Boolean
    val businessName: String?
    val activeCellPhone: String?
    val contactFirstName: String?
    val adJobTypeName: String?
    val mainCategoryName: String?
    val subCategoryName: String?
    val sellerTypeName: String?
    val createdTimeAgo: String?
    val formattedCityState: String?
    val thumbnailUrl: String?
    val placeholderImageId: Int
    val shareText: String?
    val listingUrl: String
    val idForDetailCall: String?
    val listingDetailTitle: String?
    val listingDetailSubtitle: String
    val listingDetailSubSubtitle: String?
    val listingDetailFooter: String?
    val specifications: ArrayList<SpecItem>?
    val footerSpecifications: ArrayList<SpecItems>?

    fun getPhase(): Phase

    fun setPhase(phase: Phase?)

    /** The price; with includeModifiers the price wording ("OBO", "/mo" ...) is added. */
    fun getPrice(includeModifiers: Boolean): String?

    /** Whether the listing needs a detail call before all its fields are known. */
    fun needsExtraPopulate(): Boolean

    fun setNeedsExtraPopulate(needsExtraPopulate: Boolean)

    fun callingAvailable(): Boolean

    fun textingAvailable(): Boolean

    fun emailingAvailable(): Boolean

    fun websiteAvailable(): Boolean

    fun facebookAvailable(): Boolean

    fun usingBandwidthPhone(): Boolean

    fun hasAnyContactInfo(): Boolean

    fun hasDraftListingId(): Boolean

    fun populateWithDraftId()

    fun hasActiveFeaturedDate(todayOnly: Boolean): Boolean

    fun getLegalDisclaimer(context: Context?): LegalDisclaimer?

    fun toJson(): JsonElement
}
