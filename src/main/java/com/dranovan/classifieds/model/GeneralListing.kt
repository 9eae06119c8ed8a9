/*
 * Models a general-category classified listing that Realm stores, and converts it to and from the
 * JSON shapes the server returns and accepts. The companion's convertFrom* methods unwrap a
 * response under "_source", "items"/"ads" or "alerts", then pass each object to convertFromJson.
 * That method fills fields from several alternative key spellings and resolves options and
 * categories through lookups in the given realm. Computed properties such as price, phone,
 * activeCellPhone and the detail titles derive display values from the stored fields on every
 * read. convertToJsonForPost and convertToJsonForEditFeaturedDates build request bodies back from
 * a listing, and queryListings reads stored listings filtered by phase.
 */
package com.dranovan.classifieds.model

import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.CallForQuoteHelper
import com.dranovan.classifieds.helper.DateHelper
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.helper.ListingHelper
import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.time.LocalDate
import java.math.BigDecimal
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

open class GeneralListing : RealmObject(), Listing {

    @PrimaryKey
    @Required
    override var id: String = ""

    var title: String? = null
    var subcategoryId: String? = null

    // Raw price, kept alongside price for getPrice(includeModifiers)
    private var _price: String? = null

    /**
     * Reads go through getModifiedPrice with modifiers on, so a stored "10" can come back as
     * "10/month"; when no override applies, the raw value is returned. The setter writes both this
     * backing field and _price, so getPrice(false) sees the same raw value.
     */
    override var price: String? = null
            get() = getModifiedPrice(true, field) ?: field
            set(value) {
                field = value
                _price = value
            }

    /**
     * Returns an override string or null, checking in this order: a "wanted" market type
     * (case-insensitive) beats everything, then a category that ListingHelper reports as free,
     * then the price modifier key, but only when includeModifiers is true. For price "25" and key
     * "perWeek" the result is "25/week". With an unknown modifier key the result is null, and
     * callers fall back to the raw price.
     */
    private fun getModifiedPrice(includeModifiers: Boolean, price: String?): String? {
        if (marketType?.key.equals("wanted", true))
            return "ISO"

        if (ListingHelper.isCategoryFree(category))
            return "FREE"

        val priceModifier = priceModifier
        if (includeModifiers && priceModifier != null) {
            val key = priceModifier.key
            if (key.equals("perMonth", true))
                return "$price/month"
            else if (key.equals("perWeek", true))
                return "$price/week"
            else if (key.equals("perDay", true))
                return "$price/day"
            else if (CallForQuoteHelper.isPriceModifierCallForQuote(key))
                return "Call for Quote"
        }

        return null
    }
    var priceModifier: BaseOption? = null
    var condition: BaseOption? = null
    override var memberId: String? = null
    var sellerType: BaseOption? = null

    override var description: String? = null

    /**
     * A valid, managed category is copied out of Realm on assignment, so the listing holds a
     * detached object. An unmanaged or null value is stored as given.
     */
    var category: Category? = null
        set(value) {
            field = if (value != null && value.isValid && value.isManaged)
                DataStore.realm.copyFromRealm(value)
            else
                value
        }

    var subcategory: Category? = null
        set(value) {
            field = if (value != null && value.isValid && value.isManaged)
                DataStore.realm.copyFromRealm(value)
            else
                value
        }

    var marketType: BaseOption? = null
        set(value) {
            field = if (value != null) DataStore.realm.copyFromRealm(value) else null
        }

    override var email: String? = null

    // The bandwidth phone takes precedence over the listing's own phone
    override var phone: String? = null
        get() = if (!bandwidthPhone.isNullOrEmpty()) bandwidthPhone else field

    override var cellPhone: String? = null
    var workPhone: String? = null

    var dealerInfo: ClassifiedsDealerInfo? = null

    var isEmailHidden = false
    var isPhoneHidden = false
    var bandwidthPhone: String? = null
    /**
     * Only when this is true do activeCellPhone, and through it textingAvailable, use
     * bandwidthPhone instead of cellPhone.
     */
    var isBandwidthPhoneIsTextable = false
    private var isTextAllowed = false

    var street1: String? = null
    var street2: String? = null
    override var city: String? = null
    override var state: String? = null
    override var zip: String? = null
    override var defaultImageUrl: String? = null

    override var createdDate: Date? = null
    override var postedDate: Date? = null
    override var expireDate: Date? = null
    override var photos: RealmList<Photo>? = null
    override var contactName: String? = null

    override var featuredDates: RealmList<Date>? = null
    var status: String? = null
    override var memberSinceDate: Date? = null

    override var numViews: Int = 0
    override var numFavorites: Int = 0
    override var favorite: Boolean = false
    override var sold: Boolean = false

