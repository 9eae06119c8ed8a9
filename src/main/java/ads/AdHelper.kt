package ads

/** The app's display ads: the browser user agent that ad requests carry. */
class AdHelper {
    /** Captured once from a WebView; null until then. */
    var userAgent: String? = null
}
