package base

import android.view.View
import com.dranovan.classifieds.feature.navigation.SavedActivity
import factory.FragmentProvider

/**
 * The actions SavedActivity hands out: [SAVED_SEARCHES] and [RESULTS] make the fragment of that
 * tab; [BACK_TO_SAVED_SEARCHES] (the results title bar's back button) leaves a saved search's
 * results for the saved-search list.
 */
class SavedActivityAction(private val activity: SavedActivity, private val action: Int) : () -> Any? {
    override fun invoke(): Any? = when (action) {
        SAVED_SEARCHES -> FragmentProvider(FragmentProvider.SAVED_SEARCHES)()
        RESULTS -> FragmentProvider(FragmentProvider.RESULTS)()
        else -> {
            activity.composeView?.visibility = View.GONE
            activity.resultContainer?.visibility = View.VISIBLE
            activity.selectTab(SavedTab.SavedSearches)
        }
    }

    companion object {
        const val SAVED_SEARCHES = 0
        const val RESULTS = 1
        const val BACK_TO_SAVED_SEARCHES = 2
    }
}
