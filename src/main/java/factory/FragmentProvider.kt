package factory

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * Makes the fragment of one list screen: [FAVORITES] (favourite listings), [SAVED_SEARCHES] (the
 * saved-search list), [RESULTS] (a saved search's results). The fragments are loaded by class name,
 * the way the fragment manager itself restores them.
 */
class FragmentProvider(private val screen: Int) : () -> Fragment {
    override fun invoke(): Fragment {
        val name = when (screen) {
            FAVORITES -> "com.dranovan.classifieds.fragment.FavoriteListingsFragment"
            SAVED_SEARCHES -> "com.dranovan.classifieds.fragment.SavedSearchesFragment"
            RESULTS -> "com.dranovan.classifieds.fragment.ResultsFragment"
            else -> throw IllegalArgumentException("No fragment for screen $screen")
        }
        return FragmentFactory().instantiate(javaClass.classLoader!!, name)
    }

    companion object {
        const val SAVED_SEARCHES = 0
        const val RESULTS = 1
        const val FAVORITES = 6
    }
}
