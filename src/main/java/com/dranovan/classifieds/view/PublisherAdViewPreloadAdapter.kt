package com.dranovan.classifieds.view

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView

/**
 * Follows the loading of an inline ad that is requested before its row is shown, so that the row
 * bound later learns whether the ad is still loading, has loaded or failed, and is told when it
 * does through [listener].
 */
class PublisherAdViewPreloadAdapter(val publisherAdView: PublisherAdView) {

    interface Listener {
        fun onAdLoaded(adView: PublisherAdView)
        fun onAdFailedToLoad(errorCode: Int)
    }

    var listener: Listener? = null

    var isAdLoading = true
        private set

    var isAdLoaded = false
        private set

    init {
        publisherAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isAdLoading = false
                isAdLoaded = true
                listener?.onAdLoaded(publisherAdView)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                isAdLoading = false
                isAdLoaded = false
                listener?.onAdFailedToLoad(errorCode)
            }
        }
    }
}
