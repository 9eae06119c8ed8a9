package analytics

import user.UserData

/** The user data that analytics events are tagged with; set by the Application at start. */
object AnalyticsContext {
    @JvmStatic
    var userData: UserData? = null
}
