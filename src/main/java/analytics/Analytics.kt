package analytics

/** The analytics sink the report form's view model is handed (the app's tracker). */
typealias Analytics = AnalyticsTrackerImpl
