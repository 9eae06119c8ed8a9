/*
 * Runs the search-refine screen. It picks a refine fragment for the current vertical, puts it in
 * the fragment container under the tag "refineFragment", and routes the search that fragment
 * reports. onCreate reads the launch flags and the vertical from the intent or from saved state,
 * and builds the form only on a fresh start. onVerticalSelected rebuilds the form when the
 * vertical changes. handleSearchResult writes the query into the keyword field and may record a
 * recent search. It then opens SavedActivity, opens a results activity, or returns RESULT_OK to
 * the caller, finishing in each case, and refine options travel through appData rather than the
 * intent.
 */
package com.dranovan.classifieds.feature.search.refine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SavedActivity
import com.dranovan.classifieds.feature.newSearch.srp.ResultsActivityCompose
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import compose.ComposeRefineFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import recentsearch.RecentSearchRepository
import refine.RefineCarsFragment
import refine.RefineFragment
import refine.RefineGeneralFragment
import refine.RefineJobsFragment
import com.dranovan.classifieds.fragment.RefineHomesFragment
import refine.RefineServicesFragment
import refine.RefineView
import com.dranovan.classifieds.model.FormItemValue
import searchoptions.RefineOptions
import searchoptions.SearchMode
import searchstate.SearchState
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta

@AndroidEntryPoint
class SearchActivity : BaseActivity(), RefineView {
    // The keyword field's set-up of RefineView, over BaseActivity's plain vertical change.
    override fun initVertical(vertical: Vertical) = super<RefineView>.initVertical(vertical)
    override fun updateVertical(vertical: Vertical) = super<RefineView>.updateVertical(vertical)


    companion object {
        private const val DEFAULT_FLAG = 0
    }

    @Inject
    lateinit var recentSearchRepository: RecentSearchRepository

    /**
     * With DEFAULT_FLAG at 0 this starts true and createSavedActivity starts false; onCreate
     * overwrites both from intent extras with the same defaults.
     */
    private var createResultsActivity = DEFAULT_FLAG == 0
    private var createSavedActivity = DEFAULT_FLAG == 1
    /**
     * The vertical the screen opened with. handleSearchResult compares against it to decide
     * whether the caller's results screen can be reused.
     */
    private var initialVertical: Vertical? = null
    /**
     * Set only after a classic refine fragment is committed. Together with hasResumed it gates
     * refreshRefine in onResume.
     */
    private var refineShown = false
    private var hasResumed = false

    override suspend fun getScreenName(): String = "search"

    @get:LayoutRes
    override val layoutResId: Int get() = R.layout.activity_search

    override fun onVerticalSelected(vertical: Vertical?) {
        // Passing the current vertical again does nothing, so a filled-in form is not replaced. A
        // differing null still rebuilds the form but keeps the old vertical.
        if (this.vertical != vertical) {
            vertical?.let { this.vertical = it }

            showRefineFragment()
        }
    }

    override fun onCancelRefine() {
        // do nothing.  There is no cancel.
    }

    override fun resetRefineFragment() {
        (supportFragmentManager.findFragmentByTag("refineFragment") as? RefineFragment)?.reset()
    }

    override fun onQueryChanged(query: String) {
        // The fragment receives searchQuery.value, read after super has run, not the raw argument.
        super.onQueryChanged(query)
        (supportFragmentManager.findFragmentByTag("refineFragment") as? RefineFragment)?.updateQuery(
            searchQuery.value
        )
    }

    override suspend fun getSearchTitle(): String {
        // For example RentalHomes gives "Search - Homes"; verticals without a case use the enum's
        // toString.
        val text = when (vertical) {
            Vertical.General -> "Classifieds"
            Vertical.Communities, Vertical.RentalHomes -> "Homes"
            else -> vertical.toString()
        }
        return "Search - $text"
    }

