/*
 * Holds app-wide state in one singleton. In memory it keeps search options, listing and photo
 * handoffs, and a list of listing query stores. Other values are saved in one private
 * SharedPreferences file. initialize() loads the saved login into currentUser; updateLoginInfo and
 * clearLoginInfo write or wipe those keys, reload currentUser, update SiftScienceHelper's user id
 * and republish the login under UserData's keys. Query stores get ids from a shared counter and
 * stay listed until destroyListingsQueryStore tears them down. Most preference writes use commit,
 * which writes to disk before returning; the helpers near the end use apply instead.
 */
package com.dranovan.classifieds.model

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import appcontext.AppContextProvider
import com.dranovan.classifieds.helper.SiftScienceHelper
import com.dranovan.classifieds.logging.ErrorLogger
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.model.api.UserResponse
import java.util.Date
import user.UserData

/**
 * Because this is a Kotlin object, its state is shared across the whole process. Fields that are
 * not backed by preferences start out null or at their defaults again after the process restarts.
 */
object AppData {
    // Constants
    const val PREFS = "ksl_classifieds_app_data"

    // Fields
    private var currentListingQueryStoreId = 0
    /**
     * Each vertical has its own refine options, kept only in memory. setSearchOptions decides
     * which of these seven fields a call replaces.
     */
    var homeSearchOptions: RefineOptions? = null
    var carSearchOptions: RefineOptions? = null
    var generalSearchOptions: RefineOptions? = null
    var jobSearchOptions: RefineOptions? = null
    var communitySearchOptions: RefineOptions? = null
    var rentalHomeSearchOptions: RefineOptions? = null
    var serviceSearchOptions: RefineOptions? = null
    var editingRefineOptions: RefineOptions? = null
    var listingDetailRefineOptions: RefineOptions? = null
    /**
     * These listing and photo handoffs are never saved, so readers must handle null after a
     * process restart.
     */
    var viewingListing: Listing? = null
    var viewingPhotos: List<Photo>? = null
    var photosResult: List<Photo>? = null
    var editingSavedSearch: SavedSearch? = null
    /**
     * This field is a one-shot handoff: getResultRefineOptionsAndClear returns it and sets it back
     * to null.
     */
    var resultRefineOptions: RefineOptions? = null
    /**
     * Holds every store made by the create methods until destroyListingsQueryStore removes it.
     * Lookups in this list are linear by storeId.
     */
    private val listingsQueryStores = ArrayList<BaseListingsQueryStore>()

    /**
     * The JvmName is needed because an unrenamed property getter would be named getCurrentUser.
     * That would clash on the JVM with the explicit getCurrentUser() function below.
     */
    @JvmStatic
    @get:JvmName("currentUserValue")
    val currentUser = CurrentUser()

    // Kotlin callers name the getter as a function
    @JvmStatic
    fun getCurrentUser(): CurrentUser = currentUser
    /**
     * This flag and the ad placement values below are kept only in memory. The two placements
     * default to their "Test Group" constants on every launch.
     */
    var showFeaturedListings = false

    // A/B test control group
    var homeScreenAdPlacement = HOME_SCREEN_AD_PLACEMENT_TEST_GROUP
    var srpAdPlacement = SRP_AD_PLACEMENT_TEST_GROUP

    /**
     * Reads and writes go straight to preferences, with no cached copy. The value reads false
     * until it is first set.
     */
    var appHasBeenRated: Boolean
        get() = prefs.getBoolean(PREF_APP_HAS_BEEN_RATED, false)
        set(hasBeenRated) {
            val editor = prefs.edit()
            editor.putBoolean(PREF_APP_HAS_BEEN_RATED, hasBeenRated)
            editor.commit()
        }

    /**
     * The date is stored as epoch milliseconds. A missing key reads as 0, which returns null, and
     * setting null removes the key. A Date at exactly epoch 0 would therefore also read back as
     * null.
     */
    var rateAppLastShownDate: Date?
        get() {
            val time = prefs.getLong(PREF_RATE_APP_LAST_SHOWN_DATE, 0)
            return if (time != 0L) Date(time) else null
        }
        set(date) {
            val editor = prefs.edit()
            if (date == null) {
                editor.remove(PREF_RATE_APP_LAST_SHOWN_DATE)
            }
            else {
                editor.putLong(PREF_RATE_APP_LAST_SHOWN_DATE, date.time)
            }
            editor.commit()
        }

