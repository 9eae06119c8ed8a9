package analytics

/** The screens' name for the app's analytics events store (Ge.AppConfigStore). */
typealias AnalyticsTrackerImpl = Ge.AppConfigStore
