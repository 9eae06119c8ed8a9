package com.dranovan.classifieds.homescreen.customize

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.BaseActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.HomeScreenGAEvents
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents
import com.dranovan.classifieds.api.event.UserPreferencesResponseEvents
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.CustomizeHomeGroup
import com.dranovan.classifieds.model.CustomizeHomeItem
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.Tutorial
import com.dranovan.classifieds.model.UserPreferences
import com.squareup.otto.Subscribe
import io.realm.RealmList
import io.realm.RealmResults
import java.lang.ref.WeakReference

/**
 * Edits the home-screen groups in a working copy, `groups`. `savedGroups` is the last committed
 * state, and `originalPreferences` is what cancel or discard writes back to storage.
 */
class CustomizeHomeActivity : BaseActivity(), OnGroupCustomizedListener {
    private var originalPreferences: List<CustomizeHomeGroup>? = null

    var tutorialAnchorGroupHandle: WeakReference<View>? = null
    var tutorialAnchorAddNew: WeakReference<View>? = null

    // The realm preferences pointer is populated asynchronously, so it is neccessary to
    // always compare against prefs on disk. So instead of holding a reference, we manage it
    // for the lifetime of the screen and use it only for change listener updates
    private var userPrefResults: RealmResults<UserPreferences>? = null

    // List of groups to save when the 'Save' button is clicked.
    // This list makes it easier to compare against the final state of groups being customized.
    // This list should never be mutated other than on a reset or a save
    // 'savedGroups' has no relation/relevancy to 'savedSearches'
    private val savedGroups = mutableListOf<CustomizeHomeGroup>()
    //Map of HiddenPositions : SavedGroups
    private val hiddenSavedGroups = mutableMapOf<Int, CustomizeHomeGroup>()

    // Intermediate list of groups used to change until user saves/cancels
    // This list should be mutated as the user might mutate the groups
    private val groups = mutableListOf<CustomizeHomeGroup>()

    // Used to prevent displaying the save dialog once the user has saved or cancelled
    private var ignoreGroupsChange = false

    /**
     * The adapter holds this same list instance, so it is always cleared and refilled in place and
     * never replaced.
     */
    private var savedSearches: MutableList<SavedSearch>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The currently displayed groups will be used for later comparison
        originalPreferences = UserPreferences.current()?.homeGroups?.toList()

        initActionBarBack(R.string.currently_on_your_home_screen)

        // Saved searches must be loaded before populateGroups, which drops saved-search groups
        // whose search is not in this list. The remote requests answer later through
        // onRemoteSavedSearches.
        populateSavedSearches()
        refreshRemoteSavedSearches()
        populateGroups()

        // With nothing to customize, the add-items screen opens at once. This screen is still
        // built underneath it.
        if(groups.isEmpty()) {
            startActivity(Intent(this, CustomizeAddItemsActivity::class.java))
        }

        val groupsList = findViewById<RecyclerView>(R.id.groups_list)
        groupsList.layoutManager = LinearLayoutManager(this)
        // savedSearches is non-null here because populateSavedSearches always assigns it.
        val adapter = HomeGroupsAdapter(
            groups,
            savedSearches!!, this, this
        )
        val itemTouchHelper = ItemTouchHelper(HomeGroupTouchHelperCallback(adapter))
        adapter.setItemTouchHelper(itemTouchHelper)

        groupsList.adapter = adapter
        itemTouchHelper.attachToRecyclerView(groupsList)

        // Restyle the bottom bar for save/cancel
        val bottomBar = findViewById<View>(R.id.bottom_bar)
        bottomBar.findViewById<Button>(R.id.button_search).text = getString(R.string.save)
        bottomBar.findViewById<Button>(R.id.button_reset_fields).visibility = View.GONE
        bottomBar.findViewById<Button>(R.id.button_search).setOnClickListener {
            // prevent a prompt to save after save
            ignoreGroupsChange = true
            save(true)
        }
        bottomBar.findViewById<Button>(com.dranovan.android.classifieds.R.id.button_cancel).setOnClickListener {
            // prevent a prompt to save after reset
            ignoreGroupsChange = true
            resetUserPreferencesToOriginalState()
            onBackPressed() // this just discards...
        }

        // Reload the screen whenever the stored home groups differ from the saved groups
        userPrefResults = DataStore.getRealm()
            .where(UserPreferences::class.java)
            .findAllAsync()

