package com.dranovan.classifieds.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * The photo carousel of a listing detail page. It tells its listener when a finger goes down on
 * the photos and when it lifts, so the page pager around it can stop paging meanwhile.
 */
class ListingPhotoViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    interface ListingPhotoViewPagerListener {
        fun onScrollStarted(listingPhotoViewPager: ListingPhotoViewPager)

        fun onScrollEnded(listingPhotoViewPager: ListingPhotoViewPager)
    }

    private var listener: ListingPhotoViewPagerListener? = null
    private var isTouchHeld = false

    fun setListener(listener: ListingPhotoViewPagerListener?) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        onTouchAction(event.actionMasked)
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        onTouchAction(event.actionMasked)
        return super.onTouchEvent(event)
    }

    private fun onTouchAction(action: Int) {
        if (action == MotionEvent.ACTION_DOWN && !isTouchHeld) {
            isTouchHeld = true
            listener?.onScrollStarted(this)
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isTouchHeld) {
            isTouchHeld = false
            listener?.onScrollEnded(this)
        }
    }
}
