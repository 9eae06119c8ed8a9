package tracking

import android.os.Bundle
import androidx.core.os.bundleOf
import com.dranovan.classifieds.model.Vertical
import inbox.ConversationInfo

/** What a screen view reports: the screen and, for list pages, what the list held. */
class TrackingData(var screenName: String?, val page: Page = Page()) {
    class Page {
        var resultsCount: Int? = null
        var resultsUnreadCount: Int? = null
        var dataType: String? = null
        var vertical: Vertical? = null
        var listPage: Boolean = false
    }

    fun toBundle(): Bundle = bundleOf(
        "screen_name" to screenName,
        "results_count" to page.resultsCount,
        "results_unread_count" to page.resultsUnreadCount,
        "data_type" to page.dataType,
        "vertical" to page.vertical?.apiName,
        "list_page" to page.listPage,
    )
}

/** A conversation as analytics labels it: its listing and conversation ids. */
fun ConversationInfo.trackingLabel(): String = "$listingId|$id"
