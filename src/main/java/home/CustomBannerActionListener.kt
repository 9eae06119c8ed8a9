package home

import android.content.Intent
import android.net.Uri
import android.view.View
import banners.Banner
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.navigation.SplashActivity
import widgets.OnBannerCloseClickListener
import widgets.OnBannerLinkClickListener

/**
 * The home banner's taps: a link is opened as the app opens any link (SplashActivity reads it
 * and routes it in-app or to another app); close hides the banner for good.
 */
class CustomBannerActionListener(private val activity: HomeActivity) : OnBannerLinkClickListener, OnBannerCloseClickListener {
    override fun onClick(banner: Banner, content: Banner.Content) {
        val url = content.linkUrl ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(activity, SplashActivity::class.java))
    }

    override fun onClick(banner: Banner) {
        activity.customBannerRepository.close(banner)
        activity.findViewById<View>(R.id.customBanner)?.visibility = View.GONE
    }
}
