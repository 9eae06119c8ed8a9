package links

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.dranovan.classifieds.model.Listing

/**
 * A link inside a listing's text (its description): a tap opens [url] in the browser. Drawn in
 * the link colour, without the underline.
 */
class LinkSpan(private val host: View, val listing: Listing?, private val url: String?) : ClickableSpan() {

    override fun onClick(widget: View) {
        val target = url?.trim()?.takeIf { it.isNotEmpty() } ?: return
        val uri = Uri.parse(if (Uri.parse(target).scheme == null) "https://$target" else target)
        try {
            host.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // no browser on the device
        }
    }

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        paint.isUnderlineText = false
    }
}
