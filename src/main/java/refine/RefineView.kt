package refine

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import analytics.AnalyticsHelper
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import searchstate.SearchState

/**
 * A screen that hosts a refine form (the search and refine screens): it keeps the keyword typed in
 * its search field (R.id.toolbar_search) and the title, and takes the form's submitted options.
 */
interface RefineView : com.dranovan.classifieds.fragment.RefineFragment.RefineFragmentListener {

    /** The keyword, the title and the busy flag, kept across recreation. */
    class State : ViewModel() {
        val query = MutableStateFlow("")
        val title = MutableStateFlow("")
        var busy = false
    }

    private val host: BaseActivity get() = this as BaseActivity
    private val state: State get() = ViewModelProvider(host)[State::class.java]

    val searchQuery: MutableStateFlow<String> get() = state.query
    /** The keyword under the name the refine screen reads it. */
    val selectedCategory: MutableStateFlow<String> get() = state.query
    val _searchTitle: MutableStateFlow<String> get() = state.title
    var isBusy: Boolean
        get() = state.busy
        set(value) { state.busy = value }
    var isTopLevelScreen: Boolean
        get() = !host.showBackButton
        set(value) { host.showBackButton = !value }

    /** The keyword field, shown for verticals that search by keyword. */
    val bottomFilter: View? get() = host.findViewById(R.id.toolbar_search)
    val categoryView: View? get() = bottomFilter
    val resultsContainer: View? get() = host.findViewById(R.id.resultsContainer)

    fun hideResults() { resultsContainer?.visibility = View.GONE }
    fun showContent() { host.findViewById<View>(R.id.fragmentContainer)?.visibility = View.VISIBLE }
    fun setScreenTitle(title: String) = host.setToolbarTitle(title)
    fun updateVertical(vertical: Vertical) = initVertical(vertical)

    /** Sets the vertical and joins the keyword field to [onQueryChanged] and to the form's search. */
    fun initVertical(vertical: Vertical) {
        host.vertical = vertical
        val field = bottomFilter as? SearchView ?: return
        field.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                onQueryChanged(newText.orEmpty())
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                (host.supportFragmentManager.findFragmentByTag("refineFragment") as? RefineFragment)?.handleSearch()
                return true
            }
        })
    }

    fun onQueryChanged(query: String) = onSortKeyChanged(query)
    fun onSortKeyChanged(sortKey: String?) { state.query.value = sortKey.orEmpty() }

    /** Shows the title, the keyword field where the vertical has one, and names the screen. */
    suspend fun loadRefine() {
        host.setToolbarTitle(_searchTitle.value)
        bottomFilter?.visibility = if (ListingTypeMeta.isKeywordSearchSupported(host.vertical)) View.VISIBLE else View.GONE
        AnalyticsHelper.screenName = getSearchTitle()
    }

    suspend fun refreshRefine() = loadRefine()

    suspend fun getSearchTitle(): String = buildTitle()
    suspend fun buildTitle(): String = ""

    fun onCancelRefine() = Unit
    fun resetRefineFragment() = onResetRequested()
    fun onResetRequested() = Unit
    fun onRefreshRequested() = Unit

    /** The form's options were submitted: [searchState] is the saved search replayed, if any. */
    suspend fun handleSearchResult(fragment: RefineFragment, refineOptions: RefineOptions?, searchState: SearchState?, queryForAnalytics: String) =
        refine(fragment, refineOptions, searchState, queryForAnalytics)

    suspend fun refine(refineFragment: RefineFragment?, options: RefineOptions?, searchState: SearchState?, sortKey: String?) = Unit

    override fun onRefineOptionsSubmitted(refineFragment: RefineFragment, refineOptions: RefineOptions?) {
        host.lifecycleScope.launch {
            // A saved-search form saves its options rather than searching with them.
            if (refineFragment.isSavedSearchMode && refineOptions != null) {
                saveSearch(refineFragment, refineOptions, SearchState(refineFragment.currentVertical()), refineFragment.descriptionLabel)
            } else {
                handleSearchResult(refineFragment, refineOptions, null, refineFragment.sortKey.orEmpty())
            }
        }
    }

    override fun onCancelled() = onCancelRefine()
    override fun onKeywordUpdated(keyword: String?) { (bottomFilter as? SearchView)?.setQuery(keyword, false) }
    override fun onVerticalSelected(vertical: Vertical?) = Unit

    // used by feature/savedsearches/CreateSavedSearchActivity.kt (the saved-search form's host)
    suspend fun saveSearch(refineFragment: RefineFragment?, options: RefineOptions, state: SearchState, description: String?) = Unit
    fun onTextChanged(s: String) = Unit
    fun selectVertical(vertical: Vertical) = initVertical(vertical)
    fun resetToolbar() { host.supportActionBar?.show() }
}
