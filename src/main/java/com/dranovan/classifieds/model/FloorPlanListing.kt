/*
 * Holds one floor plan listing as a Realm object that meets the Listing interface, and builds such
 * listings from JSON in its companion factories. convertFromJsonResponse reads a builderCommunity
 * object and its floorplans array. For each floor plan it converts the community to a
 * CommunityListing and calls convertFromJson(json, communityListing). That method reads the floor
 * plan's own fields through convertFromJson(json, communityId), then copies contact, location and
 * builder fields from the community. convertFromFavoriteJson takes the same path from a favorites
 * payload, then overrides the ids, image, favorite flag and count. Many Listing members are
 * constants or @Ignore fields that Realm does not store.
 */
package com.dranovan.classifieds.model

import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.DateHelper
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.helper.ListingHelper
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.util.Date

/**
 * Floor plan counterpart of a community listing: the contact and location fields come from the
 * parent community when built through the companion factories.
 */
open class FloorPlanListing : RealmObject(), Listing {
    @PrimaryKey @Required
    override var id: String = ""
    override var name: String? = null
    override var description: String? = null
    override var memberId: String? = null
    override var email: String? = null
    override var phone: String? = null
    override var cellPhone: String? = null
    override var zip: String? = null
    override var city: String? = null
    override var state: String? = null
    override var contactName: String? = null
    @Ignore
    override var noBilling: Boolean = true
        set(noBilling) {
            field = noBilling
        }
    override var defaultImageUrl: String? = null
    override var createdDate: Date? = null
    override var numViews: Int = 0
    override var numFavorites: Int = 0
    override var favorite: Boolean = false
    override var url: String? = null
    override var photos: RealmList<Photo>? = null
    @Ignore
    override val vertical: Vertical = Vertical.FloorPlans
    @Ignore
    override val placeholderImageId: Int = R.drawable.noimage_home
    @Ignore
    override var sold: Boolean = false
    /**
     * Always false, independent of the ignored sold field.
     */
    override val isSold: Boolean
        get() = false
    override val isFeatured: Boolean
        get() = false
    override val isNoBilling: Boolean
        get() = true

    // Persisted as the ordinal of Listing.Phase
    private var phase: Int = 0

    /**
     * Indexes Phase.values() by the stored ordinal, so the default 0 yields the first constant; a
     * stored value outside the enum's range would throw ArrayIndexOutOfBoundsException.
     */
    override fun getPhase(): Listing.Phase {
        return Listing.Phase.values()[phase]
    }

    /**
     * A null phase is stored as 0, so getPhase then returns the first Phase constant.
     */
    override fun setPhase(phase: Listing.Phase?) {
        this.phase = phase?.ordinal ?: 0
    }

    @Ignore
    override val isStub: Boolean = false
    @Ignore
    override val mainCategoryName: String? = null
    @Ignore
    override val subCategoryName: String? = null
    @Ignore
    override val sellerTypeName: String? = null
    @Ignore
    override val contactFirstName: String? = null
    @Ignore
    override var video: String? = null
    @Ignore
    override var extraName: String? = null
    @Ignore
    override val adJobTypeName: String? = null
    @Ignore
    override val listingDetailFooter: String? = null
    @Ignore
    override val businessName: String? = null
    @Ignore
    override var featuredDates: RealmList<Date>? = null

    private var needsExtraPopulate: Boolean = false

    override fun needsExtraPopulate(): Boolean {
        return needsExtraPopulate
    }

    override fun setNeedsExtraPopulate(needsExtraPopulate: Boolean) {
        this.needsExtraPopulate = needsExtraPopulate
    }

    override val activeCellPhone: String?
        get() = cellPhone

    @Ignore
    override var memberSinceDate: Date? = null
    @Ignore
    override var postedDate: Date? = null
    override val listingDetailTitle: String?
        get() = name
    override val createdTimeAgo: String?
        get() = DateHelper.timeAgoFromDate(createdDate)
    /**
     * The buffer starts as "By Agent", so it is never empty and the separator is always added; if
     * createdTimeAgo gives X the result is "By Agent | X", otherwise just "By Agent".
     * createdTimeAgo is evaluated twice, once for the check and once to append.
     */
    override val listingDetailSubtitle: String
        get() {
            val buf = StringBuffer("By Agent")
            if (!TextUtils.isEmpty(createdTimeAgo)) {
                buf.append(if (buf.isNotEmpty()) " | " else "")
                buf.append(createdTimeAgo)
            }
            return buf.toString()
        }