        // The `||` checks sizes before indexing, so `savedGroups[idx]` and `oldGroup.items[i]`
        // stay in range. Only type, vertical and id are compared, so renaming a saved search does
        // not reset the screen.
        userPrefResults?.addChangeListener { _ ->
            val currentHomeGroups =
                UserPreferences.current()?.homeGroups
                    ?: UserPreferences.defaultHomeGroups()
            val groupsChanged =
                savedGroups.size != currentHomeGroups.size
                        || currentHomeGroups.withIndex().any { (idx, currentGroup) ->
                    val oldGroup = savedGroups[idx]
                    currentGroup.type != oldGroup.type ||
                            currentGroup.items.size != oldGroup.items.size ||
                            currentGroup.items.withIndex().any { (i, item) ->
                                val otherItem = oldGroup.items[i]
                                item.vertical != otherItem?.vertical ||
                                        item.id != otherItem?.id
                            }
                }

            if (groupsChanged) {
                reset()
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_customize_home


    override fun onDestroy() {
        super.onDestroy()
        // Without this, a store change after the screen is destroyed would still call reset().
        userPrefResults?.removeAllChangeListeners()
    }

    override fun onBackPressed() {
        if (!ignoreGroupsChange && isGroupsChanged()) {
            // Both dialog choices leave the screen, so the Boolean passed to the callback is
            // ignored.
            promptForSave {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onActionBarBackPressed() {
        if (!ignoreGroupsChange && isGroupsChanged()) {
            promptForSave {
                super.onActionBarBackPressed()
            }
        } else {
            super.onActionBarBackPressed()
        }
    }

    override fun onDisplayTutorials() {
        super.onDisplayTutorials()

        val tutorials = ArrayList<Tutorial>()
        tutorials.add(
            Tutorial.Builder()
                .id(Tutorial.Id.CUSTOMIZE_ORDER)
                .position(Tutorial.Position.BOTTOM)
                .anchor(tutorialAnchorGroupHandle)
                .arrowVisible(true)
                .build()
        )
        tutorials.add(
            Tutorial.Builder()
                .id(Tutorial.Id.CUSTOMIZE_ADD_NEW)
                .position(Tutorial.Position.BOTTOM)
                .anchor(tutorialAnchorAddNew)
                .arrowVisible(true)
                .build()
        )
        displayTutorials(tutorials)
    }

    // See comment on 'savedGroups' and 'groups' above
    private fun populateGroups() {
        val currentGroups = UserPreferences.current()?.homeGroups

         if (currentGroups != null) {
             savedGroups.clear()
             // Saved searches are placed individually on the home screen, detached from
             // their group. Thus a saved search group should only exist if the user
             // still has the saved search.
             // Existing groups are split into one group per item, and saved search groups
             // whose search is missing are hidden
             currentGroups.forEachIndexed { idx, group ->
                 group.items.forEach { item ->
                     val keepGroup = if (group.type != "savedSearch") {
                         true
                     } else {
                         // Find the user's saved search by id
                         val savedSearch = savedSearches?.find { it.id == item.id }

                         // no saved search? Then don't show the group
                         savedSearch != null
                     }

                     if (keepGroup) {
                         savedGroups.add(
                             CustomizeHomeGroup(group.type, RealmList(item))
                         )
                     } else {
                         //Store without breaking item order
                         hiddenSavedGroups[idx] = group
                     }
                 }
             }
        } else {
            // We have to derive all of this from UserPreferences.defaultHomeGroups
            savedGroups.clear()
            // With no stored preferences, the defaults are taken whole and not split per item.
            savedGroups.addAll(UserPreferences.defaultHomeGroups())
        }

        // Clone the saved groups into the working groups
        groups.clear()
        // This is a deep copy with new items and lists, so edits to `groups` never reach
        // `savedGroups` until save.
        groups.addAll(savedGroups.map { savedGroup ->
            CustomizeHomeGroup(savedGroup.type, RealmList(*savedGroup.items.map { savedItem ->
                CustomizeHomeItem(savedItem.vertical, savedItem.id)
            }.toTypedArray()))
        })
    }

    /**
     * Updates the API and local data if indicated.
     *
     * @param andClose Close this screen.
     * @param saveRemotely Optional flag to save to the api as well as local data.
     */
    private fun save(andClose: Boolean, saveRemotely: Boolean = true) {
        // savedGroups is updated before the store write, so the change listener compares against
        // the new state and does not reset the screen.
        savedGroups.clear()
        savedGroups.addAll(groups.map { customizeGroup ->
            CustomizeHomeGroup(customizeGroup.type, RealmList(*customizeGroup.items.map { customizeItem ->
                CustomizeHomeItem(customizeItem.vertical, customizeItem.id)
            }.toTypedArray()))
        })

        UserPreferences.save(savedGroups)

        if (saveRemotely) {
            // This is read after the local save, so the request carries the groups just written.
            UserPreferences.current()?.let {
                postApiRequest(
                    UserPreferencesRequestEvents.UpdatePreferences(it)
                )
            }
        }

        if (andClose) {
            onBackPressed()
        }
    }

    private fun reset() {
        populateSavedSearches()
        populateGroups()
        findViewById<RecyclerView>(R.id.groups_list).adapter?.notifyDataSetChanged()
    }

    /**
     * The stored count is checked against the count when the screen opened. That catches changes
     * already written by save(false, false) before opening add-items. After that, the working
     * groups are compared to savedGroups by type and enabled verticals only.
     */
    private fun isGroupsChanged(): Boolean {
        val originalSize = originalPreferences?.size
        val currentSize = UserPreferences.current()?.homeGroups?.size

        if (originalSize != currentSize) {
            return true
        } else if (savedGroups.size != groups.size) {
            return true
        } else {
            savedGroups.withIndex().forEach { (idx, item) ->
                val groupItem = groups[idx]
                if (groupItem.type != item.type
                    || groupItem.enabledVerticals() != item.enabledVerticals()
                ) {
                    return true
                }
            }
        }

        return false
    }

    private fun promptForSave(onSave: (save: Boolean) -> Unit) {
        val prompt = AlertDialog.Builder(this)
        with(prompt) {
            setTitle(R.string.save_changes_question)
            setMessage(R.string.would_you_like_to_save_customize_changes)
            setPositiveButton(R.string.save) { di, _ ->
                di.dismiss()
                save(false)
                onSave.invoke(true)
            }
            setNegativeButton(R.string.discard_changes) { di, _ ->
                di.dismiss()
                // The original preferences are written first, then reset() rebuilds both lists
                // from them.
                resetUserPreferencesToOriginalState()
                reset()

                onSave.invoke(false)
            }
            create().show()
        }
    }

    /**
     * If there were no stored preferences when the screen opened, nothing is written back.
     */
    private fun resetUserPreferencesToOriginalState() {
        originalPreferences?.let {
            UserPreferences.save(it)
        }
    }

    private fun populateSavedSearches() {
        val realm = DataStore.getRealm()
        // These are unmanaged copies, so the list does not change when the store changes.
        // updateSavedSearches relies on that to compare old and new.
        val localSavedSearches = realm.where(SavedSearch::class.java)
            .findAll()
            .mapNotNull { realm.copyFromRealm(it) }

        if (savedSearches == null) {
            savedSearches = mutableListOf()
        }
        savedSearches!!.clear()
        savedSearches!!.addAll(localSavedSearches)
    }

    private fun updateSavedSearches() {
        val realm = DataStore.getRealm()
        val updatedSavedSearches = realm.where(SavedSearch::class.java)
            .findAll()
            .mapNotNull { realm.copyFromRealm(it) }

        // A saved-search row counts as changed when its name differs. That includes appearing or
        // vanishing, since a missing search compares as a null name.
        val positionsChanged = mutableListOf<Int>()
        // Hidden groups whose search now exists need a full rebuild to be shown again. Renames
        // alone only need their rows rebound.
        val hiddenMoved = mutableMapOf<Int, CustomizeHomeGroup>()
        groups.forEachIndexed { idx, item ->
            if (item.type == "savedSearch") {
                val oldSearch = savedSearches?.firstOrNull { it.id == item.item?.id }
                val newSearch = updatedSavedSearches.firstOrNull { it.id == item.item?.id }

                if (oldSearch?.name != newSearch?.name) {
                    positionsChanged.add(idx)
                }
            }
        }

        hiddenSavedGroups.forEach{ (position, group)  ->
            if (group.type == "savedSearch") {
                val item = updatedSavedSearches.firstOrNull { it.id == group.item?.id }
                if (item != null) {
                    hiddenMoved[position] = group
                }
            }
        }

        if (positionsChanged.isNotEmpty() || hiddenMoved.isNotEmpty()) {
            savedSearches?.clear()
            savedSearches?.addAll(updatedSavedSearches)

            if (hiddenMoved.isNotEmpty()) {
                //Trigger a rebuild of the lists
                hiddenSavedGroups.clear()
                populateGroups()
                findViewById<RecyclerView>(R.id.groups_list).adapter?.notifyDataSetChanged()
            } else {
                positionsChanged.forEach {
                    // Group indexes are converted to adapter positions because the adapter's
                    // positions are not the group indexes.
                    findViewById<RecyclerView>(R.id.groups_list).adapter?.notifyItemChanged(
                        HomeGroupsAdapter.groupIdxToItemIdx(it)
                    )
                }
            }
        }
    }

    private fun refreshRemoteSavedSearches() {
        postApiRequest(
            GeneralRequestEvents.SavedSearches()
        )
        postApiRequest(
            CarRequestEvents.SavedSearches()
        )
        postApiRequest(
            JobRequestEvents.SavedSearches()
        )
    }

    override fun onGroupOrderChanged(view: View, group: CustomizeHomeGroup, from: Int, to: Int) {
    }

    override fun onGroupDelete(view: View, group: CustomizeHomeGroup) {
        // The index is taken before removal so notifyItemRemoved gets the old position.
        val groupIdx = groups.indexOf(group)
        if (groupIdx >= 0) {
            groups.remove(group)

            findViewById<RecyclerView>(R.id.groups_list).adapter?.notifyItemRemoved(
                HomeGroupsAdapter.groupIdxToItemIdx(groupIdx)
            )
        }
    }

    override fun onGroupViewBound(view: View, group: CustomizeHomeGroup) {
        // Only the first bound view is used as the anchor. The weak reference keeps a recycled
        // view from being held by the activity.
        if (tutorialAnchorGroupHandle == null) {
            tutorialAnchorGroupHandle =
                WeakReference(view.findViewById<View>(R.id.handle_container))
        }

        // Tutorials are triggered only once both anchors are bound, whichever callback arrives
        // last.
        if (tutorialAnchorGroupHandle != null && tutorialAnchorAddNew != null) {
            triggerTutorialsDisplay()
        }
    }

    override fun onActionButonClicked(view: View) {
        Analytics.triggerGaEvent(
            HomeScreenGAEvents.eventForAddSectionClicked()
        )

        // The edits are stored locally without the API call, so the add-items screen starts from
        // them. This screen stays open.
        save(false, false)
        val intent = Intent(this, CustomizeAddItemsActivity::class.java)
        startActivity(intent)
    }

    override fun onActionButonViewBound(view: View) {
        if (tutorialAnchorAddNew == null) {
            tutorialAnchorAddNew =
                WeakReference(view.findViewById<View>(R.id.action_button))
        }

        if (tutorialAnchorGroupHandle != null && tutorialAnchorAddNew != null) {
            triggerTutorialsDisplay()
        }
    }

    /**
     * Handle user preferences response from server. We don't need to do anything with
     * response because all changes on this screen save locally. Just handle errors.
     */
    @Subscribe
    fun onUpdateUserPreferences(response: UserPreferencesResponseEvents.UpdatePreferences) {
        ApiError.invalidResponseAndHandle(this, this, response)
    }

    @Subscribe
    fun onRemoteSavedSearches(response: KslResponseEvents.SavedSearches) {
        // The response is processed only when invalidResponseAndHandle returns false, meaning it
        // reported no error.
        if (!ApiError.invalidResponseAndHandle(this, this, response)) {
            response.results?.let { remoteSavedSearches ->
                DataStore.getRealm().apply {
                    // In one transaction, every stored search of this response's vertical is
                    // deleted and then the remote ones are inserted, so searches removed on the
                    // server disappear locally. With a null vertical nothing is deleted and the
                    // results are only upserted.
                    beginTransaction()
                    response.vertical?.let {
                        where(SavedSearch::class.java).equalTo(
                            "verticalInt", it.ordinal
                        )
                            .findAll()
                            .deleteAllFromRealm()
                    }
                    copyToRealmOrUpdate(remoteSavedSearches)
                    commitTransaction()
                }

                // This runs after commit, so the fresh query sees the new searches and compares
                // them with the in-memory copy.
                updateSavedSearches()
            }
        }
    }
}
