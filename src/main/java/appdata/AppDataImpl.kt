package appdata

import android.content.Context
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import refine.SearchRefinement
import user.UserData

/**
 * AppData kept in the "app_data" preferences file (the environment switch), the signed-in state
 * from UserData and the splash switch from Remote Config.
 */
class AppDataImpl(context: Context, private val userData: UserData) : AppData {
    private val preferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE)

    override val isSandbox: Boolean
        get() = preferences.getBoolean(KEY_SANDBOX, false)

    override val brazeProductionEnabled: Boolean
        get() = !isSandbox

    override val loginStatus: Boolean
        get() = userData.loginStatus

    /** The search filters a link or screen hands to the results screen it opens next. */
    var editingRefineOptions: SearchRefinement? = null

    /** The filters of the saved search whose results the Saved screen shows, and the last such. */
    var refineOptions: RefineOptions? = null
    var lastRefineOptions: RefineOptions? = null

    /** Verticals whose results take a keyword from the screen that opens them. */
    fun isSearchableVertical(vertical: Vertical): Boolean = ListingTypeMeta.isKeywordSearchSupported(vertical)

    /**
     * The listing a screen hands to the detail screen it opens next (ListingNavigator.openListing);
     * the older screens hand it on as AppData.viewingListing (ActivityHelper.openListingActivity).
     */
    override var listing: com.dranovan.classifieds.model.Listing?
        get() = com.dranovan.classifieds.model.AppData.viewingListing
        set(value) { com.dranovan.classifieds.model.AppData.viewingListing = value }

    /** Whether the splash shows the app icon beside the animation (Remote Config switch). */
    val isSplashIconEnabled: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean(KEY_SPLASH_ICON)

    /** Whether allowlisted apps may take over the signed-in account (on unless switched off). */
    val sharedLoginEnabled: Boolean
        get() = preferences.getBoolean(KEY_SHARED_LOGIN, true)

    companion object {
        const val KEY_SANDBOX = "sandbox"
        const val KEY_SHARED_LOGIN = "shared_login_enabled"
        const val KEY_SPLASH_ICON = "splash_icon_enabled"
    }

    // used by feature/fieldselection/FieldTwoLevelSelectActivity.kt: the rows of the two-level picker and
    // the caller's choice, handed over here rather than in the intent (the picker clears both)
    var twoLevelParentItems: ArrayList<com.dranovan.classifieds.model.TreeNodeSelectValue>? = null
    var twoLevelSelectedItems: ArrayList<com.dranovan.classifieds.model.TreeNodeSelectValue>? = null

    // used by feature/pal/viewmodels/PlaceListingGeneralViewModel.kt
    /** Listings with a fee are posted unpaid (status Stub) until paid for; on unless switched off. */
    fun isPaidListingEnabled(): Boolean = preferences.getBoolean("paid_listing_enabled", true)

    // used by feature/categories/GeneralParentCategoryListActivity.kt
    /** True where the vertical's results show on the Compose results screen. */
    fun usesCompose(vertical: com.dranovan.classifieds.model.Vertical): Boolean =
        appconfig.AppConfig.isComposeResultsEnabled(vertical)

    // used by feature/details/activities/ListingSpecsActivity.kt: the photos the gallery it opens shows
    var photoGalleryList: List<com.dranovan.classifieds.model.Photo>?
        get() = photoGallery
        set(value) { com.dranovan.classifieds.model.AppData.viewingPhotos = value }

    // used by feature/mylistings/viewmodels/ManageListingViewModel.kt: which manage actions the
    // "app_data" switches turn on (listing analytics and service subscriptions on, the partner's car view off)
    val isAnalyticsEnabled: Boolean
        get() = preferences.getBoolean("analytics_enabled", true)
    val isServiceSubscriptionEnabled: Boolean
        get() = preferences.getBoolean("service_subscription_enabled", true)
    val isCaramelEnabled: Boolean
        get() = preferences.getBoolean("caramel_enabled", false)
    // used by feature/pal/viewmodels/PlaceListingCarsViewModel.kt
    fun isSignedIn(): Boolean = loginStatus
    // used by feature/debug/DebugNewSrpActivity.kt: the "app_data" preferences and the debug switch
    // of the custom results JSON
    val sharedPreferences: android.content.SharedPreferences
        get() = preferences
    var useCustomSrpJson: Boolean
        get() = preferences.getBoolean("debug_use_custom_srp_json", false)
        set(value) { preferences.edit().putBoolean("debug_use_custom_srp_json", value).apply() }


    // used by feature/messages/newInbox/NewInboxViewModel.kt
    /** Whether the inbox offers its settings (on unless turned off). */
    val isInboxSettingEnabled: Boolean
        get() = preferences.getBoolean("inbox_setting_enabled", true)


    // used by feature/flagging/FlagActivity.kt
    /** The listing on the detail screen (the one [listing] hands on). */
    val currentListing: com.dranovan.classifieds.model.Listing?
        get() = listing

    // used by feature/profile/SellerProfile{Activity,ViewModel}.kt
    /** Verticals whose seller profile is the Compose one (general and cars); others get the older one. */
    fun isSupported(vertical: Vertical): Boolean = vertical == Vertical.General || vertical == Vertical.Cars
    fun isGeneralFollowEnabled(): Boolean = preferences.getBoolean("general_follow_enabled", true)
    fun isCarsFollowEnabled(): Boolean = preferences.getBoolean("cars_follow_enabled", true)
}