    /**
     * Reads -1 when the key was never written, which lets an unset count be told apart from a
     * stored 0.
     */
    var rateAppItemSoldCount: Int
        get() = prefs.getInt(PREF_RATE_APP_ITEM_SOLD_COUNT, -1)
        set(count) {
            val editor = prefs.edit()
            editor.putInt(PREF_RATE_APP_ITEM_SOLD_COUNT, count)
            editor.commit()
        }

    // The push token key includes the names of all verticals with in-app alerts enabled
    private val registeredPushTokenKey: String
        get() {
            // The key is the base key followed by each enabled vertical's enum name, in the order
            // returned. For example, verticals named A and B give "registered_push_tokenAB". If
            // the enabled set changes, the key changes, and a token saved under the old key reads
            // back as null.
            val builder = StringBuilder(PREF_REGISTERED_PUSH_TOKEN)
            for (vertical in ListingTypeMeta.getSavedSearchInAppAlertsEnabledVerticals()) {
                builder.append(vertical.name)
            }
            return builder.toString()
        }

    /**
     * A fresh SharedPreferences handle is fetched on each access through AppContextProvider, so
     * that provider must already have a context.
     */
    private val prefs: SharedPreferences
        private get() = AppContextProvider.getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Copies every saved profile field into currentUser, using "" for any missing key. It does not
     * touch the session id.
     */
    private fun loadSavedSettings() {
        val preferences = prefs
        currentUser.memberId = preferences.getString(PREF_MEMBER_ID, "")
        currentUser.persistent = preferences.getString(PREF_PERSISTENT, "")
        currentUser.firstName = preferences.getString(PREF_FIRST_NAME, "")
        currentUser.lastName = preferences.getString(PREF_LAST_NAME, "")
        currentUser.email = preferences.getString(PREF_EMAIL, "")
        currentUser.phone = preferences.getString(PREF_PHONE, "")
        currentUser.street1 = preferences.getString(PREF_STREET_1, "")
        currentUser.street2 = preferences.getString(PREF_STREET_2, "")
        currentUser.city = preferences.getString(PREF_CITY, "")
        currentUser.state = preferences.getString(PREF_STATE, "")
        currentUser.zip = preferences.getString(PREF_ZIP, "")
        currentUser.group = preferences.getString(PREF_GROUP, "")
        currentUser.ppid = preferences.getString(PREF_PPID, "")
        currentUser.createTime = preferences.getString(PREF_CREATED_DATE, "")

        // The user counts as logged in only when a non-empty persistent is stored
        val persistent = preferences.getString(PREF_PERSISTENT, null)
        // A missing key and an empty string both give false. For example, after clearLoginInfo
        // removes the key, getString returns null and the user is marked logged out.
        currentUser.setIsLoggedIn(persistent != null && persistent.isNotEmpty())

        // When no member is saved, Crashlytics receives "" as the user id.
        FirebaseCrashlytics.getInstance().setUserId(currentUser.memberId)
    }

    /**
     * Must run before anything reads currentUser, because until then currentUser holds only its
     * constructor defaults.
     */
    fun initialize() {
        // Load the saved user settings from shared preferences
        loadSavedSettings()

        // Check to see if there's a user id but they are not logged in; if they aren't they were probably logged out
        val user = currentUser
        // A member id with no persistent means the login was lost without clearLoginInfo running.
        // clearLoginInfo removes both keys, so a normal logout does not log this.
        if (!TextUtils.isEmpty(user.memberId) && !user.isLoggedIn()) {
            ErrorLogger.logLoggedOut("User Logged Out - App Data Init")
        }
    }

