/*
 * Shows the user's home-screen sections as an editable list and saves them to local preferences,
 * and optionally to the server. On start it loads the saved searches, then turns the stored home
 * sections into currentSettings, one setting per section item, and keeps a deep copy in
 * originalSettings so that later edits can be detected by comparing the two. Saved-search sections
 * whose search is missing from the cache are held in removedSavedSearches, keyed by section index,
 * and are put back in place when saving. The back and add-section paths check for unsaved changes
 * first and may show a dialog. UI callbacks run all suspend work by launching it in
 * lifecycleScope.
 */
package com.dranovan.classifieds.feature.customize.homegroups

import analytics.AnalyticsHelper
import analytics.AnalyticsTrackerImpl
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.additems.CustomizeAddItemsActivity
import customize.CustomizeHomeView
import customize.DiscardDialogClickListener
import customize.ViewClickListener
import com.dranovan.classifieds.model.UserPreferences.Companion.defaultHomeGroups
import di.ActivityComponent
import startup.AppComponentImpl as AppComponent
import injection.ContextAvailableListener
import io.realm.RealmList
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import mapping.toSectionSetting
import com.dranovan.classifieds.model.CustomizeHomeGroup
import com.dranovan.classifieds.model.CustomizeHomeItem
import model.SectionItem2
import model.SectionSetting
import com.dranovan.classifieds.model.UserPreferences
import preferences.UserPreferencesDao
import preferences.UserPreferencesRepository
import request.UserPreferencesRequest
import savedsearch.SavedSearchRepository
import com.dranovan.classifieds.model.SavedSearch
import ui.handleApiResult
import user.UserData

class CustomizeHomeActivity : BaseActivity(), CustomizeHomeView {
    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Filled in by injectDependencies; touching any lateinit field here before injection throws.
     */
    lateinit var savedSearchRepository: SavedSearchRepository
    lateinit var userPreferencesRepository: UserPreferencesRepository
    lateinit var userPreferencesDao: UserPreferencesDao
    /**
     * hasUnsavedChanges works out its answer without reading or writing this flag.
     */
    var hasChanges: Boolean = false
    /**
     * Cache that loadSections checks saved-search sections against; it stays null until
     * loadSavedSearchesList first runs.
     */
    private var savedSearches: ArrayList<SavedSearch>? = null
    /**
     * Home groups as last read from or written to the DAO; hasUnsavedChanges compares their count
     * with what the DAO holds now.
     */
    var homeGroups: List<CustomizeHomeGroup>? = null
    private var recyclerView: RecyclerView? = null
    private var footerView: ViewGroup? = null
    lateinit var userData: UserData
    lateinit var sectionsDao: UserPreferencesDao

    private var injected = false

    init {
        addOnContextAvailableListener(ContextAvailableListener(this, 29))
    }

    override val layoutId: Int get() = R.layout.activity_customize_home

    /**
     * The injected flag makes this run only once. The two DAOs come from static AppComponent
     * calls, while the other fields come from the activity component's app component.
     */
    override fun injectDependencies() {
        if (!injected) {
            injected = true
            val activityComponent = activityComponentHolder() as ActivityComponent
            val appComponent = activityComponent.appComponent
            appConfigStore = appComponent.appConfigStoreProvider.get()
            sessionStore = appComponent.sessionStoreProvider.get()
            analyticsTracker = appComponent.analyticsTracker()
            featureFlags = appComponent.featureFlagsProvider.get()
            appData = appComponent.appDataProvider.get()
            userData = appComponent.userDataProvider.get()
            sectionsDao = AppComponent.sectionsDao()
            savedSearchRepository = appComponent.savedSearchRepository()
            userPreferencesRepository = appComponent.userPreferencesRepository()
            userPreferencesDao = AppComponent.userPreferencesDao()
        }
    }

    private val currentSettings: ArrayList<SectionSetting> = arrayListOf()
    /**
     * Keyed by the index of the section in the stored list, not by a position in currentSettings;
     * a LinkedHashMap keeps insertion order for reinsertion.
     */
    private val removedSavedSearches: LinkedHashMap<Int, SectionSetting> = linkedMapOf()
    /**
     * Deep copy of currentSettings made at load and at save, used as the baseline for change
     * detection.
     */
    private val originalSettings: ArrayList<SectionSetting> = arrayListOf()

    /**
     * Returns true at the first difference found. For example, 3 groups loaded but 4 now in the
     * DAO gives true at once. If both counts are null they compare equal and the settings
     * comparison decides.
     */
    private suspend fun hasUnsavedChanges(): Boolean {
        val originalSize: Int? = homeGroups?.size
        val currentUserPreferences = userPreferencesDao.getUserPreferences()
        val currentSize: Int? = currentUserPreferences?.homeGroups?.size
        if (originalSize != currentSize) return true
        else if (currentSettings.size != originalSettings.size) return true
        for (indexItem in currentSettings.withIndex()) {
            val originalItem = originalSettings[indexItem.index]
            val currentItem = indexItem.value
            // Items are compared by position, so the same sections in a different order also count
            // as a change.
            if (originalItem.type != currentItem.type || !originalItem.contentKey().equals(currentItem.contentKey())) return true
        }
        return false
    }