    /**
     * Built from the community slug and this floor plan's slug; the string template writes a null
     * slug as the text null.
     */
    override val listingUrl: String
        get() = "https://homes.listings.example/community/$communitySlug/floorplan/$slug"
    override val shareText: String
        get() = listingDetailTitle ?: ""
    override val thumbnailUrl: String?
        get() = ListingHelper.getThumbnailUrl(this)
    override val formattedCityState: String?
        get() = FormatHelper.getCityState(city, state)
    override val listingDetailSubSubtitle: String?
        get() = builderName
    /**
     * Always one group that wraps an empty item list.
     */
    override val footerSpecifications: ArrayList<SpecItems>
        get() {
            val specItems = ArrayList<SpecItem>(0)
            val specItemsList = ArrayList<SpecItems>(1)
            specItemsList.add(SpecItems.build(specItems))
            return specItemsList
        }
    @Ignore
    override var expireDate: Date? = null

    /**
     * Adds rows in a fixed order and skips any null or empty value; maxSqft is shown as total and
     * minSqft as finished footage, each comma-formatted, while beds, baths and garages use the
     * range getters below.
     */
    override val specifications: ArrayList<SpecItem>
        get() {
            val specItems = ArrayList<SpecItem>(0)
            if (!TextUtils.isEmpty(propertyType)) specItems.add(SpecItem.build("Property Type", propertyType))
            if (!TextUtils.isEmpty(maxSqft)) specItems.add(SpecItem.build("Total Square Footage", FormatHelper.getCommaSeparatedNumber(maxSqft)))
            if (!TextUtils.isEmpty(minSqft)) specItems.add(SpecItem.build("Finished Square Footage", FormatHelper.getCommaSeparatedNumber(minSqft)))
            if (!TextUtils.isEmpty(beds)) specItems.add(SpecItem.build("Bedrooms", beds))
            if (!TextUtils.isEmpty(baths)) specItems.add(SpecItem.build("Bathrooms", baths))
            if (!TextUtils.isEmpty(garages)) specItems.add(SpecItem.build("Garage", garages))
            return specItems
        }

    /**
     * Reads come from getPrice(false); assignments are discarded.
     */
    override var price: String?
        get() = getPrice(false)
        set(value) {}

    /**
     * Both bounds present gives a range, e.g. minBeds "3" and maxBeds "4" give "3-4", and equal
     * bounds give "3-3"; with one bound only that one is returned; with neither, maxBeds is
     * returned as is (null or empty).
     */
    val beds: String?
        get() = if (!TextUtils.isEmpty(minBeds) && !TextUtils.isEmpty(maxBeds))
            "$minBeds-$maxBeds"
        else
            if (!TextUtils.isEmpty(minBeds)) minBeds else maxBeds
    /**
     * Same rule as beds: "2" and "3" give "2-3", one bound gives that bound, none gives maxBaths.
     */
    val baths: String?
        get() = if (!TextUtils.isEmpty(minBaths) && !TextUtils.isEmpty(maxBaths))
            "$minBaths-$maxBaths"
        else
            if (!TextUtils.isEmpty(minBaths)) minBaths else maxBaths
    /**
     * Same rule as beds, applied to the garage bounds.
     */
    val garages: String?
        get() = if (!TextUtils.isEmpty(minGarage) && !TextUtils.isEmpty(maxGarage))
            "$minGarage-$maxGarage"
        else
            if (!TextUtils.isEmpty(minGarage)) minGarage else maxGarage
    /**
     * Unlike beds, equal bounds collapse: "1800" and "1800" give "1800", while "1800" and "2100"
     * give "1800-2100".
     */
    val sqft: String?
        get() = if (!TextUtils.isEmpty(minSqft) && !TextUtils.isEmpty(maxSqft) && minSqft != maxSqft)
            "$minSqft-$maxSqft"
        else
            if (!TextUtils.isEmpty(minSqft)) minSqft else maxSqft
    /**
     * Billing fields are kept only in memory and nothing in this class fills them.
     */
    @Ignore
    override var billingFirstName: String? = null
    @Ignore
    override var billingLastName: String? = null
    @Ignore
    override var billingAddress1: String? = null
    @Ignore
    override var billingAddress2: String? = null
    @Ignore
    override var billingZip: String? = null
    @Ignore
    override var billingCity: String? = null
    @Ignore
    override var billingPhone: String? = null
    @Ignore
    override var billingCardNumber: String? = null
    @Ignore
    override var billingSecurityCode: String? = null
    @Ignore
    override var billingExpirationMonth: BaseOption? = null
    @Ignore
    override var billingExpirationYear: BaseOption? = null
    @Ignore
    override var billingState: BaseOption? = null

