/*
 * Runs the screen for creating or editing a saved search. onCreate reads the vertical, the edit
 * flag and a recent-search id from the intent, then showSearchFragment shows either a
 * SearchFiltersFragment, when appData has SRP filters for the vertical, or a RefineFragment chosen
 * by the vertical's ordinal. The RefineView callback saveSearch replaces the savedSearch field
 * with a new search under a fresh UUID, removes the edited one and stores the new one. It then
 * applies alert and home settings through applyFilterState and ends in completeSave, which posts
 * an event, tracks analytics, sets the result and finishes. savedSearch, isEditing and vertical
 * are shared by every step.
 */
package com.dranovan.classifieds.feature.savedsearches

import Aw.SrpRepository
import Ge.SessionStore
import Gj.AlertSettingsMapper
import preferences.UserPreferencesDao
import Hj.SavedSearchOptions
import J9.SavedSearchRepository
import Mi.SearchFiltersFragment
import Oj.SavedSearch
import Oj.SavedSearchQuery
import Qj.DisplayOnHomeChangedUseCase
import Sj.RefineOptions
import Sj.RefineOptionsFactory
import Sj.SearchMode
import Sj.SearchRequest
import events.AppEventSink
import Ve.SavedSearchChangedEvent
import com.dranovan.classifieds.fragment.RefineCarsFragment
import Xj.RefineFragment
import com.dranovan.classifieds.fragment.RefineHomesFragment
import com.dranovan.classifieds.fragment.RefineGeneralFragment
import com.dranovan.classifieds.fragment.RefineJobsFragment
import Xj.RefineView
import com.dranovan.classifieds.model.Vertical
import verticals.VerticalList
import com.dranovan.classifieds.R
import mj.RecentSearchRepository
import base.BaseActivity
import lj.SearchState
import uk.MessageUtils
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CreateSavedSearchActivity : BaseActivity(), RefineView {
    // The keyword field's set-up of RefineView, over BaseActivity's plain vertical change.
    override fun initVertical(vertical: Vertical) = super<RefineView>.initVertical(vertical)
    override fun updateVertical(vertical: Vertical) = super<RefineView>.updateVertical(vertical)

    companion object {
        const val EXTRA_VERTICAL = "EXTRA_VERTICAL"
        const val EXTRA_EDITING_SAVED_SEARCH = "EXTRA_EDITING_SAVED_SEARCH"
        const val EXTRA_REMOTE_SAVED_SEARCH_ID = "EXTRA_REMOTE_SAVED_SEARCH_ID"
        const val EXTRA_CREATE_FROM_RECENT_SEARCH_ID = "EXTRA_CREATE_FROM_RECENT_SEARCH_ID"
    }

    @Inject lateinit var savedSearchRepository: SavedSearchRepository
    @Inject lateinit var savedSearchDao: UserPreferencesDao
    @Inject lateinit var srpRepository: SrpRepository
    @Inject lateinit var recentSearchRepository: RecentSearchRepository
    @Inject lateinit var displayOnHomeChangedUseCase: DisplayOnHomeChangedUseCase
    @Inject lateinit var appEvents: AppEventSink

    /**
     * Read from the intent in onCreate; it picks the edit or create wording, search mode and
     * analytics action throughout.
     */
    private var isEditing: Boolean = false
    /**
     * Holds the search being edited (from appData) until a save, when it is replaced by the newly
     * built search.
     */
    private var savedSearch: SavedSearch = SavedSearch()
    private var remoteSavedSearchId: String? = null
    private var previousQuery: SavedSearchQuery? = null
    private var loadingView: View? = null
    private var keywordText: String? = null
    private var createFromRecentSearchId: String? = null

    override val layoutId: Int get() = R.layout.activity_create_saved_search

    /**
     * A null vertical is ignored by updateVertical, so nothing reloads.
     */
    override fun onVerticalSelected(vertical: Vertical?) {
        updateVertical(vertical, true)
    }

    override fun onCancel() {
        if (isEditing) {
            // The cancel event is tracked only while editing and only when the search has a name.
            savedSearch.name?.let { originalName ->
                analyticsTracker.trackEvent(
                    "saved search|edit cancel",
                    SessionStore.categoryFor(savedSearch),
                    SessionStore.buildLabel(
                        SessionStore.userType(),
                        originalName.lowercase(Locale.getDefault()),
                        savedSearch.id ?: "not specified",
                    ),
                    null,
                )
            }
        }
    }

    override fun onTextChanged(s: String) {}

    /**
     * Two paths: verticals that support quick save store at once with no duplicate-name check, and
     * the rest check the name first and store inside this suspend call.
     */
    override suspend fun saveSearch(
        refineFragment: RefineFragment?,
        options: RefineOptions,
        state: SearchState,
        description: String?,
    ) {
        if (VerticalList.supportsQuickSave(vertical)) {
            // The name comes from the fragment's input; a missing fragment or input gives a null
            // name.
            val searchName = refineFragment?.nameInput?.text?.toString()
            keywordText = searchName
            // Captured before savedSearch is replaced below, so it keeps the old query.
            previousQuery = savedSearch.query
            val editedId = savedSearch.id
            if (isEditing && !editedId.isNullOrEmpty()) {
                // Editing replaces the stored search with a new one
                savedSearchRepository.delete(savedSearch.vertical, editedId)
            }
            val searchVertical = vertical
            savedSearch = SavedSearch().apply {
                id = UUID.randomUUID().toString()
                this.name = searchName
                criteria = options
                this.vertical = searchVertical
                this.description = description
            }
            // Only this quick-save path marks the search as new.
            savedSearch.isNew = true
            // The store, filter state and completeSave run in a coroutine, so saveSearch returns
            // before the search is written and before the activity finishes.
            lifecycleScope.launch {
                savedSearchDao.insertOrUpdate(savedSearch)
                refineFragment?.let { applyFilterState(it.saveOptions.value) }
                completeSave(searchName.orEmpty(), savedSearch.id ?: "not specified")
            }
            return
        }

        // This path requires a non-null fragment; a null one throws here.
        val fragment = refineFragment!!
        val searchName = fragment.nameInput?.text?.toString()
        // When editing, the stored search is deleted once the name check passes and a new one is
        // written under a fresh id, so the edited search never keeps its old id.
        val editedId = if (isEditing) savedSearch.id else null
        val editedVertical = savedSearch.vertical
        // The new search takes the fragment's vertical, not the activity's, while the delete below
        // uses the old search's vertical.
        val fragmentVertical = fragment.currentVertical()
        savedSearch = SavedSearch().apply {
            id = UUID.randomUUID().toString()
            this.name = searchName
            criteria = options
            this.vertical = fragmentVertical
            this.description = description
        }
        // Takes only the first emission of the name lookup; a flow that ends without emitting
        // gives null, which counts as no duplicate.
        val existing = savedSearchRepository
            .observeByName(savedSearch.vertical, savedSearch.name)
            .firstOrNull()
        var isDuplicate = false
        if (!existing.isNullOrEmpty()) {
            // The id was generated just above, so any stored search in this vertical with the same
            // name counts as a duplicate, except the one being edited.
            isDuplicate = existing.any { it.id != savedSearch.id && it.id != editedId }
        }
        if (isDuplicate) {
            MessageUtils.show(this, resources.getString(R.string.saved_search_name_exists))
            // Nothing is deleted or stored on a duplicate; the save button is enabled again so
            // another name can be tried.
            fragment.saveButton?.isEnabled = true
            return
        }
        if (!editedId.isNullOrEmpty()) {
            // Editing replaces the stored search with a new one
            savedSearchRepository.delete(editedVertical, editedId)
        }
        savedSearchDao.insertOrUpdate(savedSearch)
        // Display-on-home is set true here, and applyFilterState may set it again from the
        // fragment's option when the user is logged in.
        displayOnHomeChangedUseCase.execute(savedSearch, true)
        applyFilterState(fragment.saveOptions.value)
        // The new search's id is passed as the label's description argument.
        completeSave(searchName!!, savedSearch.id ?: "not specified")
    }

    /**
     * Both save paths end here, so the event, analytics and result use the isEditing and vertical
     * values of that moment.
     */
    fun completeSave(name: String, description: String) {
        appEvents.post(SavedSearchChangedEvent(vertical, isEditing))

        analyticsTracker.trackEvent(
            if (isEditing) "saved search|edit save" else "saved search|create|nav",
            SessionStore.categoryFor(savedSearch),
            SessionStore.buildLabel(
                SessionStore.userType(),
                name.lowercase(Locale.getDefault()),
                description,
            ),
            null,
        )
        // putExtra returns the launching intent itself, so the result carries its original extras
        // plus the vertical ordinal.
        setResult(RESULT_OK, intent.putExtra(EXTRA_VERTICAL, vertical.ordinal))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(null)
        // A missing extra falls back to the entry at ordinal 1; an ordinal outside
        // Vertical.values() throws.
        selectVertical(Vertical.values()[intent.getIntExtra(EXTRA_VERTICAL, 1)])
        isEditing = intent.getBooleanExtra(EXTRA_EDITING_SAVED_SEARCH, false)
        supportActionBar?.setTitle(
            if (isEditing) R.string.sform_edit_title else R.string.sform_create_title,
        )
        remoteSavedSearchId = intent.getStringExtra(EXTRA_REMOTE_SAVED_SEARCH_ID)
        createFromRecentSearchId = intent.getStringExtra(EXTRA_CREATE_FROM_RECENT_SEARCH_ID)
        // The search to edit is taken from appData only in edit mode; in create mode savedSearch
        // stays an empty SavedSearch.
        val editingSavedSearch = appData.editingSavedSearch
        if (editingSavedSearch != null && isEditing) {
            savedSearch = editingSavedSearch
        }
        loadingView = findViewById(R.id.progress_view)
        // showSearchFragment suspends on repository calls, so it runs in lifecycleScope.
        lifecycleScope.launch {
            showSearchFragment()
        }
    }

    fun updateVertical(vertical: Vertical?, requestFocus: Boolean) {
        // The fragment is rebuilt only when the vertical actually changes.
        if (vertical != null && this.vertical != vertical) {
            this.vertical = vertical
            lifecycleScope.launch {
                showSearchFragment()
            }
        }
    }

    /**
     * Chooses between the SRP filters screen and a per-vertical refine fragment, and loads a saved
     * or recent search's query or criteria into it first.
     */
    private suspend fun showSearchFragment() {
        if (appData.hasSrpFilters(vertical)) {
            resetToolbar()
            val args = Bundle()
            args.putInt(EXTRA_VERTICAL, vertical.ordinal)
            args.putSerializable(
                "EXTRA_SEARCH_TYPE",
                if (!isEditing) SearchMode.CREATE_SAVED else SearchMode.EDIT_SAVED,
            )
            if (isEditing) {
                // The progress view is shown while the saved criteria are turned into a query; it
                // is hidden only after the fragment is committed below.
                setProgressVisible(true)
                args.putSerializable("EXTRA_SAVED_SEARCH_NAME", savedSearch.name)
                args.putSerializable("EXTRA_SAVED_SEARCH_ID", savedSearch.id)
                // Saved criteria go through a search request and URI; with no request an empty URI
                // is parsed, and a null parse leaves the keyword and query unset.
                val request = SearchRequest.from(savedSearch.criteria, appData)
                val uri = request?.buildUri() ?: Uri.EMPTY
                val parsed = srpRepository.parseUri(uri, vertical)
                if (parsed != null) {
                    args.putString("EXTRA_KEYWORD", parsed.keyword)
                    // The query is put into the SRP repository before the filters fragment is
                    // created, so the fragment gets only the keyword through its arguments.
                    srpRepository.applyQuery(vertical, parsed.query)
                }
            } else {
                val recentId = createFromRecentSearchId
                if (!recentId.isNullOrEmpty()) {
                    val recent = recentSearchRepository.getRecentSearch(recentId)
                    if (recent != null) {
                        args.putString("EXTRA_KEYWORD", recent.keyword)
                        srpRepository.applyQuery(vertical, recent.query)
                    }
                }
            }
            // The suspend calls above may outlast the activity, so the transaction is committed
            // only while it is alive and its state is not saved; otherwise the progress view also
            // stays as it is.
            if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
                val filtersFragment: Fragment = SearchFiltersFragment()
                filtersFragment.arguments = args
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, filtersFragment)
                    .commitAllowingStateLoss()
                setProgressVisible(false)
            }
            return
        }

        supportActionBar?.hide()
        // Criteria of the recent search named in the intent, if it exists, used as a fallback
        // below.
        var recentCriteria: RefineOptions? = null
        val recentId = createFromRecentSearchId
        if (!recentId.isNullOrEmpty()) {
            val recent = recentSearchRepository.getRecentSearch(recentId)
            if (recent != null) {
                recentCriteria = recent.criteria
            }
        }
        val searchMode = if (!isEditing) SearchMode.CREATE_SAVED else SearchMode.EDIT_SAVED
        // Ordinals 6 and 7 reuse the homes fragment with ARG_SEARCH_TYPE 0 and 2; any ordinal not
        // listed gives null and no fragment is shown.
        val fragment: RefineFragment? = when (vertical.ordinal) {
            1 -> RefineGeneralFragment()
            2 -> {
                val carsFragment = RefineCarsFragment()
                // A new cars search starts from the vertical's default options; an edited one from
                // the recent criteria, if any.
                if (!isEditing) {
                    carsFragment.applyRefineOptions(RefineOptionsFactory.forVertical(vertical))
                } else {
                    recentCriteria?.let { carsFragment.applyRefineOptions(it) }
                }
                carsFragment
            }
            3 -> RefineHomesFragment()
            4 -> RefineJobsFragment()
            6 -> {
                val homesFragment = RefineHomesFragment()
                val bundle = Bundle()
                bundle.putInt("ARG_SEARCH_TYPE", 0)
                homesFragment.arguments = bundle
                homesFragment
            }
            7 -> {
                val homesFragment = RefineHomesFragment()
                val bundle = Bundle()
                bundle.putInt("ARG_SEARCH_TYPE", 2)
                homesFragment.arguments = bundle
                homesFragment
            }
            else -> null
        }
        if (fragment != null) {
            // Keeps arguments already set above, such as ARG_SEARCH_TYPE, and adds the search
            // mode.
            val fragArgs = fragment.arguments ?: Bundle()
            fragArgs.putSerializable("searchType", searchMode)
            fragment.arguments = fragArgs
            fragment.isNewSearch = !isEditing
            fragment.isSavedSearchMode = true
            fragment.savedSearch = savedSearch
            // Reset first so a label appears only when VerticalList returns a non-empty one for
            // the search's description.
            fragment.descriptionLabel = null
            fragment.savedSearch?.let {
                val label = VerticalList.descriptionLabel(fragment.currentVertical(), it.description)
                if (!label.isNullOrEmpty()) {
                    fragment.descriptionLabel = label
                }
            }
            // Applied after any cars defaults, so matching saved criteria win; otherwise the
            // recent criteria, if any, are used.
            if (savedSearch.vertical == vertical) {
                fragment.applyRefineOptions(savedSearch.criteria)
            } else {
                recentCriteria?.let { fragment.applyRefineOptions(it) }
            }
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, fragment, "fragment_tag")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Does nothing for logged-out users, so alert settings and the display-on-home option are then
     * not applied.
     */
    suspend fun applyFilterState(options: SavedSearchOptions) {
        if (!appData.isLoggedIn()) return

        // Alert settings are keyed by the current savedSearch id, which after a save is the new
        // UUID.
        val request = AlertSettingsMapper.toRequest(savedSearch.id ?: "", options.alertSettings)
        savedSearchRepository.updateAlertSettings(vertical, request)

        displayOnHomeChangedUseCase.execute(savedSearch, options.displayOnHome)
    }

    fun setProgressVisible(visible: Boolean) {
        loadingView?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