    override var noBilling: Boolean = false
    override var billingCardNumber: String? = null
    override var billingExpirationMonth: BaseOption? = null
    override var billingExpirationYear: BaseOption? = null
    override var billingSecurityCode: String? = null
    override var billingFirstName: String? = null
    override var billingLastName: String? = null
    override var billingAddress1: String? = null
    override var billingAddress2: String? = null
    override var billingZip: String? = null
    override var billingCity: String? = null
    override var billingState: BaseOption? = null
    override var billingPhone: String? = null

    @Ignore override var name: String? = null
    @Ignore override var url: String? = null
    @Ignore override val businessName: String? = null
    @Ignore var alertId: String? = null
        private set
    @Ignore override var isFeatured = false
    @Ignore override var video: String? = null
    @Ignore override val listingDetailFooter: String? = null
    @Ignore @JvmField var mergedDealerInfo = false
    @Ignore override val specifications: ArrayList<SpecItem>? = null
    @Ignore override var extraName: String? = null

    /**
     * Persisted flag, read and written only through needsExtraPopulate() and
     * setNeedsExtraPopulate().
     */
    private var needsExtraPopulate = false
    /**
     * Holds Listing.Phase as its ordinal so queryListings can filter on it in Realm. A null phase
     * is saved as 0, the same as the first Phase constant.
     */
    private var phase: Int = 0

    override fun needsExtraPopulate(): Boolean {
        return needsExtraPopulate
    }

    override fun setNeedsExtraPopulate(needsExtraPopulate: Boolean) {
        this.needsExtraPopulate = needsExtraPopulate
    }

    /**
     * Depends on activeCellPhone, so a textable bandwidth phone enables texting even when
     * cellPhone is empty.
     */
    override fun textingAvailable(): Boolean {
        return !TextUtils.isEmpty(activeCellPhone)
    }

    /**
     * Reads through the phone getter, so a non-empty bandwidthPhone makes calling available even
     * with no stored phone.
     */
    override fun callingAvailable(): Boolean {
        return !(phone.isNullOrEmpty())
    }

    override fun emailingAvailable(): Boolean {
        return !(email.isNullOrEmpty())
    }

    override fun hasAnyContactInfo(): Boolean {
        return callingAvailable() || emailingAvailable() || textingAvailable()
    }

    override fun populateWithDraftId() {
        id = ListingHelper.getDraftListingId()
    }

    override fun hasDraftListingId(): Boolean {
        return ListingHelper.hasDraftListingId(id)
    }

    /**
     * Reads _price rather than the backing field of price. The modifier suffix is therefore left
     * off when includeModifiers is false, while the wanted and free overrides are returned either
     * way. For raw "40" with modifier perDay, getPrice(true) gives "40/day" and getPrice(false)
     * gives "40".
     */
    override fun getPrice(includeModifiers: Boolean): String? {
        return getModifiedPrice(includeModifiers, _price) ?: _price
    }

    override fun setPhase(phase: Listing.Phase?) {
        if (phase == null)
            this.phase = 0
        else
            this.phase = phase.ordinal
    }

    /**
     * Indexes Phase.values() by the stored ordinal, so reordering the Phase constants would change
     * the phase of listings that are already saved.
     */
    override fun getPhase(): Listing.Phase {
        return Listing.Phase.values()[phase]
    }

    /**
     * Matches the precedence in the phone getter: true exactly when that getter returns
     * bandwidthPhone instead of the stored phone.
     */
    override fun usingBandwidthPhone(): Boolean {
        return !bandwidthPhone.isNullOrEmpty()
    }

    override val thumbnailUrl: String? get() {
        return ListingHelper.getThumbnailUrl(this)
    }

    override val formattedCityState: String? get() {
        return FormatHelper.getCityState(city, state)
    }

    override fun toJson(): JsonElement {
        return convertToJsonForPost(this, photos, Listing.PostType.DEFAULT)
    }

    /**
     * Converts each stored Date to a LocalDate through java.sql.Date and compares it with today's
     * date. With todayOnly true, only a date equal to today counts; with false, any date today or
     * later counts. Dates of yesterday and tomorrow give false for todayOnly and true otherwise. A
     * null list gives false.
     */
    override fun hasActiveFeaturedDate(todayOnly: Boolean): Boolean {
        val featuredDates = featuredDates
        if (featuredDates != null) {
            val today = LocalDate.now()
            for (featuredDate in featuredDates) {
                val date = DateHelper.toLocalDate(java.sql.Date(featuredDate.time))
                if (date.isEqual(today) || !todayOnly && date.isAfter(today)) {
                    return true
                }
            }
        }

        return false
    }

    override val createdTimeAgo: String? get() {
        return DateHelper.timeAgoFromDate(createdDate)
    }

    override val mainCategoryName: String? get() {
        return category?.name
    }

    override val subCategoryName: String? get() {
        return subcategory?.name
    }

    override val sellerTypeName: String? get() {
        return if (sellerType == null) null else sellerType!!.name
    }

    override val adJobTypeName: String? get() {
        return if (marketType == null) null else marketType!!.name
    }

    /**
     * The comparison ignores case, so "stub" and "STUB" also count; convertFromJson likewise keeps
     * a Stub status from marking a listing sold.
     */
    override val isStub: Boolean
        get() = "Stub".equals(status, true)

