package formatting

import android.content.Context
import android.text.Html
import com.dranovan.classifieds.model.Listing

/** How a detail screen writes a listing's fields. */
object ListingFormatter {

    /** The description, its markup applied and its line breaks kept; empty when it has none. */
    @JvmStatic
    fun formatDescription(context: Context, listing: Listing): CharSequence {
        val description = listing.description ?: return ""
        return Html.fromHtml(description.trim().replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY)
    }
}
