package analytics

import com.dranovan.classifieds.model.Vertical
import model.Conversation

/**
 * Analytics names of what the user sees: the screen last reported by a resumed screen, and the
 * category and label texts of the app's events.
 */
object AnalyticsHelper {
    @Volatile
    var screenName: String? = null

    fun currentScreenName(): String? = screenName

    /** The category of a vertical ("cars", ...); [detail] adds the detail-page level. */
    @JvmStatic
    fun verticalCategory(vertical: Vertical?, detail: Boolean): String {
        val name = vertical?.apiName ?: "general"
        return if (detail) "$name|detail" else name
    }

    /** A category under a screen path: "cars|app". */
    @JvmStatic
    fun screenPath(category: String, path: String): String = "$category|$path"

    /** A conversation as events label it: its listing and conversation ids. */
    @JvmStatic
    fun conversationTitle(conversation: Conversation?): String? =
        conversation?.let { "${it.listingId ?: ""}|${it.sid}" }
}
