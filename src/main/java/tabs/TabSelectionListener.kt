package tabs

import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.VerticalTabs
import com.google.android.material.tabs.TabLayout

/**
 * The vertical tabs' taps: [NOTIFY] hands the vertical of the tapped tab (layouts
 * view_vertical_tabs / view_vertical_tabs_services: Classifieds, Cars, Homes, Jobs, Services)
 * to the tabs' listener; tapping the selected tab again counts too.
 */
class TabSelectionListener(private val tabs: VerticalTabs, private val action: Int) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        if (action != NOTIFY) return
        TAB_VERTICALS.getOrNull(tab.position)?.let { tabs.listener?.onVerticalSelected(it) }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)

    companion object {
        const val NOTIFY = 1
        val TAB_VERTICALS = listOf(Vertical.General, Vertical.Cars, Vertical.Homes, Vertical.Jobs, Vertical.Services)
    }
}