    /*
        Login
     */
    fun updateLoginInfo(userResponse: UserResponse) {
        // Every field from the response is written under its key in one commit. A null field
        // removes its key.
        val editor = prefs.edit()
        editor.putString(PREF_MEMBER_ID, userResponse.id)
        editor.putString(PREF_PERSISTENT, userResponse.persistent)
        // The session id is saved here, but loadSavedSettings never copies it into currentUser.
        editor.putString(PREF_SESSION_ID, userResponse.sessionId)
        editor.putString(PREF_FIRST_NAME, userResponse.firstName)
        editor.putString(PREF_LAST_NAME, userResponse.lastName)
        editor.putString(PREF_EMAIL, userResponse.email)
        editor.putString(PREF_PHONE, userResponse.phone)
        editor.putString(PREF_STREET_1, userResponse.addressStreet1)
        editor.putString(PREF_STREET_2, userResponse.addressStreet2)
        editor.putString(PREF_CITY, userResponse.city)
        editor.putString(PREF_STATE, userResponse.addressState)
        editor.putString(PREF_ZIP, userResponse.addressZip)
        editor.putString(PREF_GROUP, userResponse.group)
        editor.putString(PREF_PPID, userResponse.ppid)
        editor.putString(PREF_CREATED_DATE, userResponse.createTime)
        editor.commit()

        // A response without a persistent leaves the user logged out, so they will need to log in again
        if (TextUtils.isEmpty(userResponse.persistent)) {
            ErrorLogger.logLoggedOut("User Logged Out - UserResponse Missing Persistent")
        }
        // This reload must follow the commit so that currentUser reflects the new login. The
        // SiftScienceHelper and profile updates run after it for the same reason.
        loadSavedSettings()

        // Now that we have a user id, assign the user id to SiftScience
        SiftScienceHelper.setUserId()
        publishLoginToProfile()
    }

    fun clearLoginInfo() {
        // Passing null to putString removes the key, so the next loadSavedSettings reads "" for
        // each field and the user becomes logged out.
        val editor = prefs.edit()
        editor.putString(PREF_MEMBER_ID, null)
        editor.putString(PREF_PERSISTENT, null)
        editor.putString(PREF_SESSION_ID, null)
        editor.putString(PREF_FIRST_NAME, null)
        editor.putString(PREF_LAST_NAME, null)
        editor.putString(PREF_EMAIL, null)
        editor.putString(PREF_PHONE, null)
        editor.putString(PREF_STREET_1, null)
        editor.putString(PREF_STREET_2, null)
        editor.putString(PREF_CITY, null)
        editor.putString(PREF_STATE, null)
        editor.putString(PREF_ZIP, null)
        editor.putString(PREF_GROUP, null)
        // Resetting this flag lets the location question be asked again for the next user.
        editor.putBoolean(PREF_LOCATION_REQUESTED, false)
        editor.putString(PREF_PPID, null)
        editor.putString(PREF_CREATED_DATE, null)
        editor.commit()
        // Account and user preference caches are cleared before the reload, so nothing from the
        // previous user stays loaded once currentUser is rebuilt.
        AccountManager.getInstance().clear()
        UserPreferences.clear()
        loadSavedSettings()
        SiftScienceHelper.clearUserId()

        // Clear local saved searches for remote verticals so they don't mix with another user's data
        clearLocalSavedSearches()
        publishLoginToProfile()
    }

    /**
     * The newer screens read the signed-in member from these preferences under their own names
     * (user.UserData, loaded by the running application): they are written from the login just
     * stored or cleared, and that profile is read again.
     */
    private fun publishLoginToProfile() {
        // Copies the already reloaded currentUser into the same preferences file under UserData's
        // keys. It is called last in both the login and logout paths, so it sees the final state.
        prefs.edit()
                .putString(UserData.KEY_USER_ID, currentUser.memberId)
                .putBoolean(UserData.KEY_LOGGED_IN, currentUser.isLoggedIn)
                .putString(UserData.KEY_EMAIL, currentUser.email)
                .putString(UserData.KEY_NAME, currentUser.fullName)
                .commit()
        // Only once the running application has built its profile holder.
        val app = AppContextProvider.getContext() as? com.dranovan.classifieds.application.KslClassifiedsApplication
        // The cast yields null for any other application class, and runCatching turns a failure to
        // get userData into null. In either case the preferences are still written but not
        // reloaded.
        val profile = app?.let { runCatching { it.userData }.getOrNull() }
        // The profile is reloaded only when it is initialized and has preferences; otherwise it
        // picks up the keys on its own later load.
        if (profile != null && profile.initialized) {
            profile.preferences?.let { profile.load(it) }
        }
    }

