package listeners

import com.dranovan.classifieds.model.Vertical

/** A tap on a tab of the vertical tabs (VerticalTabs). */
fun interface VerticalTabsListener {
    fun onVerticalSelected(vertical: Vertical)
}
