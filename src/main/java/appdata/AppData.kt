package appdata

/** App-wide settings and state that screens and workers read. */
interface AppData {
    /** True when the production Braze key is used; the sandbox build uses the test key. */
    val brazeProductionEnabled: Boolean

    /** True while a user is signed in. */
    val loginStatus: Boolean

    /** True while the app talks to the sandbox (test) environment. */
    val isSandbox: Boolean

    // used by feature/apply/ApplyForJobActivity.kt
    /** The category of the job listing being viewed (model.AppData.viewingListing), null for none. */
    val category: com.dranovan.classifieds.model.Category?
        get() = (com.dranovan.classifieds.model.AppData.viewingListing as? com.dranovan.classifieds.model.JobListing)?.category

    // used by feature/gallery/PhotoGallery{Activity,ViewModel}.kt, feature/details/activities/ListingSpecsActivity.kt
    /** The listing being viewed, its search ([query]) and the photos a gallery opens on (model.AppData). */
    val listing: com.dranovan.classifieds.model.Listing?
        get() = com.dranovan.classifieds.model.AppData.viewingListing
    val query: com.dranovan.classifieds.model.RefineOptions?
        get() = com.dranovan.classifieds.model.AppData.listingDetailRefineOptions
    val photoGallery: List<com.dranovan.classifieds.model.Photo>?
        get() = com.dranovan.classifieds.model.AppData.viewingPhotos

    /** Media being uploaded for a listing that a gallery also shows; none outside place-a-listing. */
    val gallery: List<media.Media>?
        get() = null

    /** The ad pages a gallery starts with: none, the ad network is a stand-in. */
    fun placeholderAdSlots(vertical: com.dranovan.classifieds.model.Vertical, eligibleForPromo: Boolean): List<Any> = emptyList()

    // used by feature/checkout/viewmodels/CheckoutViewModel.kt
    /** True in the maker's internal builds (prices of internal products); never in this app. */
    val isInternal: Boolean
        get() = false

    // used by feature/savedsearches/CreateSavedSearchActivity.kt
    /** The saved search the saved-search list hands to the edit screen (model.AppData). */
    val editingSavedSearch: com.dranovan.classifieds.model.SavedSearch?
        get() = com.dranovan.classifieds.model.AppData.editingSavedSearch

    /** No vertical's results have the newer filters screen (feature/newSearch is out of the build). */
    fun hasSrpFilters(vertical: com.dranovan.classifieds.model.Vertical): Boolean = false

    fun isLoggedIn(): Boolean = loginStatus

    // used by feature/messages/newThread/ThreadViewModel.kt
    /** Whether a conversation shows the seller's message of its listing. */
    fun isSellerMessageEnabled(): Boolean = true

    /** The texts a conversation shows when it can't go on. */
    val adInfoConfig: info.AdInfoConfig
        get() = info.AdInfoConfig()
}
