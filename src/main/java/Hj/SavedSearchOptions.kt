package Hj

/** The e-mail and push alert frequencies chosen for a saved search (null: that channel is off). */
data class AlertSettings(val emailFrequency: String? = null, val pushFrequency: String? = null)

/**
 * What the saved-search form sets beside the search: its alerts (null when the form offers no
 * choice, and the server's are kept) and whether the search shows on the home screen.
 */
data class SavedSearchOptions(val alertSettings: AlertSettings? = null, val displayOnHome: Boolean = true)
