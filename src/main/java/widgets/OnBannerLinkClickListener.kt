package widgets

import banners.Banner

/** A tap on a banner item's link. */
fun interface OnBannerLinkClickListener {
    fun onClick(banner: Banner, content: Banner.Content)
}
