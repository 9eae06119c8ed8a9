package wk

import com.dranovan.classifieds.helper.FormatHelper

/** Text helpers of the detail screens. */
object UiUtils {

    /** Listing HTML as plain text: breaks and list items become lines, other tags go ("" for null). */
    @JvmStatic
    fun formatText(html: String?): String = FormatHelper.stripHtmlProcessBreaksAndUnorderedLists(html)

    // used by feature/details/activities/ListingDetailActivity.kt
    /** Shows [message] as a toast (nothing for null); [onDismiss] and [flags] are not used by a toast. */
    @JvmStatic
    fun showError(context: android.content.Context, message: Rj.UiMessage?, onDismiss: (() -> Unit)?, flags: Int) {
        if (message != null) android.widget.Toast.makeText(context, message.text, android.widget.Toast.LENGTH_LONG).show()
    }
}
