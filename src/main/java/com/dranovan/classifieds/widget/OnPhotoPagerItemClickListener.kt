package com.dranovan.classifieds.widget

import android.view.View

/**
 * Hears a tap on a page of a [PhotoPagerAdapter]; itemPosition is the photo's index (the video
 * comes after the photos).
 */
abstract class OnPhotoPagerItemClickListener {
    abstract fun onItemClicked(view: View, itemPosition: Int)
}
