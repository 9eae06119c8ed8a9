package Kf

/** One choice of a homes form field: its shown [text], the [value] sent, the option group [key] and any sub-choices. */
data class SelectionOption(
    val text: String = "",
    val value: String = text,
    val key: String = "",
    val children: List<SelectionOption> = emptyList()
)
