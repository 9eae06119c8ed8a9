package ads

import admodel.Ad
import android.app.Activity

/** The app's display ads: the browser user agent that ad requests carry. */
class AdHelper {
    /** Captured once from a WebView; null until then. */
    var userAgent: String? = null

    /** Releases [ad] and takes its view out of its container. */
    fun destroy(ad: Ad?) {
        ad?.destroy()
    }

    /**
     * The home screen's ad. No ad network is reachable from this build (ad services get no
     * replacement), so no new ad is placed and the one already shown, if any, stays.
     */
    suspend fun loadHomeAd(activity: Activity, current: Ad?): Ad? = current

    // used by feature/gallery/PhotoGalleryViewModel.kt
    /** Loads the vertical's ads: the ad network is not rebuilt, so there is nothing to load. */
    suspend fun loadAds(vertical: com.dranovan.classifieds.model.Vertical) {}

    // used by feature/paymentcalculator/CalculatePaymentViewModelCompose.kt (no ad network here: ads are off,
    // so there is no ad unit and no request)
    val adsEnabled: Boolean = false

    fun getAdUnitId(vertical: com.dranovan.classifieds.model.Vertical, config: Any?, details: Any?, category: String?): String? = null

    fun buildAdRequest(
        targeting: Any?, vertical: com.dranovan.classifieds.model.Vertical, config: Any?, position: Int, page: AdPage,
        details: Any?, index: Int, location: Any?, adUnitId: String?, extras: Any?
    ): Any? = null
}
