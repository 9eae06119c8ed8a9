package widgets

import banners.Banner

/** A tap on a banner's close button. */
fun interface OnBannerCloseClickListener {
    fun onClick(banner: Banner)
}