    override val isFavorite: Boolean get() {
        return favorite
    }

    override val isSold: Boolean get() {
        return sold
    }

    override val isNoBilling: Boolean get() {
        return this.noBilling
    }

    override val shareText: String? get() {
        return listingDetailTitle
    }

    override val contactFirstName: String? get() {
        return FormatHelper.getFirstName(contactName)
    }

    override val listingDetailTitle: String? get() {
        return title
    }

    override val listingDetailSubtitle: String get() {
        return ""
    }

    /**
     * Joins the non-empty parts, putting ", " between city and state and "  |  " before the
     * time-ago text. City "Springfield", state "IL" and "3 days ago" give "Springfield, IL  |  3
     * days ago". With no city, the result starts at the state; with nothing set, it is empty.
     */
    override val listingDetailSubSubtitle: String get() {
        val subSubTitle = StringBuilder(20)

        if (!city.isNullOrEmpty()) {
            subSubTitle.append(city)
        }

        if (!state.isNullOrEmpty()) {
            if (subSubTitle.isNotEmpty()) {
                subSubTitle.append(", ")
            }

            subSubTitle.append(state)
        }

        val timeAgo = createdTimeAgo
        if (!timeAgo.isNullOrEmpty()) {
            if (subSubTitle.isNotEmpty()) {
                subSubTitle.append("  |  ")
            }

            subSubTitle.append(timeAgo)
        }

        return subSubTitle.toString()
    }

    /**
     * Returns one group. Its first item is always the ad number. The category row (using the
     * subcategory name and the extra true flag) and the member-since row are added only when those
     * values exist.
     */
    override val footerSpecifications: ArrayList<SpecItems>? get() {
        val classifiedSpecs = ArrayList<SpecItem>(1)

        classifiedSpecs.add(SpecItem.build("Ad Number", id))

        val subCategoryName = this.subCategoryName
        if (!subCategoryName.isNullOrEmpty()) {
            classifiedSpecs.add(SpecItem.build("Category", subCategoryName, true))
        }

        val memberSinceDate = this.memberSinceDate
        if (memberSinceDate != null) {
            classifiedSpecs.add(SpecItem.build("Member Since", FormatHelper.getMonthYearFormatDate(memberSinceDate)))
        }

        val listingDetailSpecs = ArrayList<SpecItems>(1)
        listingDetailSpecs.add(SpecItems.build(classifiedSpecs))

        return listingDetailSpecs
    }

    override val vertical: Vertical get() {
        return Vertical.General
    }

    override val placeholderImageId: Int get() {
        return R.drawable.noimage_bike
    }

    override fun websiteAvailable(): Boolean {
        return false
    }

    override fun facebookAvailable(): Boolean {
        return false
    }

    /**
     * Uses the subcategory object's catId when one is set, otherwise the raw subcategoryId. A
     * disclaimer is built only when that id is in the fixed list below; otherwise the result is
     * null. Title and description come from string resources and stay null when context is null.
     */
    override fun getLegalDisclaimer(context: Context?): LegalDisclaimer? {
        var legalDisclaimer: LegalDisclaimer? = null
        if (subcategory != null || subcategoryId != null) {
            val subCatId = if (subcategory != null) subcategory!!.catId else subcategoryId
            if (listOf("106", "449", "448", "452", "107", "489", "113").contains(subCatId)) {
                legalDisclaimer = LegalDisclaimer()
                legalDisclaimer.setTitle(context?.resources?.getString(R.string.legality_of_sales_and_purchase))
                legalDisclaimer.setDesc(context?.resources?.getString(R.string.if_you_sell_or_purchase_livestock))
            }
        }

        return legalDisclaimer
    }

    /**
     * bandwidthPhone is used only when it is marked textable and is non-empty; otherwise cellPhone
     * is returned, which may itself be null.
     */
    override val activeCellPhone: String? get() {
        return if (isBandwidthPhoneIsTextable && !TextUtils.isEmpty(bandwidthPhone)) bandwidthPhone else cellPhone
    }

    override val idForDetailCall: String get() {
        return id
    }

    override val listingUrl: String get() {
        return "https://listings.example/listing/$id"
    }

