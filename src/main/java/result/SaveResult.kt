package result

/** How a save went: [hasError] with the reason in [message]. */
data class SaveResult(val hasError: Boolean, val message: String?)
