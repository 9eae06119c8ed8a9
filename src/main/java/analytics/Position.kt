package analytics

/** Where on a screen an ad slot sits. */
enum class Position { Photo }

/** What a screen reports with its page view. */
class ScreenViewExtras {
    class Data {
        var photoCount: String? = null
    }

    val data = Data()
}
