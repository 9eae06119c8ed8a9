package com.dranovan.classifieds.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

/**
 * A scroll view whose child tagged "sticky" (the contact bar of a detail page) counts as stuck
 * once it has scrolled up to the top edge; the listener hears each change.
 */
class StickyScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    interface StickScrollViewListener {
        fun onStickyChange(isSticky: Boolean)
    }

    private var listener: StickScrollViewListener? = null
    private var isSticky = false

    fun setListener(listener: StickScrollViewListener?) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val stickyView = findViewWithTag<View>("sticky") ?: return
        var top = 0
        var view: View? = stickyView
        while (view != null && view !== this) {
            top += view.top
            view = view.parent as? View
        }
        val sticky = t >= top
        if (sticky != isSticky) {
            isSticky = sticky
            listener?.onStickyChange(sticky)
        }
    }
}
