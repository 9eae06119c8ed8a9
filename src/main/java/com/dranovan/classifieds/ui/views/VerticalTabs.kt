/*
 * Hosts a Material TabLayout inflated from one of two layouts, chosen by showServices, and applies
 * styled attributes that hide the selection indicator or fix the tab text color. The init block
 * reads the attributes first and then calls setupLayout once. Setting showServices to a new value
 * later clears the children and inflates again. selectVertical maps a Vertical's ordinal to a tab
 * position and detaches tabSelectedListener while it selects, so that listener is not called for
 * selections made from code.
 */
package com.dranovan.classifieds.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import com.dranovan.classifieds.R
import listeners.VerticalTabsListener
import styleable.StyleableAttrs
import tabs.TabSelectionListener
import com.dranovan.classifieds.model.Vertical

class VerticalTabs(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    var showServices = false
        set(value) {
            // tabLayout is not yet initialized when init assigns showServices, so that assignment
            // never inflates, and setupLayout then runs exactly once from init.
            val changed = field != value && ::tabLayout.isInitialized
            field = value
            if (changed) {
                // Without clearing, the new layout would be added next to the old one, and
                // findViewById could return the old TabLayout.
                removeAllViews()
                setupLayout()
            }
        }
    private val compact: Boolean
    lateinit var tabLayout: TabLayout
    var listener: VerticalTabsListener? = null
    private val tabSelectedListener = TabSelectionListener(this, 1)
    private var tabIndicatorEnabled = true
    /**
     * -1 means no color attribute was given, and setupLayout leaves the tab colors as they are.
     */
    private var textColorResId = -1

    init {
        val obtainStyledAttributes =
            context.obtainStyledAttributes(attrs, StyleableAttrs.verticalTabs)
        // Indices 0 to 3 are positions in StyleableAttrs.verticalTabs: 0 compact, 1 showServices,
        // 2 indicator, 3 text color.
        showServices =
            obtainStyledAttributes.getBoolean(1, false)
        tabIndicatorEnabled =
            obtainStyledAttributes.getBoolean(2, true)
        textColorResId =
            obtainStyledAttributes.getResourceId(3, -1)
        compact =
            obtainStyledAttributes.getBoolean(0, false)
        setupLayout()
        obtainStyledAttributes.recycle()
    }

    fun selectVertical(vertical: Vertical) {
        tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        tabLayout.selectTab(
            tabLayout.getTabAt(
                // Tab position for each vertical, by its ordinal
                when (vertical.ordinal) {
                    // For example, ordinal 4 selects tab 3, while ordinals 0 and 3 and any ordinal
                    // above 5 select tab 2.
                    1 -> 0
                    2 -> 1
                    4 -> 3
                    5 -> 4
                    else -> 2
                }
            ), true
        )
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
    }

    fun setupLayout() {
        inflate(
            context,
            if (showServices) {
                2131558586
            } else {
                2131558585
            },
            this
        )
        tabLayout = findViewById(R.id.tabs)
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
        if (!tabIndicatorEnabled) {
            // A height of 0 hides the indicator, and the tabs stay selectable.
            tabLayout.setSelectedTabIndicatorHeight(0)
        }
        if (textColorResId != -1) {
            val color = context.getColor(textColorResId)
            // The normal and selected colors are the same, so the text does not change color when
            // a tab is selected.
            tabLayout.setTabTextColors(color, color)
        }
    }

    /** The older screens' name for [selectVertical]. */
    fun select(vertical: Vertical) = selectVertical(vertical)
}
