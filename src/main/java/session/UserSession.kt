package session

import user.UserData

/** The signed-in session, seen through the user's data. */
class UserSession(val userData: UserData) {
    // used by feature/search/srp/MoveInReadyListingsActivity.kt, FloorPlansActivity.kt
    /** The screen shown now, and the one it replaced (restored when the replacing screen stops). */
    var currentScreenId: String = ""
    var previousScreenId: String? = null

    // used by feature/checkout/viewmodels/CheckoutViewModel.kt
    init {
        current = this
    }

    companion object {
        private var current: UserSession? = null

        /** The user data of the session the app made. */
        val userData: UserData get() = checkNotNull(current) { "No session yet" }.userData

        // used by feature/savedsearches/CreateSavedSearchActivity.kt (as Ge.SessionStore): its analytics
        fun categoryFor(savedSearch: com.dranovan.classifieds.model.SavedSearch): String =
            com.dranovan.classifieds.analytics.AnalyticsFormat.getSavedSearchAction(savedSearch)

        /** The signed-in member's id for analytics. */
        fun userType(): String = com.dranovan.classifieds.analytics.AnalyticsFormat.getMemberIdString()

        fun buildLabel(vararg parts: String?): String =
            com.dranovan.classifieds.analytics.AnalyticsFormat.pipesConcatForFormat(*parts)
    }
}