    companion object {
        /**
         * Convenience overload that queries the shared DataStore.realm.
         */
        fun queryListings(phase: Listing.Phase, useSnapshot: Boolean = false): List<*> {
            return queryListings(DataStore.realm, phase, useSnapshot)
        }

        /**
         * Filters on the stored phase ordinal and sorts by createdDate: newest first for drafts,
         * oldest first for every other phase. Without a snapshot, the returned results stay live
         * and change as matching rows are added, removed or change phase. createSnapshot fixes the
         * membership, which keeps iteration stable when the caller changes listings while looping.
         */
        fun queryListings(realm: Realm, phase: Listing.Phase, useSnapshot: Boolean): List<*> {
            var listings: OrderedRealmCollection<GeneralListing> = realm.where(GeneralListing::class.java)
                    .equalTo("phase", phase.ordinal)
                    .findAll()

            listings = listings.sort("createdDate", if (phase == Listing.Phase.DRAFT) Sort.DESCENDING else Sort.ASCENDING)

            if (useSnapshot)
                listings = listings.createSnapshot()

            return listings
        }

        /**
         * Each array element is expected to wrap its listing under "_source". Elements without
         * that key, or ones convertFromJson rejects, are skipped. A null array gives an empty
         * list.
         */
        fun convertFromElasticJsonResponse(realm: Realm?,
                                           jsonArray: JsonArray?): List<GeneralListing> {
            val processedListings = ArrayList<GeneralListing>()

            if (jsonArray == null)
                return processedListings

            var listingJsonElement: JsonElement?
            var processedListing: GeneralListing?

            for (jsonElement in jsonArray) {
                listingJsonElement = JsonHelper.getJsonElementUnderElement(jsonElement, "_source")
                if (listingJsonElement != null) {
                    processedListing = convertFromJson(realm, listingJsonElement)
                    if (processedListing != null) {
                        processedListings.add(processedListing)
                    }
                }
            }

            return processedListings
        }

        /**
         * Looks for the listing array under "items" and falls back to "ads" only when "items" is
         * absent. A response that is not an object, or has neither array, gives an empty list.
         */
        fun convertFromJsonResponse(realm: Realm?, jsonResponse: JsonElement?): List<GeneralListing> {
            val listings = ArrayList<GeneralListing>()

            val jsonObject = JsonHelper.jsonObjectFromElement(jsonResponse)
            val jsonArray = if (jsonObject != null)
                JsonHelper.getJsonArrayUnderObject(jsonObject, "items")
                        ?: JsonHelper.getJsonArrayUnderObject(jsonObject, "ads")
            else
                null

            if (jsonArray != null) {
                for (elementItem in jsonArray) {
                    val listing = convertFromJson(realm, elementItem)
                    if (listing != null) {
                        listings.add(listing)
                    }
                }
            }

            return listings
        }

        fun convertFromAlertsJsonResponse(jsonResponse: JsonElement?): List<GeneralListing> {
            val realm = DataStore.realm
            val listings = ArrayList<GeneralListing>()

            val jsonObject = JsonHelper.jsonObjectFromElement(jsonResponse)
            val jsonArray = if (jsonObject != null) JsonHelper.getJsonArrayUnderObject(jsonObject, "alerts") else null
            if (jsonArray != null) {
                var processedListing: GeneralListing?

                for (jsonElement in jsonArray) {
                    val listingObject = JsonHelper.getJsonObjectUnderElement(jsonElement, "listing")
                    if (listingObject != null) {
                        processedListing = convertFromJson(realm, listingObject)
                        if (processedListing != null) {
                            val alertJson = JsonHelper.getJsonObjectUnderElement(jsonElement, "alertId")
                            if (alertJson != null) {
                                processedListing.alertId = JsonHelper.getStringFromObject(alertJson, "\$id", null)
                            }

                            listings.add(processedListing)
                        }
                    }
                }
            }

            return listings
        }

        /**
         * Builds a new unmanaged listing from one detail or search object, and returns null only
         * when the element is not a JSON object. For most fields, several key spellings are tried
         * in a fixed order and the first non-empty value wins. Options and categories are looked
         * up in the given realm and stay null when nothing matches.
         */
        fun convertFromJson(realm: Realm?,
                            detailOrElasticJsonObject: JsonElement?): GeneralListing? {
            var id: String?
            val processedListing = GeneralListing()
            var jsonObject = JsonHelper.jsonObjectFromElement(detailOrElasticJsonObject)
            if (jsonObject == null) {
                return null
            }

            // "sid" is preferred over "id". When neither is present, the !! below throws instead
            // of returning null.
            id = JsonHelper.getStringFromObject(jsonObject, "sid", null)
            if (id == null) {
                id = JsonHelper.getStringFromObject(jsonObject, "id", null)
            }
            processedListing.id = id!!

            // "business" is preferred over "sellerType", defaulting to "Private". Only the exact
            // strings "Private" and "Business" map to an option; any other value, including a
            // lower-case one, leaves sellerType null.
            var sellerType = JsonHelper.getStringFromObject(jsonObject, "business", null)
            if (sellerType == null) {
                sellerType = JsonHelper.getStringFromObject(jsonObject, "sellerType", null)
            }
            if (sellerType == null) {
                sellerType = "Private"
            }

            if (sellerType == "Private") {
                processedListing.sellerType = BaseOption.queryOptionWithKey(realm, Vertical.General, "sellerType",
                        "private")
            } else if (sellerType == "Business") {
                processedListing.sellerType = BaseOption.queryOptionWithKey(realm, Vertical.General, "sellerType",
                        "business")
            }

            // A "markettype" value is used as given, while a camel-case "marketType" value is
            // lower-cased, so "Wanted" becomes "wanted". If no option matches the resulting key,
            // the "sale" option is used instead.
            var marketType = JsonHelper.getStringFromElement(jsonObject, "markettype", null)
            if (marketType == null) {
                marketType = JsonHelper.getStringFromElement(jsonObject, "marketType", null)
                marketType = marketType?.lowercase()
            }
            if (marketType == null) {
                marketType = "sale"
            }
            processedListing.marketType = BaseOption.queryOptionWithKey(realm, Vertical.General, "market_type", marketType)
            if (processedListing.marketType == null) {
                processedListing.marketType = BaseOption.queryOptionWithKey(realm, Vertical.General, "market_type", "sale")
            }

            var bandwidthInfoElement: JsonObject?

            processedListing.title = JsonHelper.getStringFromObject(jsonObject, "title", "")
            // An empty "memberid" falls back to "memberId"; if both are absent, the empty default
            // is stored.
            var memberId = JsonHelper.getStringFromObject(jsonObject, "memberid", "")
            if (memberId == null || memberId.isEmpty()) {
                memberId = JsonHelper.getStringFromObject(jsonObject, "memberId", "")
            }
            processedListing.memberId = memberId

            // Non-empty prices pass through FormatHelper.getPrice first. Assigning through the
            // price setter fills _price as well.
            var price = JsonHelper.getStringFromObject(jsonObject, "price", "")
            if (!TextUtils.isEmpty(price)) {
                price = FormatHelper.getPrice(price, true)
            }
            processedListing.price = price

            // Call-for-quote keys get an option built by CallForQuoteHelper instead of a Realm
            // lookup; other keys, including an empty one, go to the query.
            var priceModifier = JsonHelper.getStringFromObject(jsonObject, "priceModifier", "")
            if (CallForQuoteHelper.isPriceModifierCallForQuote(priceModifier)) {
                processedListing.priceModifier = CallForQuoteHelper.createOption()
            } else {
                processedListing.priceModifier = BaseOption.queryOptionWithKey(realm, Vertical.General, "priceModifier", priceModifier)
            }

            val newUsed = JsonHelper.getStringFromObject(jsonObject, "newUsed", "")
            if (!TextUtils.isEmpty(newUsed)) {
                processedListing.condition = BaseOption.queryOptionWithKey(realm, Vertical.General, "condition", newUsed)
            }

            var email = JsonHelper.getStringFromObject(jsonObject, "contactemail", "")
            if (email.isEmpty()) {
                email = JsonHelper.getStringFromObject(jsonObject, "contact_email", "")
            }
            if (email.isEmpty()) {
                email = JsonHelper.getStringFromObject(jsonObject, "email", "")
            }
            processedListing.email = email

            processedListing.city = JsonHelper.getStringFromObject(jsonObject, "city", "")
            processedListing.state = JsonHelper.getStringFromObject(jsonObject, "state", "")
            processedListing.zip = JsonHelper.getStringFromObject(jsonObject, "zip", "")

            var description = JsonHelper.getStringFromObject(jsonObject, "description", "")
            if (description.isEmpty()) {
                description = JsonHelper.getStringFromObject(jsonObject, "body", "")
            }
            processedListing.description = description


            var contactName = JsonHelper.getStringFromObject(jsonObject, "contactfullname", "")
            if (contactName.isEmpty()) {
                contactName = JsonHelper.getStringFromObject(jsonObject, "contact_name", "")
            }
            if (contactName.isEmpty()) {
                contactName = JsonHelper.getStringFromObject(jsonObject, "name", "")
            }
            processedListing.contactName = contactName

            // Populate the display time
            bandwidthInfoElement = JsonHelper.getJsonObjectUnderObject(jsonObject, "displayTime")
            // A "displayTime" object holds epoch seconds under "sec". They are widened to Long
            // before multiplying by 1000, because Int milliseconds overflow past about 2,147,483
            // seconds. Without that object, three string keys are tried in turn and parsed by
            // DateHelper.
            if (bandwidthInfoElement != null) {
                val seconds = JsonHelper.getIntFromObject(bandwidthInfoElement, "sec", 0).toLong()
                processedListing.createdDate = Date(seconds * 1000)
            } else {
                var displayTime = JsonHelper.getStringFromObject(jsonObject, "display_time", "")
                if (displayTime.isEmpty()) {
                    displayTime = JsonHelper.getStringFromObject(jsonObject, "displaytime", "")
                }
                if (displayTime.isEmpty()) {
                    displayTime = JsonHelper.getStringFromObject(jsonObject, "displayTime", "")
                }
                processedListing.createdDate = DateHelper.dateFromGmtOrEpochFormats(displayTime)
            }

            // Populate the Expire time
            bandwidthInfoElement = JsonHelper.getJsonObjectUnderObject(jsonObject, "expireTime")
            if (bandwidthInfoElement != null) {
                val seconds = JsonHelper.getIntFromObject(bandwidthInfoElement, "sec", 0).toLong()
                // A zero or missing "sec" leaves expireDate null instead of setting it to the
                // epoch.
                if (seconds != 0L) {
                    processedListing.expireDate = Date(seconds * 1000)
                }
            }

            // Populate the Member section if available
            bandwidthInfoElement = JsonHelper.getJsonObjectUnderObject(jsonObject, "memberInfo")
            if (bandwidthInfoElement != null) {
                // Unlike expireTime, a memberInfo object with no "memberSince" still sets
                // memberSinceDate, to epoch zero.
                val memberSinceUnixTime = JsonHelper.getIntFromObject(bandwidthInfoElement, "memberSince", 0).toLong()
                processedListing.memberSinceDate = Date(memberSinceUnixTime * 1000)
            }

            // Populate the favorites and views
            processedListing.numFavorites = JsonHelper.getIntFromObject(jsonObject, "favorited", 0)
            processedListing.numViews = JsonHelper.getIntFromElement(jsonObject, "pageviews", 0)

            // Populate the sold status
            val sold = JsonHelper.getIntFromObject(jsonObject, "sold", -1)

            processedListing.status = JsonHelper.getStringFromObject(jsonObject, "status", null)
            // An explicit sold value of 1 means sold, and any other number means not sold. Without
            // the field, a listing is sold when its status is present and is none of "a", "Active"
            // or "Stub", the last two compared case-insensitively. Status "Expired" gives true; a
            // null status gives false.
            processedListing.sold = if (sold != -1)
                sold == 1
            else
                processedListing.status != null
                        && processedListing.status != "a"
                        && !processedListing.status!!.equals("Active", true)
                        && !processedListing.status!!.equals("Stub", true)

            // The main phone is the first non-empty value among the home, cell and work keys
            // without underscores, then the underscored home and cell keys.
            var contactPhone = JsonHelper.getStringFromObject(jsonObject, "contacthomephone", "")
            if (contactPhone.isEmpty()) {
                contactPhone = JsonHelper.getStringFromObject(jsonObject, "contactcellphone", "")
            }
            if (contactPhone.isEmpty()) {
                contactPhone = JsonHelper.getStringFromObject(jsonObject, "contactworkphone", "")
            }
            if (contactPhone.isEmpty()) {
                contactPhone = JsonHelper.getStringFromObject(jsonObject, "contact_home_phone", "")
            }
            if (contactPhone.isEmpty()) {
                contactPhone = JsonHelper.getStringFromObject(jsonObject, "contact_cell_phone", "")
            }
            var cellContactPhone = JsonHelper.getStringFromObject(jsonObject, "contactcellphone", "")
            if (cellContactPhone.isEmpty()) {
                cellContactPhone = JsonHelper.getStringFromObject(jsonObject, "contact_cell_phone", "")
            }
            // Second set of phone fields
            val homePhone = JsonHelper.getStringFromObject(jsonObject, "homePhone", null)
            val cellPhone = JsonHelper.getStringFromObject(jsonObject, "cellPhone", null)
            val workPhone = JsonHelper.getStringFromObject(jsonObject, "workPhone", null)
            // The camel-case keys run after and override the earlier chain: homePhone, then
            // cellPhone, then workPhone supplies the main phone when non-null. A non-null
            // cellPhone also replaces the cell number.
            if (homePhone != null) {
                contactPhone = homePhone
            } else if (cellPhone != null) {
                contactPhone = cellPhone
            } else if (workPhone != null) {
                contactPhone = workPhone
            }
            if (cellPhone != null) {
                cellContactPhone = cellPhone
            }

            // Both numbers are normalized by FormatHelper.getPhoneNumber before storing. The main
            // number is assigned to the backing field, and bandwidth precedence applies only when
            // phone is read.
            processedListing.phone = FormatHelper.getPhoneNumber(contactPhone)
            processedListing.cellPhone = FormatHelper.getPhoneNumber(cellContactPhone)
            processedListing.dealerInfo = ClassifiedsDealerInfo.buildFromJson(JsonHelper.getJsonObjectUnderObject(jsonObject, "dealerInfo"))

            processedListing.numFavorites = JsonHelper.getIntFromElement(jsonObject, "favorited", 0)
            processedListing.numViews = JsonHelper.getIntFromElement(jsonObject, "pageviews", 0)

            // "nid" is looked up as a child category id, and the found subcategory's parentId then
            // selects the parent category.
            var subcategoryId: String? = JsonHelper.getStringFromObject(jsonObject, "nid", "")
            processedListing.subcategoryId = subcategoryId
            if (!subcategoryId!!.isEmpty()) {
                processedListing.subcategory = Category.queryChildCategory(realm, Vertical.General, subcategoryId)
                if (processedListing.subcategory != null) {
                    // Setting the correct parent
                    processedListing.category = Category.queryParentCategory(realm, Vertical.General,
                            processedListing.subcategory!!.parentId)
                }
            }

            // The "category" and "subcategory"/"subCategory" keys, when present, are applied after
            // "nid" and replace what it produced. Each is tried first as an id and then as a name.
            // The subcategory name search is limited to the resolved category's catId when a
            // category exists.
            val category = JsonHelper.getStringFromObject(jsonObject, "category", "")
            subcategoryId = JsonHelper.getStringFromObject(jsonObject, "subcategory", "")
            if (subcategoryId!!.isEmpty()) {
                subcategoryId = JsonHelper.getStringFromObject(jsonObject, "subCategory", "")
            }

            if (!category.isEmpty()) {
                processedListing.category = Category.queryParentCategory(realm, Vertical.General, category)
                if (processedListing.category == null) {
                    processedListing.category = Category.queryCategoryWithName(realm, Vertical.General, category,
                            false)
                }
            }
            if (!subcategoryId.isEmpty()) {
                var subcategory = Category.queryChildCategory(realm, Vertical.General, subcategoryId)
                if (subcategory == null) {
                    subcategory = Category.queryChildCategoryWithName(realm, Vertical.General, subcategoryId,
                            if (processedListing.category == null) null else processedListing.category!!.catId)
                }
                if (subcategory != null) {
                    processedListing.subcategoryId = subcategory.id
                }
                // Assigned even when null, so an unresolved subcategory value clears a subcategory
                // found through "nid", while subcategoryId keeps its earlier value.
                processedListing.subcategory = subcategory
            }

            var intValue: Int
            // Entries may be objects with epoch seconds under "sec", kept only when positive and
            // multiplied as Long through 1000L, or strings parsed by DateHelper. The list is then
            // sorted ascending, so the earliest date comes first.
            val featuredDates = JsonHelper.getJsonArrayUnderObject(jsonObject, "standardFeaturedDates")
            if (featuredDates != null) {
                if (processedListing.featuredDates == null) {
                    processedListing.featuredDates = RealmList()
                }
                for (featuredDateElem in featuredDates) {
                    if (JsonHelper.jsonObjectFromElement(featuredDateElem) != null) {
                        intValue = JsonHelper.getIntFromObject(JsonHelper.jsonObjectFromElement(featuredDateElem), "sec", 0)
                        if (intValue > 0) {
                            processedListing.featuredDates!!.add(Date(intValue * 1000L))
                        }
                    } else if (featuredDateElem.isJsonPrimitive
                            && featuredDateElem.asString != null) {
                        val date = DateHelper.dateFromGmtOrEpochFormats(featuredDateElem.asString)
                        processedListing.featuredDates!!.add(date)
                    }
                }
                Collections.sort(processedListing.featuredDates) { obj, anotherDate ->
                    obj.compareTo(
                            anotherDate
                        )
                }
            }

            // Photos are filled last by ListingHelper from the same object.
            ListingHelper.setPhotosFromJson(processedListing, jsonObject)

            return processedListing
        }

        /**
         * Builds the create or update body. The price comes from getPrice(false), so any modifier
         * travels separately under "priceModifier". For a wanted or free listing, getPrice returns
         * the override text, which fails to parse and is sent as "0".
         */
        fun convertToJsonForPost(listing: GeneralListing, photosToSet: List<Photo>?, postType: Listing.PostType): JsonObject {
            val listingJsonObject = JsonObject()

            var price: String? = listing.getPrice(false)
            if (!TextUtils.isEmpty(price)) {
                // "$1,250.00" becomes "1250.00", which parses and is sent as that string. Text
                // that is not a number is sent as "0", and an empty or null price is sent
                // unchanged.
                price = price!!.replace(",", "").replace("\$", "")
                try {
                    java.lang.Float.parseFloat(price)
                } catch (e: Exception) {
                    price = "0"
                }

            }

            // The member id and persistent value come from the current user in AppData, not from
            // the listing.
            listingJsonObject.addProperty("member_id", AppData.getCurrentUser().memberId)
            listingJsonObject.addProperty("persistent", AppData.getCurrentUser().persistent)
            listingJsonObject.addProperty("ipAddr", "")
            listingJsonObject.addProperty("title", listing.title)
            listingJsonObject.addProperty("description", listing.description)

            if (listing.category != null) {
                listingJsonObject.addProperty("category", listing.category!!.name)
            }
            if (listing.subcategory != null) {
                listingJsonObject.addProperty("subCategory", listing.subcategory!!.name)
            }

            listingJsonObject.addProperty("price", price)

            if (listing.priceModifier != null) {
                listingJsonObject.addProperty("priceModifier", listing.priceModifier!!.key)
            }

            if (listing.condition != null) {
                listingJsonObject.addProperty("newUsed", listing.condition!!.key)
            }

            if (listing.marketType != null) {
                val marketKey = listing.marketType!!.key
                // The key is sent with its first letter upper-cased, e.g. "sale" as "Sale". The
                // seller key is sent raw under "business" and capitalized under "sellerType"
                // below.
                listingJsonObject.addProperty("marketType", marketKey.substring(0, 1).uppercase() + marketKey.substring(1))
            }
            if (listing.sellerType != null) {
                listingJsonObject.addProperty("business", listing.sellerType!!.key)
            }

            listingJsonObject.addProperty("name", listing.contactName)
            listingJsonObject.addProperty("email", listing.email)
            // Reads through the phone getter, so when a bandwidth phone is set, it is what gets
            // sent as homePhone.
            listingJsonObject.addProperty("homePhone", listing.phone)
            listingJsonObject.addProperty("street1", listing.street1)
            listingJsonObject.addProperty("street2", listing.street2)
            listingJsonObject.addProperty("city", listing.city)
            listingJsonObject.addProperty("state", listing.state)
            listingJsonObject.addProperty("zip", listing.zip)

            // A stub post sets "status", while the other post types set "classifiedStatus". The
            // default type derives it from the sold flag.
            if (postType == Listing.PostType.STUB) {
                listingJsonObject.addProperty("status", "Stub")
            } else if (postType == Listing.PostType.SOLD_TO_AVAILABLE) {
                listingJsonObject.addProperty("classifiedStatus", "Available")
            } else {
                if (listing.sold) {
                    listingJsonObject.addProperty("classifiedStatus", "Sold")
                } else {
                    listingJsonObject.addProperty("classifiedStatus", "Active")
                }
            }

            if (listing.sellerType != null) {
                val sellerTypeKey = listing.sellerType!!.key
                listingJsonObject.addProperty("sellerType", sellerTypeKey.substring(0, 1).uppercase() + sellerTypeKey.substring(1))
            }

            // Gson writes a null string property as JSON null, so a missing cell phone is sent as
            // an empty string instead.
            if (listing.cellPhone == null)
                listingJsonObject.addProperty("cellPhone", "")
            else
                listingJsonObject.addProperty("cellPhone", listing.cellPhone)

            // Only listings that do not carry the draft placeholder id send "id" and "photoOrder".
            if (!listing.hasDraftListingId()) {
                listingJsonObject.addProperty("id", listing.id)

                // Comma separated urls of the already uploaded photos, in order
                val orderedPhotoString = StringBuilder()
                if (photosToSet != null && !photosToSet.isEmpty()) {
                    var isFirst = true
                    // Local photos are skipped, so remote A, local B and remote C give "A,C". With
                    // no remote photos, "photoOrder" is left out.
                    for (photo in photosToSet) {
                        if (photo.isLocal)
                            continue

                        if (!isFirst) {
                            orderedPhotoString.append(",")
                        }

                        orderedPhotoString.append(photo.url)
                        isFirst = false
                    }
                }

                if (orderedPhotoString.isNotEmpty()) {
                    listingJsonObject.addProperty("photoOrder", orderedPhotoString.toString())
                }
            }

            return listingJsonObject
        }

        /**
         * Builds the edit body that records a featured-date purchase attempt. The dates in really
         * and the price appear only in the history comment, formatted as yyyy-MM-dd and as US
         * currency (15 becomes "$15.00"). The gateway description and id come from orderInfo and
         * default to "". The record time is the current epoch seconds as a string, and the action
         * is "purchase" or "failedPurchase".
         */
        fun convertToJsonForEditFeaturedDates(listing: GeneralListing, price: BigDecimal?, really: List<Date>, successful: Boolean, orderInfo: JsonObject?): JsonObject {
            val numberFormat = NumberFormat.getCurrencyInstance(Locale.US)
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val dateStrings = ArrayList<String>()

            for (date in really) {
                dateStrings.add(dateFormatter.format(date))
            }

            val orderResponse = JsonHelper.getStringFromObject(orderInfo, "gateway_response_desc", "")
            val orderId = JsonHelper.getStringFromObject(orderInfo, "gateway_response_id", "")
            val messageToOrder = String.format("Selected Purchase: [Featured Listings [%s] for %s], Payment Response: %s, Payment ID: %s",
                    TextUtils.join(",", dateStrings), numberFormat.format(price), orderResponse, orderId)


            val newHistoryRecord = JsonObject()
            newHistoryRecord.addProperty("time", (Date().time / 1000).toString())
            newHistoryRecord.addProperty("action", if (successful) "purchase" else "failedPurchase")
            newHistoryRecord.addProperty("comment", messageToOrder)

            val editListingJsonObject = JsonObject()
            editListingJsonObject.addProperty("id", listing.id)
            editListingJsonObject.add("newHistoryRecord", newHistoryRecord)

            if (successful) {
                // The listing's featured dates are only sent after a successful payment
                val selectedFeaturedDatesArray = JsonArray()
                // The array is built from listing.featuredDates, not from really. A null list
                // still sends an empty array.
                if (listing.featuredDates != null) {
                    for (date in listing.featuredDates!!) {
                        selectedFeaturedDatesArray.add(JsonPrimitive(dateFormatter.format(date)))
                    }
                }
                editListingJsonObject.add("standardFeaturedDates", selectedFeaturedDatesArray)
            }

            return editListingJsonObject
        }
    }
}
