package wk

import com.dranovan.classifieds.helper.FormatHelper

/** Text helpers of the detail screens. */
object UiUtils {

    /** Listing HTML as plain text: breaks and list items become lines, other tags go ("" for null). */
    @JvmStatic
    fun formatText(html: String?): String = FormatHelper.stripHtmlProcessBreaksAndUnorderedLists(html)
}
