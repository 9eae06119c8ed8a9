package customize

import android.view.View

/** The customise-home screen as its list sees it: the header's action button, and a refresh of the list. */
interface CustomizeHomeView {
    fun onActionButonClicked(view: View)

    fun onActionButonViewBound(view: View)

    fun onRefresh()
}