    /**
     * No disclaimer is offered for floor plans.
     */
    override fun getLegalDisclaimer(context: Context?): LegalDisclaimer? {
        return null
    }

    /**
     * Serializes to an empty object; no field is written.
     */
    override fun toJson(): JsonElement {
        return JsonObject()
    }

    /**
     * Combined with communitySlug to form listingUrl.
     */
    var slug: String? = null

    /**
     * Min and max bounds are kept as the raw JSON strings (minSqfeet, maxSqfeet and so on) and
     * combined only by the display getters.
     */
    var minSqft: String? = null

    var maxSqft: String? = null

    var minBeds: String? = null

    var maxBeds: String? = null

    var minBaths: String? = null

    var maxBaths: String? = null

    /**
     * Only minPrice feeds getPrice; maxPrice is stored but not read here.
     */
    var minPrice: String? = null

    var maxPrice: String? = null

    var minGarage: String? = null

    var maxGarage: String? = null

    var logoUrl: String? = null

    var communityId: String? = null

    /**
     * Used both for the detail call id and in listingUrl.
     */
    var communitySlug: String? = null

    var communityName: String? = null

    var builderName: String? = null

    var tourUrl: String? = null

    var propertyType: String? = null

    /**
     * Detail lookups use the parent community's slug, not this floor plan's id.
     */
    override val idForDetailCall: String?
        get() = communitySlug

    override fun populateWithDraftId() {
        id = ListingHelper.getDraftListingId()
    }

    override fun hasDraftListingId(): Boolean {
        return ListingHelper.hasDraftListingId(id)
    }

    /**
     * activeCellPhone is cellPhone; TextUtils.isEmpty treats null and "" alike.
     */
    override fun textingAvailable(): Boolean {
        return !TextUtils.isEmpty(activeCellPhone)
    }

    override fun callingAvailable(): Boolean {
        return phone != null && phone!!.isNotEmpty()
    }

    override fun emailingAvailable(): Boolean {
        return email != null && email!!.isNotEmpty()
    }

    override fun websiteAvailable(): Boolean {
        return url != null && url!!.isNotEmpty()
    }

    override fun facebookAvailable(): Boolean {
        return false
    }

    /**
     * Website and Facebook are not counted as contact info.
     */
    override fun hasAnyContactInfo(): Boolean {
        return callingAvailable() || emailingAvailable() || textingAvailable()
    }

    override fun hasActiveFeaturedDate(todayOnly: Boolean): Boolean {
        return false
    }

    override val isFavorite: Boolean
        get() = favorite

    /**
     * includeModifiers has no effect. minPrice must parse as an Int: "250000" is formatted by
     * FormatHelper.getPrice, while "", "250000.50" or a value above Int.MAX_VALUE yield null.
     */
    override fun getPrice(includeModifiers: Boolean): String? {
        return if (minPrice?.toIntOrNull() == null) null else FormatHelper.getPrice(minPrice, false)
    }

    override fun usingBandwidthPhone(): Boolean {
        return false
    }

