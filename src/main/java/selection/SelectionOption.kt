package selection

/** One option of a single-choice field: its key and the name shown. */
data class SelectionOption(val value: String, val label: String = value)
