package formoptions

/** One choice of a form's select field: the value sent, the label shown, and the field it belongs to. */
data class SelectionOption(
    val value: String = "",
    val label: String = value,
    val detail: String? = null,
    val category: String? = null
) {
    // used by feature/pal/viewmodels/PlaceListingJobsViewModel.kt: the field (option group) the choice belongs to
    val group: String? get() = category
}

/** A choice whose value is a number (the number of doors). */
data class NumberOption(val value: Int = 0, val label: String = "", val detail: String? = null)