    companion object {

        /**
         * Returns an empty list when builderCommunity or its floorplans array is missing. The
         * community JSON is converted again on each iteration, and elements that are not objects
         * are skipped via continue.
         */
        fun convertFromJsonResponse(json: JsonElement?): List<FloorPlanListing> {
            val listings = ArrayList<FloorPlanListing>()

            JsonHelper.getJsonObjectUnderElement(json, "builderCommunity")?.let { community ->
                JsonHelper.getJsonArrayUnderElement(community, "floorplans")?.let { floorplans ->
                    for (floorplan in floorplans) {
                        val communityListing = CommunityListing.convertFromJson(DataStore.realm, community)
                        val floorPlanListing = convertFromJson(floorplan, communityListing) ?: continue
                        listings.add(floorPlanListing)
                    }
                }
            }

            return listings
        }

        /**
         * Expects the floor plan under data.attributes and the community under
         * data.relationships.secondaryListing.attributes. Returns null when the community cannot
         * be converted or the attributes are not an object.
         */
        fun convertFromFavoriteJson(data: JsonObject): FloorPlanListing? {

            val attributes = JsonHelper.getJsonObjectUnderObject(data, "attributes")
            val relationships = JsonHelper.getJsonObjectUnderObject(data, "relationships")
            val secondaryListing = JsonHelper.getJsonObjectUnderObject(relationships, "secondaryListing")
            val secondaryListingAttributes = JsonHelper.getJsonObjectUnderObject(secondaryListing, "attributes")

            val communityListing = CommunityListing.convertFromJson(DataStore.realm, secondaryListingAttributes)
            if (communityListing != null) {
                val listing = convertFromJson(attributes, communityListing) ?: return null

                // These ids replace those set by convertFromJson: the payload's top-level id
                // becomes the listing id and the secondaryListing id becomes the community id.
                listing.id = JsonHelper.getStringFromObject(data, "id", "")
                listing.communityId = JsonHelper.getStringFromObject(secondaryListing, "id", "")

                // Here primaryImage is read as an object holding ksl_url, which replaces the
                // string value convertFromJson read under the same key.
                val primaryImage = JsonHelper.getJsonObjectUnderObject(attributes, "primaryImage")
                listing.defaultImageUrl = JsonHelper.getStringFromObject(primaryImage, "ksl_url", "")
                listing.favorite = true
                // Recomputed because the first count was matched against communityListing.id,
                // while communityId has just been replaced.
                listing.numFavorites = getFavoriteCountFromJson(attributes, listing.communityId)

                listing.setNeedsExtraPopulate(true)

                return listing
            }
            return null
        }

        /**
         * The base fields are read first, so the community values assigned afterwards win: they
         * overwrite the builder name, logo and member id read from the builder object, taking
         * builderName from the community's agentAgency.
         */
        fun convertFromJson(json: JsonElement, communityListing: CommunityListing): FloorPlanListing? {
            val listing = convertFromJson(json, communityListing.id)
            if (listing != null) {
                listing.email = communityListing.email
                listing.phone = communityListing.phone
                listing.cellPhone = communityListing.cellPhone
                listing.city = communityListing.city
                listing.state = communityListing.state
                listing.zip = communityListing.zip
                listing.contactName = communityListing.contactName
                listing.communityId = communityListing.id
                listing.communityName = communityListing.name
                listing.communitySlug = communityListing.slug
                listing.builderName = communityListing.agentAgency
                listing.logoUrl = communityListing.logoUrl
                listing.memberId = communityListing.memberId
            }
            return listing
        }

        /**
         * Returns null only when the element is not a JSON object; missing string fields default
         * to "".
         */
        fun convertFromJson(json: JsonElement, communityId: String?): FloorPlanListing? {

            val jsonObject = JsonHelper.jsonObjectFromElement(json) ?: return null
            val listing = FloorPlanListing()

            listing.id = JsonHelper.getStringFromObject(jsonObject, "id", "")
            listing.name = JsonHelper.getStringFromObject(jsonObject, "name", "")
            listing.description = JsonHelper.getStringFromObject(jsonObject, "description", "")
            listing.defaultImageUrl = JsonHelper.getStringFromObject(jsonObject, "primaryImage", "")
            listing.url = JsonHelper.getStringFromObject(jsonObject, "url", "")
            listing.slug = JsonHelper.getStringFromObject(jsonObject, "slug", "")
            listing.minPrice = JsonHelper.getStringFromObject(jsonObject, "minPrice", "")
            listing.maxPrice = JsonHelper.getStringFromObject(jsonObject, "maxPrice", "")
            listing.minSqft = JsonHelper.getStringFromObject(jsonObject, "minSqfeet", "")
            listing.maxSqft = JsonHelper.getStringFromObject(jsonObject, "maxSqfeet", "")
            listing.minBeds = JsonHelper.getStringFromObject(jsonObject, "minBeds", "")
            listing.maxBeds = JsonHelper.getStringFromObject(jsonObject, "maxBeds", "")
            listing.minGarage = JsonHelper.getStringFromObject(jsonObject, "minGarage", "")
            listing.maxGarage = JsonHelper.getStringFromObject(jsonObject, "maxGarage", "")
            listing.minBaths = JsonHelper.getStringFromObject(jsonObject, "minBaths", "")
            listing.maxBaths = JsonHelper.getStringFromObject(jsonObject, "maxBaths", "")
            listing.tourUrl = JsonHelper.getStringFromObject(jsonObject, "tour3DUrl", "")
            listing.propertyType = JsonHelper.getStringFromObject(jsonObject, "propertyType", "")

            // An object form carries epoch seconds under "sec": sec 86400 gives Date(86400000),
            // one day after the epoch. It is widened to Long before multiplying so large second
            // counts cannot overflow Int, and 0 leaves createdDate null. Otherwise createTime is
            // parsed as a string.
            val createTime = JsonHelper.getJsonObjectUnderObject(jsonObject, "createTime")
            if (createTime != null) {
                val dateInSeconds = JsonHelper.getIntFromElement(createTime, "sec", 0).toLong()
                if (dateInSeconds != 0L) {
                    listing.createdDate = Date(dateInSeconds * 1000)
                }
            } else {
                listing.createdDate = DateHelper.dateFromGmtOrEpochFormats(JsonHelper.getStringFromObject(jsonObject, "createTime", ""))
            }

            listing.numViews = JsonHelper.getIntFromObject(jsonObject, "views", 0)

            // The count is matched against the communityId argument, not a field of this JSON.
            listing.numFavorites = getFavoriteCountFromJson(jsonObject, communityId)
            val memberFavorites = JsonHelper.getJsonArrayUnderObject(jsonObject, "memberFavorites")
            // Any element in memberFavorites marks the listing as a favorite; a missing or empty
            // array leaves it false.
            listing.favorite = memberFavorites != null && memberFavorites.any()

            // The default image becomes the first photo before ListingHelper.setPhotosFromJson
            // receives the listing and the JSON.
            if (!TextUtils.isEmpty(listing.defaultImageUrl)) {
                listing.photos = RealmList()
                listing.photos!!.add(Photo.photoWithUrl(listing.defaultImageUrl))
            }
            ListingHelper.setPhotosFromJson(listing, jsonObject)

            val builder = JsonHelper.getJsonObjectUnderObject(jsonObject, "builder")
            listing.builderName = JsonHelper.getStringFromObject(builder, "name", "")
            listing.logoUrl = JsonHelper.getStringFromObject(builder, "logo", "")
            listing.memberId = JsonHelper.getStringFromObject(builder, "memberId", "")

            // Assigns the private backing field directly, which has the same effect as
            // setNeedsExtraPopulate(true).
            listing.needsExtraPopulate = true
            return listing
        }

        /**
         * Returns favoriteCount from the first favorites entry whose communityId equals the
         * argument. For communityId "c7", entries [{communityId "c2", favoriteCount 5},
         * {communityId "c7", favoriteCount 3}] give 3. Entries without communityId are skipped, so
         * a null argument never matches; no array or no match gives 0.
         */
        private fun getFavoriteCountFromJson(jsonObject: JsonObject, communityId: String?): Int {
            val favorites = JsonHelper.getJsonArrayUnderObject(jsonObject, "favorites")
            if (favorites != null) {
                for (favoriteElement in favorites) {
                    val favCommunityId = JsonHelper.getStringFromElement(favoriteElement, "communityId", null)
                    if (favCommunityId != null) {
                        if (favCommunityId == communityId) {
                            return JsonHelper.getIntFromElement(favoriteElement, "favoriteCount", 0)
                        }
                    }
                }
            }
            return 0
        }
    }
}