    /**
     * The same lambda goes to both buttons, and the index 0 or 1 tells the two listeners apart;
     * what each button then does is up to DiscardDialogClickListener.
     */
    private fun showDiscardDialog(lambda: (Any?) -> Any?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.unsaved_changes)
        builder.setMessage(R.string.unsaved_changes_desc)
        builder.setPositiveButton(R.string.save, DiscardDialogClickListener(this, lambda, 0))
        builder.setNegativeButton(R.string.cancel, DiscardDialogClickListener(this, lambda, 1))

        val dialog = builder.create()
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.customize_home)
        // Each section is shown as one row in a vertical list.
        recyclerView = this.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        footerView = findViewById(R.id.footerView)
        footerView?.let {
            val addButton: Button? = it.findViewById(R.id.primaryButton)
            addButton?.let { b -> b.text = this@CustomizeHomeActivity.getString(R.string.save) }
        }

        // Only the primary button, relabelled as save, and the cancel button are used, so the
        // secondary button is hidden.
        footerView?.findViewById<Button>(R.id.secondaryButton)?.visibility = View.GONE

        footerView?.findViewById<Button>(R.id.primaryButton)?.setOnClickListener(ViewClickListener(this, 0))
        footerView?.findViewById<Button>(R.id.cancelButton)?.setOnClickListener(ViewClickListener(this, 1))

        // Loading suspends, so it runs after onCreate returns and the list starts out without an
        // adapter.
        lifecycleScope.launch { initialLoad() }
    }

    override fun onActionButonClicked(view: View) {
        val tracker = analyticsTracker
        val label = AnalyticsHelper.currentScreenName()
        (tracker as AnalyticsTrackerImpl).trackEvent("customize|add section", "customize home", label, null)
        lifecycleScope.launch { addSection() }
    }

    override fun onActionButonViewBound(view: View) {
    }

    override fun onBackPressed() {
        lifecycleScope.launch { backPressed() }
    }

    override fun onRefresh() {
        lifecycleScope.launch { refresh() }
    }

    private suspend fun refresh() {
        syncAdapter()
    }

    /**
     * Saved searches must load before sections, because loadSections drops saved-search sections
     * that have no match in that cache. The adapter is then created fresh over the loaded state.
     */
    private suspend fun initialLoad() {
        loadSavedSearchesList()
        loadSections()
        recyclerView?.adapter = null
        recyclerView?.adapter = CustomizeHomeAdapter(this)
    }

    /**
     * Same loading order as initialLoad, but the existing adapter is kept and told to redraw
     * everything.
     */
    private suspend fun syncAdapter() {
        loadSavedSearchesList()
        loadSections()
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Writes the group list held by homeGroups back to the DAO; does nothing when homeGroups is
     * null.
     */
    suspend fun restoreHomeGroups() {
        val groups = homeGroups
        if (groups != null) {
            userPreferencesDao.saveUserPreferences(
                UserPreferences(
                    homeGroups = RealmList(*groups.toTypedArray()),
                    showClassifiedOnHome = 1
                )
            )
        }
    }

    private suspend fun addSection() {
        // The sections are stored here without syncing, then the add-sections screen opens.
        val action = { _: Any? ->
            lifecycleScope.launch {
                // Saves locally only, with no server sync. With exitAfterSave true this also
                // starts the back path before the add-items screen is opened.
                setSectionsAndSync(exitAfterSave = true, syncPreferences = false)
                startActivity(Intent(this@CustomizeHomeActivity, CustomizeAddItemsActivity::class.java))
            }
        }

        if (hasUnsavedChanges()) showDiscardDialog(action) else action(null)
    }

    private suspend fun backPressed() {
        // Without changes the activity closes at once; with changes the closing is deferred to the
        // dialog's lambda.
        if (hasUnsavedChanges()) showDiscardDialog { super.onBackPressed() } else super.onBackPressed()
    }

    private suspend fun setSectionsAndSync(exitAfterSave: Boolean, syncPreferences: Boolean) {
        saveChanges(exitAfterSave, syncPreferences)
    }

    /**
     * originalSettings is rebuilt as a copy of currentSettings, so the groups written below come
     * from currentSettings' contents.
     */
    suspend fun saveChanges(exitAfterSave: Boolean, syncPreferences: Boolean) {
        // Rebuilding the baseline first means a later hasUnsavedChanges call finds no difference
        // between the settings lists.
        originalSettings.clear()
        originalSettings.addAll(currentSettings.map {
            SectionSetting(it.type, it.items.map { item -> SectionItem2(item.type, item.value) })
        })

        var homeGroups =  arrayListOf<CustomizeHomeGroup>()
        // Saved-search sections that loadSections set aside (their search is not on this device) are written back in place.
        val written = ArrayList(currentSettings).apply { removedSavedSearches.forEach { (index, setting) -> add(minOf(index, size), setting) } }
        for (homeGroup in written) {
            var homeItems = arrayListOf<CustomizeHomeItem>()
            for (homeItem in homeGroup.items) {
                homeItems.add(CustomizeHomeItem(homeItem.type.name, homeItem.value))
            }
            // Each setting becomes one group named after its type, with each item's type stored by
            // enum name next to its value.
            homeGroups.add(CustomizeHomeGroup(homeGroups = RealmList(*homeItems.toTypedArray()), groupName = homeGroup.type))
        }
        this.homeGroups = homeGroups

        // update live UserPreferencesDao
        userPreferencesDao.saveUserPreferences(
            UserPreferences(
                homeGroups = RealmList(*homeGroups.toTypedArray()),
                showClassifiedOnHome = 1
            )
        )

        // update remote preferences
        if (syncPreferences) {
            // The request is built from what the DAO returns after the local save, so the server
            // gets the stored copy.
            userPreferencesDao.getUserPreferences()?.let { userPreferences ->
                val remote = userPreferencesRepository.updateUserPreferences(UserPreferencesRequest(userPreferences))
                handleApiResult(this@CustomizeHomeActivity, remote)
            }
        }

        if (exitAfterSave) {
            onBackPressed()
        }
    }

    suspend fun loadSavedSearches() {
        // The first value emitted by the repository flow is used; an empty flow yields an empty
        // list.
        val fetchedSavedSearches = (savedSearchRepository.getSavedSearches(null, null)).firstOrNull() ?: listOf()
        val updatedSectionIndices = arrayListOf<Int>()
        val restoredSectionItems = linkedMapOf<Int, SectionSetting>()
        for (indexItem in originalSettings.withIndex()) {
            val setting = indexItem.value
            if (setting.type == "savedSearch") {
                // A saved-search setting is identified by the id in its first item's value.
                val current = savedSearches?.find {it.id == setting.items.firstOrNull()?.value }
                val fetched = fetchedSavedSearches.find {it.id == setting.items.firstOrNull()?.value }
                // Also true when the search is missing from only one of the two lists, because
                // null then differs from a date.
                if (current?.updatedAt != fetched?.updatedAt) {
                    // Saved search was updated
                    updatedSectionIndices.add(indexItem.index)
                }
            }
        }

        // Update removed saved searches that are still valid
        for (removedSearch in removedSavedSearches) {
            if (removedSearch.value.type == "savedSearch") {
                val match = fetchedSavedSearches.find {it.id == removedSearch.value.items.firstOrNull()?.value}
                if (match != null) {
                    // This map is only used to test whether anything came back; the sections are
                    // rebuilt below.
                    restoredSectionItems[removedSearch.key] = removedSearch.value
                }
            }
        }

        // With nothing changed, the cache is left as it was.
        if (updatedSectionIndices.isEmpty() && restoredSectionItems.isEmpty()) {
            return
        }

        this.savedSearches?.clear()
        this.savedSearches?.addAll(fetchedSavedSearches)

        if (restoredSectionItems.isEmpty()) {
            for (index in updatedSectionIndices) {
                // The offset of one assumes the adapter's rows sit one place after their setting
                // index.
                recyclerView?.adapter?.notifyItemChanged(index + 1)
            }
        } else {
            removedSavedSearches.clear()
            // Clearing first lets loadSections find the returned searches in the refreshed cache,
            // so it adds them back to currentSettings.
            loadSections()
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    suspend fun loadSavedSearchesList() {
        val fetchedSavedSearches = (savedSearchRepository.getSavedSearches(null, null)).firstOrNull() ?: listOf()
        // Keeps the same list instance once created, so later clear and addAll calls update it in
        // place.
        savedSearches = savedSearches ?: arrayListOf()
        savedSearches?.clear()
        savedSearches?.addAll(fetchedSavedSearches)
    }

    suspend fun loadSections() {
        // A null result means no stored sections, and the default home groups are used instead.
        val previousSections = userPreferencesRepository.getHomeSections()?.sections
        if (previousSections != null) {
            currentSettings.clear()
            // Each section item becomes its own setting; saved searches that no longer exist are set aside
            for (indexItem in previousSections.withIndex()) {
                for (sectionItem in indexItem.value.items) {
                    if (indexItem.value.type == "savedSearch") {
                        val current = savedSearches?.find { it.id == sectionItem.value }
                        if (current == null) {
                            // The whole section is set aside under its index; several missing
                            // items in one section overwrite the same key.
                            removedSavedSearches[indexItem.index] = indexItem.value
                            continue
                        }
                    }
                    currentSettings.add(SectionSetting(indexItem.value.type, listOf(sectionItem)))
                }
            }

        } else {
            currentSettings.clear()
            currentSettings.addAll(
                defaultHomeGroups().map {
                    toSectionSetting(it)
                }
            )
        }

        // Read after the settings are built, so it records the DAO state that hasUnsavedChanges
        // later compares against.
        homeGroups = userPreferencesDao.getUserPreferences()?.homeGroups?.toList()

        originalSettings.clear()
        originalSettings.addAll(currentSettings.map {
            SectionSetting(it.type, it.items.map { item -> SectionItem2(item.type, item.value) })
        })
    }
}
