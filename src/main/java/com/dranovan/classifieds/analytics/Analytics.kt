/*
 * Builds analytics events and screen views for the classifieds app and logs them through Firebase
 * Analytics. Plain and listing events are logged as "trigger_ga_event", and screen views as
 * "data_layer_initialized". The public log and trigger helpers compose pipe-separated category,
 * action and label strings and pass them to one of two senders: triggerGaEvent, which sends no
 * value, or triggerListingGaEvent, which adds a Long eventValue. Both senders first copy in
 * lastScreenViewParams, which only logScreenView sets, so an event carries the parameters of the
 * most recent screen view logged before it. Contact-seller and floor-plan clicks also forward to
 * CommerceAnalytics, and the formatScreenName functions build compact per-vertical screen-name
 * strings.
 */
package com.dranovan.classifieds.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import appcontext.AppContextProvider
import com.dranovan.classifieds.helper.DateHelper
import com.dranovan.classifieds.logging.DebugLogger
import com.dranovan.classifieds.logging.LogEntry
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.CarMake
import com.dranovan.classifieds.model.CarModel
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.CurrentUser
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.FloorPlanListing
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import java.util.Locale

/**
 * Being a Kotlin object, its state is one instance per process: the cached screen bundle and the
 * lazily created FirebaseAnalytics.
 */
object Analytics {
    //Holds the last screen event parameters
    var lastScreenViewParams: Bundle? = null
    /**
     * Only logScreenView assigns this, and only for a ScreenView with a non-null templateName. It
     * stays null until then, so events sent earlier carry no screen parameters. The stored Bundle
     * is the same instance that is then passed to cleanBundle and logged, so any change
     * cleanBundle makes also shows up in the cache.
     */
    private set

