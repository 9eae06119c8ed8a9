package com.dranovan.classifieds.feature.customize.homescreen

/** Readies the home screen's ad slot: an ad left from an earlier placement is taken out. */
internal fun HomeActivity.initAds() {
    getAdContainer()?.removeAllViews()
}