    override suspend fun handleSearchResult(
        fragment: RefineFragment,
        refineOptions: RefineOptions?,
        searchState: SearchState?,
        queryForAnalytics: String
    ) {
        var searchType = 0

        // put the current query into the keyword field of the options
        if (ListingTypeMeta.isKeywordSearchSupported(vertical) && searchState == null) {
            // Removing before adding leaves one keyword entry holding the current query. This only
            // happens when no searchState is given.
            refineOptions?.removeFormItemValue(ListingTypeMeta.getKeywordSearchKey(vertical))
            if (refineOptions != null) {
                val key = ListingTypeMeta.getKeywordSearchKey(vertical)
                val query = searchQuery.value
                val item = FormItemValue()
                item.key = key
                item.value = query
                item.isDefault = false
                refineOptions.addFormItemValue(item)
            }
        }

        // Only fresh form searches that are not headed for SavedActivity are recorded; searches
        // replayed from a searchState are not.
        if (!createSavedActivity && refineOptions != null && searchState == null) {
            recentSearchRepository.recordRecentSearch(
                refineOptions,
                refineOptions.vertical,
                queryForAnalytics
            )
        }

        // A searchState replaces the vertical and fixes searchType: Homes gives 1, Communities 0,
        // RentalHomes 2, and others keep 0.
        if (searchState != null) {
            vertical = searchState.vertical
            when (vertical) {
                Vertical.Homes -> searchType = 1
                Vertical.Communities -> searchType = 0
                Vertical.RentalHomes -> searchType = 2
                else -> {}
            }
        }

        // All three homes-related verticals leave as Vertical.Homes, with the variant carried in
        // searchType. Without a searchState the type is the ordinal of RefineHomesFragment's
        // searchType, if the fragment is one.
        when (vertical) {
            Vertical.Homes, Vertical.Communities, Vertical.RentalHomes -> {
                if (searchState == null) {
                    (fragment as? RefineHomesFragment)?.searchType?.let { searchType = it.ordinal }
                }
                // Null options compare as null here, which differs from the initialVertical set in
                // onCreate, so a new results screen is forced.
                if (initialVertical != refineOptions?.vertical) {
                    createResultsActivity = true
                }
                vertical = Vertical.Homes
            }

            else -> {}
        }

        // queryForAnalytics travels under EXTRA_SORT_KEY here and in both other branches.
        if (createSavedActivity) {
            val intent = Intent(this@SearchActivity, SavedActivity::class.java)
            intent.putExtra(
                "EXTRA_VERTICAL",
                vertical.ordinal
            )
            intent.putExtra("EXTRA_SEARCH_TYPE", searchType)
            intent.putExtra("EXTRA_SORT_KEY", queryForAnalytics)
            intent.putExtra("EXTRA_FRAGMENT", "FRAGMENT_RESULT_SRP")
            appData.setRefineOptions(refineOptions)
            startActivity(intent)
            finish()
        } else {
            // A new results screen is started when flagged, when the vertical moved away from the
            // opening one, or always for Compose verticals.
            if (createResultsActivity || initialVertical != vertical || appData.isComposeVertical(vertical)) {
                val intent = Intent(
                    this@SearchActivity,
                    when {
                        appData.isComposeVertical(vertical) -> ResultsActivityCompose::class.java
                        else -> ResultsActivity::class.java
                    }
                ).apply {
                    putExtra("EXTRA_VERTICAL", vertical.ordinal)
                    putExtra("EXTRA_SEARCH_TYPE", searchType)
                    putExtra("EXTRA_SORT_KEY", queryForAnalytics)
                }
                // Compose results screens are not handed the options through appData.
                if(!appData.isComposeVertical(vertical)){
                    appData.setRefineOptions(refineOptions)
                }
                startActivity(intent)
                finish()
            } else {
                // Otherwise the caller's screen is reused: it gets the options through appData and
                // the query in the result intent.
                val intent = Intent()
                appData.setRefineOptions(refineOptions)
                intent.putExtra("EXTRA_SORT_KEY", queryForAnalytics)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun showRefineFragment() {

        // Ordinals outside 1 to 5 fall back to R.string.search, including 6 and 7, which build
        // homes forms below.
        val title = when (vertical.ordinal) {
            1 -> getString(R.string.title_search_general)
            2 -> getString(R.string.title_search_cars)
            3 -> getString(R.string.title_search_homes)
            4 -> getString(R.string.title_search_jobs)
            5 -> getString(R.string.title_search_services)
            else -> getString(R.string.search)
        }
        _searchTitle.value = title

        // Compose verticals use ComposeRefineFragment under the same tag. refineShown stays false, so
        // onResume never refreshes it.
        if (appData.isComposeVertical(vertical)) {
            // This path skips showContent, the bottomFilter visibility, loadRefine and the action
            // bar, which the classic path handles.
            hideResults()
            resultsContainer?.visibility = View.GONE
            val composeRefineFragment = ComposeRefineFragment()
            val bundle = Bundle()
            bundle.putSerializable("EXTRA_SEARCH_TYPE", SearchMode.GLOBAL)
            bundle.putInt("EXTRA_VERTICAL", vertical.ordinal)
            composeRefineFragment.arguments = bundle
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fragmentContainer,
                    composeRefineFragment,
                    "refineFragment"
                )
                .commit()
            return
        }

        showContent()
        // Only in saved-activity mode does the form start from the options stored in appData;
        // otherwise it starts empty.
        val currentRefineOptions = if (createSavedActivity) appData.refineOptions else null

        val f = when (vertical.ordinal) {
            1 -> {
                RefineGeneralFragment().also {
                    it.arguments = Bundle().also { bundle ->
                        bundle.putSerializable("searchType", SearchMode.GLOBAL)
                    }
                }
            }

            2 -> {
                RefineCarsFragment()
            }

            3 -> {
                RefineHomesFragment()
            }

            4 -> {
                RefineJobsFragment()
            }

            5 -> {
                RefineServicesFragment()
            }

            // Ordinals 6 and 7 reuse the homes form with ARG_SEARCH_TYPE 0 and 2. These are the
            // same numbers handleSearchResult uses for searchType.
            6 -> {
                RefineHomesFragment().also {
                    it.arguments = Bundle().also { bundle ->
                        bundle.putInt("ARG_SEARCH_TYPE", 0)
                    }
                }
            }

            7 -> {
                RefineHomesFragment().also {
                    it.arguments = Bundle().also { bundle ->
                        bundle.putInt("ARG_SEARCH_TYPE", 2)
                    }
                }
            }

            else -> {
                RefineGeneralFragment()
            }
        }.apply {
            // Fragments built bare have null arguments. This guarantees a Bundle so every form
            // gets searchType GLOBAL.
            arguments = arguments ?: Bundle()
            arguments?.putSerializable("searchType", SearchMode.GLOBAL)
            showTitle = false
            showCloseButton = true
            animate = true
            currentRefineOptions?.let { setRefineOptions(it) }
        }

        // The bottom filter shows only for verticals that support keyword search.
        bottomFilter?.visibility = if (ListingTypeMeta.isKeywordSearchSupported(vertical)) View.VISIBLE else View.GONE

        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragmentContainer,
                f,
                "refineFragment"
            )
            .commit()
        // commit only schedules the transaction, so loadRefine may start before the new fragment
        // is attached.
        lifecycleScope.launch { loadRefine() }
        refineShown = true
        supportActionBar?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isBusy = false

        setToolbarTitle(R.string.app_name)

        // Defaults to true when the extra is absent.
        createResultsActivity =
            intent.getBooleanExtra("EXTRA_CREATE_RESULTS_ACTIVITY", DEFAULT_FLAG == 0)
        createSavedActivity = intent.getBooleanExtra("EXTRA_CREATE_SAVED_ACTIVITY", false)

        // After recreation the fragment manager restores the fragment itself, so
        // showRefineFragment is not called. refineShown stays false, so onResume will not refresh.
        if (savedInstanceState != null) {
            // Falls back to ordinal 1 when no vertical was saved.
            initVertical(Vertical.values()[savedInstanceState.getInt("mVertical", 1)])
            initialVertical = vertical
        } else {
            // Falls back to ordinal 1 when the intent carries no vertical.
            initVertical(Vertical.values()[intent.getIntExtra("EXTRA_VERTICAL", 1)])
            initialVertical = vertical
            showRefineFragment()
        }
    }

    override fun onResume() {
        super.onResume()

        // coming back to an already shown refine form
        if (refineShown && hasResumed) {
            lifecycleScope.launch { refreshRefine() }
        }

        hasResumed = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate under the same "mVertical" key.
        outState.putInt("mVertical", vertical.ordinal)
    }
}
