package banners

/**
 * A marketing banner shown at the top of a screen (CustomBannerView): an HTML message, colours
 * ("#RRGGBB"), its close button, and text items that may carry one link each.
 */
data class Banner(
    val id: String? = null,
    val message: String? = null,
    val textColor: String? = null,
    val strokeColor: String? = null,
    val backgroundColor: String? = null,
    val roundedCorners: Boolean = false,
    val hasCloseButton: Boolean = false,
    val showCloseButton: Boolean = false,
    val contents: List<Content>? = null,
) {
    /** One text item: "<link>" in [text] stands for [linkText], which opens [linkUrl]; [type] "bullet" indents it. */
    data class Content(
        val text: String? = null,
        val linkText: String? = null,
        val linkUrl: String? = null,
        val type: String? = null,
        val color: String? = null,
    )
}
