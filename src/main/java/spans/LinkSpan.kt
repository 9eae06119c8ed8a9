package spans

import android.text.style.ClickableSpan
import android.view.View
import banners.Banner
import widgets.OnBannerLinkClickListener

/** The link of a banner item: a tap goes to the banner's link listener. */
class LinkSpan(
    private val banner: Banner,
    private val content: Banner.Content,
    private val listener: OnBannerLinkClickListener?,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        listener?.onClick(banner, content)
    }
}