    /**
     * Used as the fallback label for refine and magnifying-glass events and as the fallback entity
     * and category in logScreenView. The regDate default in logScreenView is the same text written
     * as a literal.
     */
    private const val NOT_SPECIFIED = "not specified"
    /**
     * Used both as the Firebase event name for every plain and listing event and as the tag of the
     * matching debug log entry.
     */
    private const val TRIGGER_GA_EVENT = "trigger_ga_event"
    /**
     * Created on first access from the context that AppContextProvider supplies. Kotlin's default
     * lazy is synchronized, so concurrent first calls still initialize it once.
     */
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(AppContextProvider.getContext()) }

    /**
     * A non-empty subCategory takes precedence over category, and the chosen name is lowercased.
     * Example: category "Trucks" with an empty subCategory gives the action "<vertical>|trucks".
     * If both are null the action is just the vertical name, with no trailing pipe.
     */
    fun logEventRefine(vertical:Vertical?, category: String?, subCategory: String?, ) {
        val actualCategory = if (!subCategory.isNullOrEmpty()) subCategory else category ?: ""
        val actualCategoryFormatted = actualCategory.lowercase(Locale.getDefault())
        val action = AnalyticsFormat.getVerticalNameForEvent(vertical) + (if (actualCategoryFormatted.isNotEmpty()) "|" else "") + actualCategoryFormatted
        triggerGaEvent("refine", action, AnalyticsFormat.getMemberIdStringOrDefault(NOT_SPECIFIED))
    }

    /**
     * Shapes the action the same way as logEventRefine, but uses getVerticalName instead of
     * getVerticalNameForEvent. The template name goes into the event category, so a null template
     * is sent as "magnifying glass|".
     */
    fun logEventMagnifyingGlass(vertical: Vertical?, templateName: String?, category: String?, subCategory: String?) {
        val template = templateName ?: ""
        val actualCategory = if (!subCategory.isNullOrEmpty()) subCategory else category ?: ""
        val actualCategoryFormatted = actualCategory.lowercase(Locale.getDefault())
        val action = AnalyticsFormat.getVerticalName(vertical) + (if (actualCategoryFormatted.isNotEmpty()) "|" else "") + actualCategoryFormatted
        triggerGaEvent("magnifying glass|$template", action, AnalyticsFormat.getMemberIdStringOrDefault(NOT_SPECIFIED))
    }

    /**
     * The vertical becomes the action, and the category and subcategory are combined by
     * pipeSeparate into the label.
     */
    fun logCategorySearch(vertical: Vertical?, category:String?, subcategory:String?) {
        triggerGaEvent("find category|category search", AnalyticsFormat.getVerticalNameForEvent(vertical), AnalyticsFormat.pipeSeparate(category, subcategory))
    }

    /**
     * The keyword is sent unchanged as the label.
     */
    fun logCategoryKeywordSearch(vertical: Vertical?, keyword:String?) {
        triggerGaEvent("find category|keyword search", AnalyticsFormat.getVerticalNameForEvent(vertical), keyword)
    }
    /**
     * The caller's page tag is used as the action, and the member id as the label.
     */
    fun logAddListingClick(pageTag: String?) {
        triggerGaEvent("create listing|start", pageTag, AnalyticsFormat.getMemberIdString())
    }

    /**
     * Returns the name passed through formatNameRemoveSpecialChars, or null straight away for null
     * options. When no key or category matches, it passes null to the formatter.
     */
    fun getCategoryFromRefineOptions(vertical: Vertical?, refineOptions: RefineOptions?): String? {
        if (refineOptions == null) {
            return null
        }
        // The keys are tried in order: "category", then "kslCategory", then "subCategory". The
        // first key that is present wins, even if its value later resolves to nothing.
        var id: FormItemValue? = refineOptions.getValueWithKey("category")
        if (id == null) {
            id = refineOptions.getValueWithKey("kslCategory")
        }
        if (id == null) {
            id = refineOptions.getValueWithKey("subCategory")
        }
        var category: String? = null
        if (id != null) {
            val selectValues = id.selectValues
            // For a multi-select value only the first selection's name is used. Otherwise the
            // single value is looked up in Realm as a parent category of the vertical.
            if (selectValues != null && selectValues.size > 0) {
                category = selectValues[0].name
            } else {
                val catItem: Category? = Category.queryParentCategory(DataStore.getRealm(), vertical, id.singleValue)
                if (catItem != null) {
                    category = catItem.name
                }
            }
        }
        return AnalyticsFormat.formatNameRemoveSpecialChars(category)
    }

    /**
     * Reads only the "subCategory" key. It prefers the first select value's name and falls back to
     * a Realm child-category lookup by the single value.
     */
    fun getSubCategoryFromRefineOptions(vertical: Vertical?, refineOptions: RefineOptions?): String? {
        if (refineOptions == null) {
            return null
        }
        val id: FormItemValue? = refineOptions.getValueWithKey("subCategory")
        var subCategory: String? = null
        if (id != null) {
            val selectValues = id.selectValues
            if (selectValues != null && selectValues.size > 0) {
                subCategory = selectValues[0].name
            } else {
                val catItem: Category? = Category.queryChildCategory(DataStore.getRealm(), vertical, id.singleValue)
                if (catItem != null) {
                    subCategory = catItem.name
                }
            }
        }
        return AnalyticsFormat.formatNameRemoveSpecialChars(subCategory)
    }

    /**
     * Sends an action made of the vertical plus one category level, and labels it with the current
     * member's listing id.
     */
    fun triggerListingEvent(category: String?, listing: Listing?) {
        triggerListingGaEvent(category, listing, VERTICAL_CATEGORY, MEMBER_DISPLAY_LISTING)
    }

    /**
     * A non-empty applicationUrl marks the apply as going to the client, and anything else as
     * "jobs|ksl". Here pageTag is sent as the event category and the poster/listing id as the
     * label.
     */
    fun triggerJobsApplyEvent(pageTag: String?, listing:JobListing) {
        val action = if (!listing.applicationUrl.isNullOrEmpty()) {
            "jobs|client"
        } else{
            "jobs|ksl"
        }
        triggerListingGaEvent(pageTag, action, AnalyticsFormat.getMemberPosterListingIdString(listing),
            AnalyticsFormat.formatListingPriceAsLong(listing))
    }

    /**
     * A null listing sends nothing. The action starts with the vertical's default action. Only
     * VERTICAL_CATEGORY appends a category level; any other display type, VERTICAL_ONLY included,
     * leaves the default untouched. The whole action is then lowercased.
     */
    fun triggerListingGaEvent(category: String?, listing: Listing?, verticalDisplayType: Int, memberDisplayType: Int) {
        if (listing == null) {
            return
        }
        val action = StringBuilder(AnalyticsFormat.getDefaultActionForVertical(listing.vertical, listing))
        if (verticalDisplayType == VERTICAL_CATEGORY) {
            val mainCatName = AnalyticsFormat.formatNameRemoveSpecialChars(listing.mainCategoryName)
            val subCatName = AnalyticsFormat.formatNameRemoveSpecialChars(listing.subCategoryName)
            // For Homes the property type replaces the category. Elsewhere the subcategory is used
            // if non-empty, otherwise the main category. Example: default action "X" with
            // subcategory "Y" gives "x|y" after lowercasing.
            if (listing.vertical == Vertical.Homes) {
                // Requires every Homes listing reaching this point to be a HomeListing, or the
                // cast throws ClassCastException.
                val homeListing = listing as HomeListing
                if (homeListing.propertyType != null) {
                    action.append("|" + AnalyticsFormat.formatNameRemoveSpecialChars(homeListing.propertyType.name))
                }
            } else if (!subCatName.isNullOrEmpty()) {
                action.append("|$subCatName")
            } else if (mainCatName != null) {
                action.append("|$mainCatName")
            }
        }
        var label: String? = null
        // A memberDisplayType other than the two listed leaves the label null.
        when (memberDisplayType) {
            MEMBER_DISPLAY_LISTING -> label = AnalyticsFormat.getCurrentMemberListingIdString(listing)
            MEMBER_DISPLAY_LISTING_EXTENDED -> label = AnalyticsFormat.getMemberPosterListingIdString(listing)
        }
        triggerListingGaEvent(category, action.toString().lowercase(Locale.getDefault()), label, AnalyticsFormat.formatListingPriceAsLong(listing))
    }

    /**
     * Screen parameters are copied in first and the four essential keys are put after them, so
     * those keys override any same-named screen parameters. putAll copies entries into the new
     * Bundle, so the cached screen bundle is not changed by adding event keys.
     */
    fun triggerListingGaEvent(category: String?, action: String?, label: String?, value: Long) {
        val event = Bundle()
        //Add last screen event parameters (screen impression event parameters)
        val lastScreenParams = lastScreenViewParams
        if (lastScreenParams != null) {
            event.putAll(lastScreenParams)
        }
        //Add the essentials
        event.putString("eventCategory", category)
        event.putString("eventAction", action)
        event.putString("eventLabel", label)
        event.putLong("eventValue", value)

        //Cleanup and send the event
        AnalyticsFormat.cleanBundle(event)
        Log.d("[COMMTEST]", "event: $event")
        // The same cleaned bundle goes to DebugLogger at VERBOSE before it is sent to Firebase.
        DebugLogger.getInstance().logIfAdmin(Log.VERBOSE, LogEntry.buildAnalyticsEntry(TRIGGER_GA_EVENT, event))
        firebaseAnalytics.logEvent(TRIGGER_GA_EVENT, event)
    }

    /** A GA event as the current screens send it; with a value it goes out as a listing event. */
    fun trackEvent(category: String?, action: String?, label: String?, value: Long?) {
        // The two paths produce the same keys, except that only a non-null value adds eventValue.
        if (value != null) triggerListingGaEvent(category, action, label, value) else triggerGaEvent(category, action, label)
    }

    /** Triggers a GA event from a GAEvent object  */
    fun triggerGaEvent(gaEvent: GAEvent?) {
        // A null GAEvent is ignored and nothing is sent.
        if (gaEvent != null) {
            triggerGaEvent(gaEvent.category, gaEvent.action, gaEvent.label)
        }
    }

    /** Trigger a GA event w/ the supplied params  */
    fun triggerGaEvent(category: String?, action: String?, label: String?) {
        // Same merge order as the listing variant (screen parameters first, then the essentials
        // overriding them), but no eventValue key is added.
        val event = Bundle()

        //Add last screen event parameters (screen impression event parameters)
        val lastScreenParams = lastScreenViewParams
        if (lastScreenParams != null) {
            event.putAll(lastScreenParams)
        }
        event.putString("eventCategory", category)
        event.putString("eventAction", action)
        event.putString("eventLabel", label)

        //Cleanup and send the event
        AnalyticsFormat.cleanBundle(event)
        Log.d("[COMMTEST]", "event: $event")
        DebugLogger.getInstance().logIfAdmin(Log.VERBOSE, LogEntry.buildAnalyticsEntry(TRIGGER_GA_EVENT, event))
        firebaseAnalytics.logEvent(TRIGGER_GA_EVENT, event)
    }

    /**
     * The event category is always "coupon|click". The string held in eventCategory is sent in the
     * action slot: "local", or "local|<main category>" when the listing has one.
     */
    fun triggerCouponsViewEvent(listing: Listing?) {
        val categoryName = listing?.mainCategoryName
        val eventCategory = if(categoryName != null) { "local|" + AnalyticsFormat.formatNameRemoveSpecialChars(categoryName)} else { "local" }

        triggerListingGaEvent("coupon|click", eventCategory, AnalyticsFormat.getMemberPosterListingIdString(listing), AnalyticsFormat.formatListingPriceAsLong(listing))
    }

    /**
     * These ids are matched only by the when in triggerContactSellerEvent. An id outside 1 to 14
     * leaves the action empty, so the sent action starts with "|standard" (or "
     * bandwidth|standard").
     */
    const val CONTACT_SELLER_EVENT_CALL = 1
    const val CONTACT_SELLER_EVENT_CALL_CANCEL = 2
    const val CONTACT_SELLER_EVENT_CALL_SUCCESS = 3
    const val CONTACT_SELLER_EVENT_EMAIL = 4
    const val CONTACT_SELLER_EVENT_EMAIL_SUCCESS = 5
    const val CONTACT_SELLER_EVENT_EMAIL_CANCEL = 6
    const val CONTACT_SELLER_EVENT_WEBSITE = 7
    const val CONTACT_SELLER_EVENT_TEXT = 8
    const val CONTACT_SELLER_SWIPE_EMAIL = 9
    const val CONTACT_SELLER_SWIPE_CALL = 10
    const val CONTACT_SELLER_SWIPE_CALL_BANDWIDTH = 11
    const val CONTACT_SELLER_SWIPE_TEXT = 12
    const val CONTACT_SELLER_SWIPE = 13
    const val CONTACT_SELLER_EVENT_CALL_BANDWIDTH = 14

    /**
     * The public entry point passes includeBandwidth as false and uses the one listing for both
     * contact and purchase data. Its vertical, or Undefined for a null listing, becomes
     * purchaseVertical.
     */
    fun triggerContactSellerEvent(contactSellerEventId: Int, listing: Listing?, listingPosition: Int) {
        triggerContactSellerEvent(contactSellerEventId, listing, false, listingPosition)
    }
    /**
     * Triggering contact seller event & trigger purchase event for commerce
     *
     * @param contactSellerEventId
     */
    private fun triggerContactSellerEvent(contactSellerEventId: Int, listing: Listing?, includeBandwidth: Boolean, listingPosition: Int) {
        // A null listing falls back to Vertical.Undefined, so the Homes-under-Communities branch
        // below cannot match.
        triggerContactSellerEvent(contactSellerEventId, listing, listing, if(listing != null) listing.vertical else Vertical.Undefined, includeBandwidth, listingPosition)
    }

    /**
     * Triggering contact seller event & trigger purchase event for commerce
     *
     * @param contactSellerEventId
     * @param contactListing The listing that the contact seller action is being invoked on
     * @param purchaseListing The listing used for purchase event data (not necessarily the same as the listing also initiating the contact action)
     * @param purchaseVertical The vertical the action happens in; a Homes listing under Communities is tagged with both
     * @param includeBandwidth
     * @param listingPosition
     */
    fun triggerContactSellerEvent(contactSellerEventId: Int, contactListing: Listing?, purchaseListing: Listing?, purchaseVertical: Vertical?, includeBandwidth: Boolean, listingPosition: Int) {
        var action = ""
        var actionAdd = false
        var noCommerceEvent = false
        // Three ids are flagged to skip the commerce purchase event: email cancel, call cancel and
        // plain swipe.
        when (contactSellerEventId) {
            CONTACT_SELLER_EVENT_EMAIL -> action = "contact seller|email"
            CONTACT_SELLER_EVENT_EMAIL_SUCCESS -> action = "contact seller|email submit"
            CONTACT_SELLER_EVENT_EMAIL_CANCEL -> {
                action = "contact seller|email cancel"
                noCommerceEvent = true
            }
            CONTACT_SELLER_EVENT_CALL -> action = "contact seller|call"
            CONTACT_SELLER_EVENT_CALL_CANCEL -> {
                action = "contact seller|call cancel"
                noCommerceEvent = true
            }
            CONTACT_SELLER_EVENT_CALL_SUCCESS -> action = "contact seller|call successful"
            CONTACT_SELLER_EVENT_WEBSITE -> action = "contact seller|visit website"
            CONTACT_SELLER_EVENT_TEXT -> action = "contact seller|text"
            CONTACT_SELLER_SWIPE_EMAIL -> action = "contact seller|swipe|email"
            CONTACT_SELLER_SWIPE_CALL -> action = "contact seller|swipe|call"
            CONTACT_SELLER_SWIPE_CALL_BANDWIDTH -> action = "contact seller|swipe|call bandwidth"
            CONTACT_SELLER_SWIPE_TEXT -> action = "contact seller|swipe|text"
            CONTACT_SELLER_SWIPE -> {
                action = "contact seller|swipe"
                noCommerceEvent = true
            }
            CONTACT_SELLER_EVENT_CALL_BANDWIDTH -> action = "contact seller|call bandwidth"
        }
        // The suffix goes onto whatever action was chosen. So CONTACT_SELLER_EVENT_CALL with
        // includeBandwidth becomes "contact seller|call bandwidth", the same string that
        // CONTACT_SELLER_EVENT_CALL_BANDWIDTH produces without it.
        if (includeBandwidth) {
            action += " bandwidth"
        }

        // A null or non-featured listing counts as "standard". Example: EMAIL on a featured
        // listing becomes "contact seller|email|featured".
        action += if (contactListing != null && contactListing.isFeatured) "|featured" else "|standard"
        var category: String? = ""
        // For Communities listings the formatted detail title is prefixed to the action, and the
        // category is not extended with listing categories. Every other case, a null listing
        // included, sets actionAdd.
        if (contactListing != null && contactListing.vertical == Vertical.Communities) {
            action = AnalyticsFormat.formatNameRemoveSpecialChars(contactListing.listingDetailTitle) + "|" + action
        } else {
            actionAdd = true
        }

        // Starts from the vertical's event name. A Homes listing contacted under Communities
        // appends the Communities name; a General listing appends its lowercased ad job type name.
        if (contactListing != null) {
            category = AnalyticsFormat.getVerticalNameForEvent(contactListing.vertical)
            if (contactListing.vertical == Vertical.Homes && purchaseVertical == Vertical.Communities) {
                category += "|" + AnalyticsFormat.getVerticalNameForEvent(Vertical.Communities)
            } else if (contactListing.vertical == Vertical.General) {
                category += "|" + AnalyticsFormat.formatLowerCase(contactListing.adJobTypeName)
            }
        }
        // The !! below requires getCategory to return null whenever contactListing is null,
        // because a null listing also sets actionAdd. A non-empty subcategory adds one more level
        // after the item category.
        if (actionAdd) {
            val itmCategory = AnalyticsFormat.getCategory(contactListing)
            if (itmCategory != null) {
                category += "|$itmCategory"
                val subCategoryName = contactListing!!.subCategoryName
                if (!subCategoryName.isNullOrEmpty()) {
                    category += "|" + AnalyticsFormat.formatNameRemoveSpecialChars(subCategoryName)
                }
            }
        }
        // The composed action string is sent as eventCategory and the category string as
        // eventAction. Example for a standard General listing and EMAIL: eventCategory "contact
        // seller|email|standard" and eventAction "<general>|<job type>|<category>|<sub>".
        triggerListingGaEvent(action, category, AnalyticsFormat.getMemberPosterListingIdString(contactListing), AnalyticsFormat.formatListingPriceAsLong(contactListing))
        // The purchase event gets the final action string, suffixes included, and purchaseListing,
        // which may differ from the contacted listing.
        if(!noCommerceEvent) {
            CommerceAnalytics.logPurchaseEvent(action, purchaseListing, listingPosition)
        }
    }

    /**
     * Sends nothing unless both the listing and the floor plan are given. The formatted title plus
     * "|contact seller|visit website" is the event category, the vertical name is the action, and
     * the label is the poster/listing id joined to the floor plan id with "|". The same page tag
     * goes to the purchase event.
     */
    fun triggerFloorPlanClickEvent(listing: Listing?, listingPosition: Int, floorPlanListing: FloorPlanListing?) {
        if (listing == null || floorPlanListing == null) {
            return
        }
        var pageTag = AnalyticsFormat.formatNameRemoveSpecialChars(listing.listingDetailTitle)
        pageTag += "|contact seller|visit website"
        triggerListingGaEvent(
            pageTag, AnalyticsFormat.getVerticalNameForEvent(listing.vertical),
            AnalyticsFormat.getMemberPosterListingIdString(listing) + "|" + floorPlanListing.id, AnalyticsFormat.formatListingPriceAsLong(listing))

        //send purchase listing event
        CommerceAnalytics.logPurchaseEventForFloorPlan(pageTag, listing, listingPosition, floorPlanListing)
    }

    /**
     * A convenience wrapper that puts the individual fields into a ScreenView via
     * ScreenViewBuilder and delegates to the ScreenView overload.
     */
    fun logScreenView(context: Context?, vertical: Vertical?, templateName: String?, categoryName: String?, subCategoryName: String?, screenName: String?) {
        val screenView = ScreenViewBuilder()
            .vertical(vertical)
            .templateName(templateName)
            .categoryName(categoryName)
            .subCategoryName(subCategoryName)
            .screenName(screenName)
            .build()
        logScreenView(context, screenView)
    }

    fun logScreenView(context: Context?, sv: ScreenView) {
        var loggedIn = false
        var screenName = sv.screenName
        // Screen names longer than 36 characters are cut to their first 36 characters. A
        // 40-character name loses its last 4, while shorter or null names pass through unchanged.
        if (screenName != null && screenName.length > 36) {
            screenName = screenName.substring(0, 36)
        }
        // The Homes-family verticals keep the "ksl - homes" entity and only set siteSection2.
        // Cars, Jobs, General and Services replace the entity and siteSection. Every other
        // vertical, null included, falls to "not specified" and "general app".
        var vertical = "ksl - homes"
        var siteSection: String? = "homes"
        var siteSection2: String? = null
        var regDate = "not specified"
        when (sv.vertical) {
            Vertical.Communities, Vertical.FloorPlans -> siteSection2 = "new communities"
            Vertical.Homes -> siteSection2 = "for sale"
            Vertical.RentalHomes -> siteSection2 = "for rent"
            Vertical.Cars -> {
                vertical = "ksl - cars"
                siteSection = "cars"
            }
            Vertical.Jobs -> {
                vertical = "ksl - jobs"
                siteSection = "jobs"
            }
            Vertical.General -> {
                vertical = "ksl - general classifieds"
                siteSection = "general classifieds"
            }
            Vertical.Services -> {
                vertical = "ksl - services"
                siteSection = "services"
            }
            else -> {
                vertical = NOT_SPECIFIED
                siteSection = "general app"
            }
        }
        // These lines mutate the caller's ScreenView in place: an empty category or subcategory
        // becomes "not specified", and a present subcategory is lowercased with the default
        // locale.
        if (sv.categoryName.isNullOrEmpty()) {
            sv.categoryName = NOT_SPECIFIED
        }
        if (sv.subCategoryName.isNullOrEmpty()) {
            sv.subCategoryName = NOT_SPECIFIED
        } else {
            sv.subCategoryName = sv.subCategoryName.lowercase(Locale.getDefault())
        }
        // A null templateName means nothing is built or sent, and lastScreenViewParams keeps its
        // previous value.
        if (sv.templateName != null) {
            val event = Bundle()
            addValueToBundle(event, "entity", vertical)
            addValueToBundle(event, "template", sv.templateName)
            addValueToBundle(event, "category", sv.categoryName)
            addValueToBundle(event, "subCategory", AnalyticsFormat.formatNameRemoveSpecialChars(sv.subCategoryName))
            addValueToBundle(event, "siteSection", siteSection)
            if (siteSection2 != null) {
                addValueToBundle(event, "siteSection2", siteSection2)
            }
            if (screenName != null) {
                addValueToBundle(event, "screenName", screenName)
            }

            // userId and regDate are added only for a logged-in user, and regDate only if the
            // creation time formats to non-null. registrationDate is always added, falling back to
            // "not specified", and loginState is sent as the string "true" or "false".
            val currentUser: CurrentUser = AppData.getCurrentUser()
            if (currentUser.isLoggedIn) {
                addValueToBundle(event, "userId", currentUser.getMemberId())
                var regDateTmp = AnalyticsFormat.formatUserRegDate(DateHelper.dateFromTimestampFormat(currentUser.createTime))
                if (regDateTmp != null) {
                    addValueToBundle(event, "regDate", regDateTmp)
                    regDate = regDateTmp
                }
                loggedIn = true
            }
            addValueToBundle(event, "registrationDate", regDate)
            // Every field below goes through one of the two addValueToBundle overloads, so null
            // values, and for strings empty ones too, leave no key at all rather than an empty
            // entry.
            addValueToBundle(event, "adId", sv.listingId)
            addValueToBundle(event, "make", sv.carMakes)
            addValueToBundle(event, "model", sv.carModels)
            addValueToBundle(event, "bodyType", sv.carBodyTypes)
            addValueToBundle(event, "sellerType", sv.sellerType)
            addValueToBundle(event, "condition", sv.condition)
            addValueToBundle(event, "VIN", sv.carVin)
            addValueToBundle(event, "mileage", sv.carMileage)
            addValueToBundle(event, "adJobType", sv.adJobType)
            addValueToBundle(event, "sellerId", sv.sellerId)
            addValueToBundle(event, "price", sv.price)
            addValueToBundle(event, "title", sv.title)
            addValueToBundle(event, "titleType", sv.titleType)
            addValueToBundle(event, "trim", sv.trim)
            addValueToBundle(event, "loginState", if (loggedIn) "true" else "false")
            addValueToBundle(event, "clientID", sv.clientId)
            addValueToBundle(event, "state", sv.state)
            addValueToBundle(event, "zipCity", sv.zipCity)
            addValueToBundle(event, "distanceFrom", sv.distanceFrom)
            addValueToBundle(event, "numberOfPhotos", sv.numberOfPhotos)
            addValueToBundle(event, "sortType", sv.sortType)
            addValueToBundle(event, "sellerAcceptsTexts", sv.sellerAcceptsTexts)
            addValueToBundle(event, "closingDate", sv.closingDate)
            addValueToBundle(event, "propertyType", sv.propertyType)
            addValueToBundle(event, "interiorCondition", sv.interiorCondition)
            addValueToBundle(event, "location", sv.location)
            addValueToBundle(event, "interiorCondition", sv.interiorCondition) //dup
            addValueToBundle(event, "exteriorCondition", sv.exteriorCondition)
            addValueToBundle(event, "timePosted", sv.timePosted)
            addValueToBundle(event, "year_built", sv.yearBuilt)
            addValueToBundle(event, "yearsOfExperience", sv.yearsOfExperience)
            addValueToBundle(event, "educationLevel", sv.educationLevel)
            addValueToBundle(event, "specialFeatures", sv.specialFeatures)
            addValueToBundle(event, "exteriorMaterial", sv.exteriorMaterial)
            addValueToBundle(event, "floorCovering", sv.floorCovering)
            addValueToBundle(event, "basementType", sv.basementType)
            addValueToBundle(event, "schoolDistrict", sv.schoolDistrict)
            addValueToBundle(event, "includedAppliances", sv.includedAppliances)
            addValueToBundle(event, "yard", sv.yard)
            addValueToBundle(event, "parkingType", sv.parkingType)
            addValueToBundle(event, "cooling", sv.cooling)
            addValueToBundle(event, "heating", sv.heating)
            addValueToBundle(event, "acres", sv.acres)
            addValueToBundle(event, "squareFeet", sv.squareFeet)
            addValueToBundle(event, "openHouseOnly", sv.openHouseOnly)
            addValueToBundle(event, "bathrooms", sv.bathrooms)
            addValueToBundle(event, "bedrooms", sv.bedrooms)
            addValueToBundle(event, "photosOnly", sv.photosOnly)
            addValueToBundle(event, "interiorColor", sv.interiorColor)
            addValueToBundle(event, "exteriorColor", sv.exteriorColor)
            addValueToBundle(event, "liters", sv.liters)
            addValueToBundle(event, "cylinders", sv.cylinders)
            addValueToBundle(event, "numberOfDoors", sv.numberOfDoors)
            addValueToBundle(event, "fuelType", sv.fuelType)
            addValueToBundle(event, "driveType", sv.driveType)
            addValueToBundle(event, "transmission", sv.transmission)
            addValueToBundle(event, "mileageTo", sv.mileageTo)
            addValueToBundle(event, "mileageFrom", sv.mileageFrom)
            addValueToBundle(event, "yearBuiltTo", sv.yearBuiltTo)
            addValueToBundle(event, "yearBuiltFrom", sv.yearBuiltFrom)
            addValueToBundle(event, "priceSalaryTo", sv.priceSalaryTo)
            addValueToBundle(event, "priceSalaryFrom", sv.priceSalaryFrom)
            addValueToBundle(event, "pageDepth", sv.pageDepth)
            addValueToBundle(event, "adPosted", sv.adPosted)
            addValueToBundle(event, "zip", sv.zip)
            addValueToBundle(event, "businessName", sv.businessName)
            addValueToBundle(event, "city", sv.city)
            addValueToBundle(event, "mlsNumber", sv.mlsNumber)
            addValueToBundle(event, "usingMyLocation", sv.isUsingMyLocation)
            addValueToBundle(event, "keyword", sv.keyword)
            addValueToBundle(event, "resultsReturned", sv.resultsReturned)
            addValueToBundle(event, "reviewCount", sv.reviewCount)
            // Some keys differ from the property names: pageId, sessionId and deviceId go out as
            // ddmHitID, ddmSessionID and ddmDeviceID, and propertyAmenities goes out as
            // homeAmenities.
            addValueToBundle(event, "ddmHitID", sv.pageId)
            addValueToBundle(event, "ddmSessionID", sv.sessionId)
            addValueToBundle(event, "ddmDeviceID", sv.deviceId)
            addValueToBundle(event, "companyPerks", sv.companyPerks)
            addValueToBundle(event, "featuredDays", sv.featuredDays)
            addValueToBundle(event, "cartValue", sv.cartValue)
            addValueToBundle(event, "contentType", sv.contentType)
            addValueToBundle(event, "adStatus", sv.adStatus)
            addValueToBundle(event, "hasPhotos", sv.hasPhotos)
            // numberOfPhotos is sent under this key as well as under "numberOfPhotos" above, so
            // both keys carry the same value.
            addValueToBundle(event, "photoCount", sv.numberOfPhotos)
            addValueToBundle(event, "paysElectric", sv.paysElectric)
            addValueToBundle(event, "paysWater", sv.paysWater)
            addValueToBundle(event, "paysGarbage", sv.paysGarbage)
            addValueToBundle(event, "paysGas", sv.paysGas)
            addValueToBundle(event, "paysSewer", sv.paysSewer)
            addValueToBundle(event, "paysInternet", sv.paysInternet)
            addValueToBundle(event, "paysCable", sv.paysCable)
            addValueToBundle(event, "paysHOA", sv.paysHOA)
            addValueToBundle(event, "paysRenterInsurance", sv.paysRenterInsurance)
            addValueToBundle(event, "leaseLength", sv.leaseLength)
            addValueToBundle(event, "securityDeposit", sv.securityDeposit)
            addValueToBundle(event, "amountRefundable", sv.amountRefundable)
            addValueToBundle(event, "petDeposit", sv.petDeposit)
            addValueToBundle(event, "monthlyPetFee", sv.monthlyPetFee)
            addValueToBundle(event, "applicationFee", sv.applicationFee)
            addValueToBundle(event, "onApprovedCredit", sv.onApprovedCredit)
            addValueToBundle(event, "backgroundCheck", sv.backgroundCheck)
            addValueToBundle(event, "pets", sv.pets)
            addValueToBundle(event, "smoking", sv.smoking)
            addValueToBundle(event, "homeAmenities", sv.propertyAmenities)
            addValueToBundle(event, "communityAmenities", sv.communityAmenities)
            Log.d("[COMMTEST]", "screenView: $event")

            //Cache latest screenview bundle
            lastScreenViewParams = event
            AnalyticsFormat.cleanBundle(event)
            DebugLogger.getInstance().logIfAdmin(Log.VERBOSE, LogEntry.buildAnalyticsEntry("data_layer_initialized", event))
            firebaseAnalytics.logEvent("data_layer_initialized", event)
            // Requires a non-null context here: a null context throws NullPointerException after
            // the Firebase event has already been logged.
            RubyBluAnalytics.logScreenView(event, context!!)
        }
    }

    /**
     * Empty strings are treated like null and add no key.
     */
    private fun addValueToBundle(eventValues: Bundle, param: String, value: String?) {
        if (!value.isNullOrEmpty()) {
            eventValues.putString(param, value)
        }
    }

    /**
     * Only null is skipped, so false is still added as a Boolean entry.
     */
    private fun addValueToBundle(eventValues: Bundle, param: String, value: Boolean?) {
        if (value != null) {
            eventValues.putBoolean(param, value)
        }
    }

    /**
     * Sent through triggerGaEvent with the "ad posted|..." string as eventCategory, the category
     * path as eventAction, and "member|listing" as the label. Any vertical other than the five
     * listed leaves the first string empty.
     */
    fun logListingPosted(vertical: Vertical?, categoryName: String?, subCategoryName: String?, listingId: String?) {
        var action = ""
        when (vertical) {
            Vertical.Homes -> action = "ad posted|homes"
            Vertical.Cars -> action = "ad posted|cars"
            Vertical.Jobs -> action = "ad posted|jobs"
            Vertical.General -> action = "ad posted|general classifieds"
            Vertical.Services -> action = "ad posted|services"
            else -> {}
        }
        // The "for sale|" prefix is added only for Homes and only when a category name is given.
        // Example: Homes, "Condos", "Townhome" gives "for sale|<Condos>|<Townhome>" after each
        // name is formatted.
        val categoryBuilder = StringBuilder()
        if (categoryName != null) {
            if (vertical == Vertical.Homes) {
                categoryBuilder.append("for sale|")
            }
            categoryBuilder.append(AnalyticsFormat.formatNameRemoveSpecialChars(categoryName))
        }
        if (subCategoryName != null) {
            if (categoryBuilder.length > 0) {
                categoryBuilder.append("|")
            }
            categoryBuilder.append(AnalyticsFormat.formatNameRemoveSpecialChars(subCategoryName))
        }
        val category = categoryBuilder.toString()
        // The pipe is always present. A logged-out user posting listing "123" gives "|123", and a
        // logged-in user with no id gives "<member>|".
        val labelBuilder = StringBuilder()
        val currentUser: CurrentUser = AppData.getCurrentUser()
        if (currentUser.isLoggedIn) {
            labelBuilder.append(currentUser.getMemberId())
        }
        labelBuilder.append("|")
        if (listingId != null) {
            labelBuilder.append(listingId)
        }
        triggerGaEvent(action, category, labelBuilder.toString())
    }

    /**
     * Formats category name
     *
     * @param categoryName
     * @return the formatted category name
     */
    private fun formatCategoryName(categoryName: String?): String {
        // Builds a short code from the name's words: two leading characters per word for
        // multi-word names, three for a single word, and fewer if a word is shorter. Example:
        // "Home and Garden" gives "HoanGa" and "Electronics" gives "Ele". Repeated spaces yield
        // empty words that add nothing, and null gives "".
        val code = StringBuilder(10)
        if (categoryName == null) return ""
        val splitName = categoryName.split(" ".toRegex()).toTypedArray()
        for (word in splitName) {
            var charCount = if (splitName.size > 1) 2 else 3
            if (word.length < charCount) {
                charCount = word.length
            }
            try {
                code.append(word.substring(0, charCount))
            } catch (e: Exception) {
            }
        }
        return code.toString()
    }

    /**
     * formatScreenNameGeneral appends the enum's name ("-Detail"), while the other formatters use
     * the short codes from getShortPageTypeName.
     */
    enum class PageType {
        SRP,
        Detail,
        Photo,
        Apply,
        ApplyComplete
    }

    /**
     * Formats the screen name to be sent to analytics
     * @param refineOptions
     * @return The properly formatted string
     */
    private fun formatScreenNameGeneral(vertical: Vertical, refineOptions: RefineOptions?, pageType: PageType?): String {
        // The subcategory is looked up only when the "category" key is present. Example: "Home and
        // Garden" with "Furniture" on a Detail page gives "HoanGa:Fur-Detail". A found category
        // without a subcategory still ends in ":" before the page type.
        var category: String? = null
        var subCategory: String? = null
        if (refineOptions != null) {
            val categoryKSL: FormItemValue? = refineOptions.getValueWithKey("category")
            val subCategoryKSL: FormItemValue? = refineOptions.getValueWithKey("subCategory")
            if (categoryKSL != null) {
                val cat: Category? = Category.queryParentCategory(DataStore.getRealm(), vertical, categoryKSL.singleValue)
                if (cat != null) {
                    category = cat.name
                }
                if (subCategoryKSL != null) {
                    val childCategory: Category? = Category.queryChildCategory(DataStore.getRealm(), vertical, subCategoryKSL.singleValue)
                    if (childCategory != null) {
                        subCategory = childCategory.name
                    }
                }
            }
        }
        val screenName = StringBuilder(10)
        if (category != null) {
            screenName.append(formatCategoryName(category) + ":")
        }
        if (subCategory != null) {
            screenName.append(formatCategoryName(subCategory))
        }
        if (pageType != null) {
            screenName.append("-$pageType")
        }
        return screenName.toString()
    }

    /**
     * Formats the screen name to be sent to analytics
     * @param refineOptions
     * @return The properly formatted string
     */
    private fun formatScreenNameCars(refineOptions: RefineOptions?, pageType: PageType): String {
        // Starts as "Cars-<short page>-". Makes are joined with commas using each element's
        // toString, and models are appended after "|" only if makes exist. Example: SRP with makes
        // [Ford, Toyota] and models [F-150] gives "Cars-S-Ford,Toyota|F-150". With no make it
        // becomes "Cars-S-Other Search Filter", even if models are set.
        var hasMakeOrModel = false
        val screenName = StringBuilder("Cars-")
        screenName.append(getShortPageTypeName(pageType) + "-")
        if (refineOptions != null) {
            val make: FormItemValue? = refineOptions.getValueWithKey("make")
            val model: FormItemValue? = refineOptions.getValueWithKey("model")
            val makeValues: List<*>? = make?.multipleValues
            if (makeValues != null && makeValues.isNotEmpty()) {
                hasMakeOrModel = true
                screenName.append(makeValues.joinToString(","))
                val modelValues: List<*>? = model?.multipleValues
                if (modelValues != null && modelValues.isNotEmpty()) {
                    screenName.append("|")
                    screenName.append(modelValues.joinToString(","))
                }
            }
        }
        if (!hasMakeOrModel) {
            screenName.append("Other Search Filter")
        }
        return screenName.toString()
    }

    /**
     * Formats the screen name to be sent to analytics
     * @param refineOptions
     * @return The properly formatted string
     */
    private fun formatScreenNameJobs(vertical: Vertical, refineOptions: RefineOptions?, pageType:PageType): String {
        // Example: an Apply page with the category "Sales" gives "Jobs-A-Sal". With no resolvable
        // category the name stays "Jobs-A-".
        var category: String? = null
        val screenName = StringBuilder("Jobs-")
        screenName.append(getShortPageTypeName(pageType) + "-")
        if (refineOptions != null) {
            val categoryKSL: FormItemValue? = refineOptions.getValueWithKey("category")
            if (categoryKSL != null) {
                val cat: Category? = Category.queryParentCategory(DataStore.getRealm(), vertical, categoryKSL.singleValue)
                if (cat != null) {
                    category = cat.name
                    screenName.append(formatCategoryName(category))
                }
            }
        }
        return screenName.toString()
    }

    /**
     * Formats the screen name to be sent to analytics
     * @param refineOptions
     * @return The properly formatted string
     */
    private fun formatScreenNameHomes(vertical: Vertical, refineOptions: RefineOptions?, pageType:PageType?): String {
        // The zip suffix defaults to "-NoZip" and becomes "|<zip>" when a non-empty zip is set.
        // Example: category "Condos", Detail, zip "12345" gives "Homes-FS-Con-D|12345".
        var zipSuffix = "-NoZip"
        var category: String? = null
        if (refineOptions != null) {
            val categoryKSL: FormItemValue? = refineOptions.getValueWithKey("category")
            if (categoryKSL != null) {
                val cat: Category? = Category.queryParentCategory(DataStore.getRealm(), vertical, categoryKSL.singleValue)
                if (cat != null) {
                    category = cat.name
                }
            }
            val zipKSL: FormItemValue? = refineOptions.getValueWithKey("zip")
            if (zipKSL != null) {
                if (!zipKSL.singleValue.isNullOrEmpty()) {
                    zipSuffix = "|" + zipKSL.singleValue
                }
            }
        }
        val screenName = StringBuilder("Homes-FS-")
        if (category != null) {
            screenName.append(formatCategoryName(category))
        }
        if (pageType != null) {
            screenName.append("-" + getShortPageTypeName(pageType))
        }
        screenName.append(zipSuffix)
        return screenName.toString()
    }

    /**
     * Formats the screen name to be sent to analytics
     * @param refineOptions
     * @return The properly formatted string
     */
    private fun formatScreenNameCommunities(refineOptions: RefineOptions?, pageType:PageType?): String? {
        // This has the Homes layout without a category part, so SRP with no zip gives
        // "Homes-FS--S-NoZip".
        var zipSuffix = "-NoZip"

        val zipKSL: FormItemValue? = refineOptions?.getValueWithKey("zip")
        if (zipKSL != null) {
            if (!zipKSL.singleValue.isNullOrEmpty()) {
                zipSuffix = "|" + zipKSL.singleValue
            }
        }

        val screenName = StringBuilder("Homes-FS-")
        if (pageType != null) {
            screenName.append("-" + getShortPageTypeName(pageType))
        }
        screenName.append(zipSuffix)
        return screenName.toString()
    }

    /**
     * Formats the screen name to be sent to analytics
     * @param refineOptions
     * @return The properly formatted string
     */
    private fun formatScreenNameRentalHomes(refineOptions: RefineOptions?, pageType:PageType?): String? {
        // For the same inputs this produces exactly the same strings as
        // formatScreenNameCommunities.
        var zipSuffix = "-NoZip"

        val zipKSL: FormItemValue? = refineOptions?.getValueWithKey("zip")
        if (zipKSL != null) {
            if (!zipKSL.singleValue.isNullOrEmpty()) {
                zipSuffix = "|" + zipKSL.singleValue
            }
        }

        val screenName = StringBuilder("Homes-FS-")
        if (pageType != null) {
            screenName.append("-" + getShortPageTypeName(pageType))
        }

        screenName.append(zipSuffix)
        return screenName.toString()
    }

    /**
     * The exhaustive when over PageType means a new enum constant fails to compile until it is
     * given a code here.
     */
    private fun getShortPageTypeName(pageType: PageType): String {
        return when (pageType) {
            PageType.SRP -> "S"
            PageType.Detail -> "D"
            PageType.Photo -> "P"
            PageType.Apply -> "A"
            PageType.ApplyComplete -> "ApC"
        }
    }

    /**
     * Formats the screen name to be sent to analytics
     * @param refineOptions
     * @return The properly formatted string
     */
    fun formatScreenName(vertical: Vertical, refineOptions: RefineOptions?, pageType:PageType): String? {
        // Communities and FloorPlans share one formatter. Any vertical without a branch returns
        // null, so callers must handle a null screen name.
        return when (vertical) {
            Vertical.General -> formatScreenNameGeneral(vertical, refineOptions, pageType)
            Vertical.Cars -> formatScreenNameCars(refineOptions, pageType)
            Vertical.Jobs -> formatScreenNameJobs(vertical, refineOptions, pageType)
            Vertical.Homes -> formatScreenNameHomes(vertical, refineOptions, pageType)
            Vertical.Communities, Vertical.FloorPlans -> formatScreenNameCommunities(refineOptions, pageType)
            Vertical.RentalHomes -> formatScreenNameRentalHomes(refineOptions, pageType)
            else -> null
        }
    }

    /**
     * Formats the cars screen name to be sent to analytics
     * @param carMake Selected car make object
     * @param carModel Selected car model object
     * @return The properly formatted string
     */
    fun formatScreenNameCarsPage(carMake: CarMake?, carModel: CarModel?, pageType:PageType): String {
        // A missing make or model becomes an empty string, but the "|" is kept. Example: Ford with
        // no model on a Detail page gives "Cars-D-Ford|".
        val makeName = if (carMake?.name != null) carMake.name else ""
        val modelName = if (carModel?.model != null) carModel.model else ""
        return "Cars-" + getShortPageTypeName(pageType) + "-" + makeName + "|" + modelName
    }

    /**
     * Formats screen name for Posting Success screen
     * @param vertical
     * @param category
     * @param subcategory
     * @return The properly formatted string
     */
    fun formatScreenNamePostingSuccess(vertical: Vertical?, category: String?, subcategory: String?): String? {
        // Only General uses the category codes, for example "Posting - Classifieds Ele " when the
        // subcategory is null, since formatCategoryName(null) returns "". Verticals without a
        // branch return null.
        return when (vertical) {
            Vertical.General -> "Posting - Classifieds " + formatCategoryName(category) + " " + formatCategoryName(subcategory)
            Vertical.Jobs -> "Posting - Jobs - Success"
            Vertical.Homes -> "Posting - Homes - Success"
            Vertical.Cars -> "Posting - Cars - Success"
            else -> null
        }
    }

    /**
     * These are the display-type arguments of triggerListingGaEvent. The MEMBER values choose
     * which id string becomes the label, and only VERTICAL_CATEGORY appends a category level to
     * the action.
     */
    const val MEMBER_DISPLAY_LISTING = 1
    const val MEMBER_DISPLAY_LISTING_EXTENDED = 2
    const val VERTICAL_ONLY = 3
    const val VERTICAL_CATEGORY = 4

    // used by activity/HomeCategoryListActivity.java
    /** The screen of one "for rent" option of the homes list, e.g. "Homes-ForRent-Apartments". */
    @JvmStatic
    fun formatScreenNameHomesForRent(optionName: String?): String = "Homes-ForRent-" + (optionName ?: "")

    // used by activity/LocationMapSelectActivity.java
    /** A step of changing the search location on the map ("change location|..."), labelled with the zip in view. */
    @JvmStatic
    fun logChangeLocation(context: android.content.Context?, vertical: Vertical?, action: String?, zip: String?) {
        // The caller's action string is sent as eventCategory, the vertical's event name as
        // eventAction, and the zip as the label. The context parameter is not read.
        triggerGaEvent(action, AnalyticsFormat.getVerticalNameForEvent(vertical), zip)
    }
}