    /*
        Clear Local Database
     */
    private fun clearLocalSavedSearches() {
        // All deletes run in one Realm transaction. Saved searches for verticals outside the
        // remote list are kept.
        val realm = DataStore.getRealm()
        realm.beginTransaction()
        for (verticalPref in ListingTypeMeta.getSavedSearchRemoteVerticals()) {
            // Rows are matched on verticalInt against each vertical's enum ordinal. For example,
            // an ordinal of 2 deletes every SavedSearch stored with verticalInt 2.
            realm.where(SavedSearch::class.java)
                    .equalTo("verticalInt", verticalPref.ordinal)
                    .findAll().deleteAllFromRealm()
        }
        realm.commitTransaction()
    }

    /*
        Development Settings
     */
    fun setUseNewMemberApi(useNewMemberApi: Boolean, applicationContext: Context?) {
        // A null context makes this a no-op, and the matching getter returns false.
        applicationContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
                ?.putBoolean("UseNewMemberApi", useNewMemberApi)?.commit()
    }

    fun isUseNewMemberApi(context: Context?): Boolean {
        if (context != null) {
            return context.getSharedPreferences(
                    PREFS,
                    Context.MODE_PRIVATE
            ).getBoolean("UseNewMemberApi", false)
        }
        return false
    }

    /**
     * A null vertical, or one not listed here, changes nothing.
     */
    fun setSearchOptions(options: RefineOptions?, vertical: Vertical?) {
        when (vertical) {
            Vertical.General -> generalSearchOptions = options
            Vertical.Cars -> carSearchOptions = options
            Vertical.Jobs -> jobSearchOptions = options
            Vertical.Homes -> homeSearchOptions = options
            Vertical.Communities -> communitySearchOptions = options
            Vertical.RentalHomes -> rentalHomeSearchOptions = options
            Vertical.Services -> serviceSearchOptions = options
            else -> {}
        }
    }

    /*
        Tutorials
     */
    fun getHasViewedOldTutorial(key: Tutorial.OldType?): Boolean {
        // The key combines the ordinal with a fixed suffix, so ordinal 2 reads
        // "2_viewed_tutorial4". A null key returns false.
        return key?.let {
            prefs.getBoolean(key.ordinal.toString() + "_viewed_tutorial4", false)
        } ?: false
    }

    fun setInterstitialViewedDateForVertical(vertical: Vertical) {
        val editor = prefs.edit()
        // Keyed by vertical ordinal, so ordinal 3 writes "3_last_interstitial_date" with the
        // current time in milliseconds.
        editor.putLong(vertical.ordinal.toString() + "_last_interstitial_date", Date().time)
        editor.commit()
    }

    fun getInterstitialViewedDateForVertical(vertical: Vertical): Date? {
        // A missing key reads as 0 and returns null, which means no interstitial has been recorded
        // for this vertical.
        val time = prefs.getLong(vertical.ordinal.toString() + "_last_interstitial_date", 0)
        return if (time != 0L) Date(time) else null
    }

    /*
        App status
     */
    fun appCameToForeground() {
    }

    /*
        Listing Results
     */
    fun getResultRefineOptionsAndClear(): RefineOptions? {
        // The value is cleared as it is read, so a second call returns null until
        // resultRefineOptions is set again.
        val resultOptions = resultRefineOptions
        resultRefineOptions = null
        return resultOptions
    }

    fun createBaseListingQueryStore(): BaseListingsQueryStore {
        // The id is incremented before use, so the first store gets 1. Every create method shares
        // this counter, so ids are never reused within a process.
        val listingsStore = BaseListingsQueryStore(++currentListingQueryStoreId)
        listingsQueryStores.add(listingsStore)
        return listingsStore
    }

