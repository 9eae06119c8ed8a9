/*
 * Turns a layout that declares a heading TextView followed by one body view into a section whose
 * body collapses under a tappable bar. After inflation, onFinishInflate moves the heading text and
 * the body into views taken from an inflated wrapper layout and stores them in the three fields.
 * onClick then flips the body between shown and hidden. The section starts collapsed.
 */
package com.dranovan.classifieds.feature.details

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dranovan.android.classifieds.R


class CollapsibleSectionView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {
    private var headingView: TextView? = null
    private var toggleIndicator: ImageView? = null
    private var contentWrapper: ViewGroup? = null

    init {
        orientation = LinearLayout.VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Expects the heading TextView as the first child and the body as the second; any other
        // first child makes this cast throw.
        val header = getChildAt(0) as TextView
        val body = getChildAt(1)

        val inflater = LayoutInflater.from(context)
        // attachToRoot is false, so the wrapper itself is never added; only its bar and content
        // wrapper are moved into this view below.
        val wrapper = inflater.inflate(R.layout.view_collapsible_section, this, false) as ViewGroup

        val contentBar = wrapper.findViewById<View>(R.id.section_content_bar)

        headingView = wrapper.findViewById<View>(R.id.section_heading) as TextView
        contentWrapper = wrapper.findViewById<View>(R.id.section_content_wrapper) as ViewGroup
        toggleIndicator = wrapper.findViewById<View>(R.id.section_toggle_indicator) as ImageView

        // A view can have only one parent, so both children are detached here before the body is
        // re-added inside contentWrapper.
        removeView(header)
        removeView(body)
        headingView?.text = header.text
        contentWrapper?.addView(body, body.layoutParams)

        // Detached from the wrapper for the same single-parent reason before being added to this
        // layout.
        wrapper.removeView(contentBar)
        wrapper.removeView(contentWrapper)

        addView(contentBar)
        addView(contentWrapper, contentWrapper?.layoutParams)

        contentWrapper?.visibility = View.GONE

        contentBar.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.section_content_bar -> {
                // show is true while the body is visible, so a tap on an open section collapses it
                // and swaps the indicator image.
                val show = contentWrapper?.visibility == View.VISIBLE
                toggleIndicator?.setImageResource(if (show) 2131230880 else 2131230881)
                contentWrapper?.visibility = if (show) GONE else VISIBLE
            }
        }
    }

    /**
     * Only takes effect after onFinishInflate; before that headingView is null and the call does
     * nothing.
     */
    fun setHeaderText(text: String?) {
        headingView?.text = text
    }

    fun setCollapsibleSectionViewListener(collapsibleSectionListener: CollapsibleSectionListener?) {
    }
}
