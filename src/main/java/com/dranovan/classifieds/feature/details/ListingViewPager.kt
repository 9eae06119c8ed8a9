/*
 * A ViewPager whose swiping can be switched off with setAllowScroll. When swiping is off, or when
 * the base ViewPager throws IllegalArgumentException, both touch methods return false and the
 * gesture is not consumed.
 */
package com.dranovan.classifieds.feature.details

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A null context throws at construction.
 */
class ListingViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {

    private var scrollAllowed = true

    fun setAllowScroll(allowScroll: Boolean) {
        scrollAllowed = allowScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (scrollAllowed) {
            try {
                super.onInterceptTouchEvent(ev)
            } catch (ex: IllegalArgumentException) {
                false
            }
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (scrollAllowed) {
            try {
                super.onTouchEvent(ev)
            } catch (ex: IllegalArgumentException) {
                false
            }
        } else {
            false
        }
    }
}