    fun createListingQueryStore(): ListingsQueryStore {
        val listingsStore = ListingsQueryStore(++currentListingQueryStoreId)
        listingsQueryStores.add(listingsStore)
        return listingsStore
    }

    fun createFavoritesListingQueryStore(): FavoriteListingsQueryStore {
        val listingsStore = FavoriteListingsQueryStore(++currentListingQueryStoreId)
        listingsQueryStores.add(listingsStore)
        return listingsStore
    }

    fun createMoveInReadyListingQueryStore(listingId: String?): MoveInReadyListingsQueryStore {
        val listingsStore = MoveInReadyListingsQueryStore(++currentListingQueryStoreId, listingId)
        listingsQueryStores.add(listingsStore)
        return listingsStore
    }

    fun createAlertListingsQueryStore(savedSearchId: String?): AlertListingsQueryStore {
        val listingsStore = AlertListingsQueryStore(++currentListingQueryStoreId, savedSearchId)
        listingsQueryStores.add(listingsStore)
        return listingsStore
    }

    /**
     * Returns the first store with a matching id, or null if it was never created or has already
     * been destroyed.
     */
    fun getListingQueryStoreWithId(storeId: Int): BaseListingsQueryStore? {
        for (store in listingsQueryStores) {
            if (store.storeId == storeId) {
                return store
            }
        }
        return null
    }

    /**
     * Calls teardown before removing the store, and stops at the first match. An unknown id does
     * nothing.
     */
    fun destroyListingsQueryStore(storeId: Int) {
        var i = 0
        val max = listingsQueryStores.size
        while (i < max) {
            val store = listingsQueryStores[i]
            if (store.storeId == storeId) {
                store.teardown()
                listingsQueryStores.removeAt(i)
                return
            }
            i++
        }
    }

    /*
        Featured
     */
    fun setUseTestCardsForFeaturedListings(applicationContext: Context?, useTest: Boolean) {
        // A null context makes this a no-op; the getter below returns false in that case.
        applicationContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
                ?.putBoolean(PREF_TEST_CARDS_FEATURED, useTest)?.commit()
    }

    fun isUseTestCardsForFeaturedListings(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(PREF_TEST_CARDS_FEATURED, false)
    }

    /*
        Push Token
     */
    fun setRegisteredPushToken(context: Context, registeredPushToken: String?) {
        // The token is saved under the key built from the currently enabled verticals. Passing
        // null removes that key.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(registeredPushTokenKey, registeredPushToken).commit()
    }

    fun getRegisteredPushToken(context: Context): String? {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(registeredPushTokenKey, null)
    }

    /**
     * Provides access to the IAB US privacy string.
     */
    object DoNotSellMyData {
        /**
         * This nested object reads and writes a single string in AppData's preferences file.
         */
        private const val PREF_DO_NOT_SELL_MY_DATA = "IABUSPrivacy_String"
        private const val OPT_OUT = "1YYN"
        private const val OPT_IN = "1YNN"
        private const val UNSET = "1---"

        // Getters
        val privacyString: String
            get() = AppData.prefs.getString(PREF_DO_NOT_SELL_MY_DATA, UNSET) ?: UNSET

        /**
         * True only when the stored string exactly equals OPT_OUT. Both OPT_IN and UNSET give
         * false.
         */
        val isDoNotSellMyDataEnabled: Boolean
            get() = OPT_OUT == privacyString

        // Setters
        fun setPrivacyString(optOut: Boolean) {
            // Turns the boolean into one of the two fixed strings, so UNSET can only come from a
            // missing key, never from this setter.
            setPrivacyString(if (optOut) OPT_OUT else OPT_IN)
        }

        private fun setPrivacyString(args: String) {
            val editor = AppData.prefs.edit()
            editor.putString(PREF_DO_NOT_SELL_MY_DATA, args)
            editor.commit()
        }
    }

