/*
 * Provides a photo pager that, while a finger is down on it, stops the detail activity's outer
 * listing pager from scrolling and lets it scroll again on release or cancel. Horizontal swipes
 * between photos therefore stay with this pager. The activity is reached through the listener set
 * with setListener. That listener must be an ActivityProvider, or the cast throws on the first
 * touch.
 */
package com.dranovan.classifieds.feature.details

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import av.ActivityProvider

import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity

import wu.PhotoPagerListener

class ListingPhotoViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {
    private var listener: PhotoPagerListener? = null
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so the outer pager is locked only
     * once per gesture.
     */
    private var isTouchHeld: Boolean = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Super runs first so the pager's own drag detection still works, and its result is
        // returned unchanged.
        val willIntercept = super.onInterceptTouchEvent(event)
        val eac = event.action

        if (eac == MotionEvent.ACTION_DOWN) {
            if (!isTouchHeld) {
                isTouchHeld = true
                listener?.also {
                    val activity = (it as ActivityProvider).activity as ListingDetailActivity?
                    activity?.listingViewPager?.setAllowScroll(false)
                }
            }
        }

        // Unlocking is repeated in onTouchEvent because, once this pager intercepts, later events
        // of the gesture go there instead of here.
        if (eac == MotionEvent.ACTION_UP || eac == MotionEvent.ACTION_CANCEL) {
            isTouchHeld = false
            listener?.also {
                val activity = (it as ActivityProvider).activity as ListingDetailActivity?
                activity?.listingViewPager?.setAllowScroll(true)
            }
        }

        return willIntercept
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val eac = event.action
        if (eac == MotionEvent.ACTION_UP || eac == MotionEvent.ACTION_CANCEL) {
            isTouchHeld = false
            listener?.also {
                val activity = (it as ActivityProvider).activity as ListingDetailActivity?
                activity?.listingViewPager?.setAllowScroll(true)
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Until this is called, touches never lock the outer pager.
     */
    fun setListener(pagerListener: PhotoPagerListener) {
        listener = pagerListener
    }
}
