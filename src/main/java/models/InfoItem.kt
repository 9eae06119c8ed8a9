package models

/**
 * One row of the About and Legal lists: its [title], and the document [url] a tap opens (null for
 * rows that open nothing, such as the version row).
 */
class InfoItem(
    val title: String,
    val url: String?,
    val isEnabled: Boolean = url != null,
    val showsDisclosure: Boolean = url != null
) {
    /** A row without a link. */
    constructor(title: String, isEnabled: Boolean, showsDisclosure: Boolean) :
        this(title, null, isEnabled, showsDisclosure)
}