    // Constants A/B Test Control Group
    const val HOME_SCREEN_AD_PLACEMENT_A = "A (Bottom)"
    const val HOME_SCREEN_AD_PLACEMENT_B = "B (Top + Inline)"
    const val HOME_SCREEN_AD_PLACEMENT_TEST_GROUP = "Test Group"
    const val SRP_AD_PLACEMENT_A = "A (Fixed-Bottom, Inline-12)"
    const val SRP_AD_PLACEMENT_B = "B (Fixed-Top, Inline-12)"
    const val SRP_AD_PLACEMENT_C = "C (Fixed-None, Inline-10)"
    const val SRP_AD_PLACEMENT_D = "D (Fixed-Top, Inline-10)"
    const val SRP_AD_PLACEMENT_TEST_GROUP = "Test Group"

    // Constants
    private const val PREF_MEMBER_ID = "member_id"
    private const val PREF_PERSISTENT = "persistent"
    private const val PREF_SESSION_ID = "session_id"
    private const val PREF_FIRST_NAME = "first_name"
    private const val PREF_LAST_NAME = "last_name"
    private const val PREF_EMAIL = "email"
    private const val PREF_PHONE = "phone"
    private const val PREF_STREET_1 = "street1"
    private const val PREF_STREET_2 = "street2"
    private const val PREF_CITY = "city"
    private const val PREF_STATE = "state"
    private const val PREF_ZIP = "zip"
    private const val PREF_GROUP = "group"
    private const val PREF_PPID = "ppid"
    private const val PREF_CREATED_DATE = "created_date"
    private const val PREF_LOCATION_REQUESTED = "locationRequested"
    private const val PREF_TEST_CARDS_FEATURED = "use_tcf"
    private const val PREF_APP_HAS_BEEN_RATED = "app_has_been_rated"
    private const val PREF_RATE_APP_LAST_SHOWN_DATE = "rate_app_last_shown_date"
    private const val PREF_RATE_APP_ITEM_SOLD_COUNT = "rate_app_item_sold_count"
    private const val PREF_REGISTERED_PUSH_TOKEN = "registered_push_token"

    // used by activity/TutorialActivity.java
    /** Records the tutorial slide as seen (read back under the same key). */
    @JvmStatic
    fun setViewedTutorial(type: com.dranovan.classifieds.activity.TutorialActivity.Type) {
        // The key combines the type's ordinal with "_viewed_tutorial_slide", for example
        // "1_viewed_tutorial_slide". This is a different suffix from the one used by
        // getHasViewedOldTutorial.
        prefs.edit().putBoolean(type.ordinal.toString() + "_viewed_tutorial_slide", true).apply()
    }

    // used by location/LocationGrantRequester.java: whether the user has answered the use-my-location
    // question, the answer, and whether the question is still to be asked
    @JvmStatic
    fun hasSetUserLocation(context: android.content.Context?): Boolean = prefs.contains(PREF_USING_USER_LOCATION)

    /**
     * Returns false both when the user declined and when they have not answered yet;
     * hasSetUserLocation tells these two cases apart.
     */
    @JvmStatic
    fun usingUserLocation(context: android.content.Context?): Boolean = prefs.getBoolean(PREF_USING_USER_LOCATION, false)

    @JvmStatic
    fun setUsingUserLocation(context: android.content.Context?, using: Boolean) {
        // Uses apply, so the write happens in the background and an immediate read through prefs
        // still sees the new value in memory.
        prefs.edit().putBoolean(PREF_USING_USER_LOCATION, using).apply()
    }

    @JvmStatic
    fun setLocationRequested(requested: Boolean) {
        // clearLoginInfo resets this same key to false.
        prefs.edit().putBoolean(PREF_LOCATION_REQUESTED, requested).apply()
    }

    private const val PREF_USING_USER_LOCATION = "using_user_location"

    // used by api/KochavaApi.java
    /** Records that the install event reached the attribution service. */
    @JvmStatic
    fun setTriggeredKochavaInstallEvent(triggered: Boolean) {
        // Written with apply under a literal key; no getter for this key appears in this object.
        prefs.edit().putBoolean("triggered_kochava_install_event", triggered).apply()
    }
}
