/*
 * Lets the user pick entries for their customized home screen and stores the result in
 * UserPreferences. loadItems fills the flat items list with headings, a create entry and group
 * rows. The same list and selectionMap are then handed to CustomizeAddItemsAdapter.
 * saveSelectedItems reads selectionMap as item positions mapped to selected or deselected. It
 * rewrites the stored groups from that map and finishes. It runs from Done or from a back press
 * that has pending toggles.
 */
package com.dranovan.classifieds.feature.customize.additems

import user.UserData
import preferences.UserPreferencesDao
import savedsearch.SavedSearchRepository
import com.dranovan.classifieds.model.SavedSearch
import layouts.LayoutProvider
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.CustomizeHomeGroup
import com.dranovan.classifieds.model.CustomizeHomeItem
import com.dranovan.classifieds.model.UserPreferences
import customizeitems.ListItem
import decorations.SpacingItemDecoration
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.savedsearches.CreateSavedSearchActivity
import dagger.hilt.android.AndroidEntryPoint
import io.realm.RealmList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import base.BaseActivity
import java.util.ArrayList
import javax.inject.Inject

@AndroidEntryPoint
class CustomizeAddItemsActivity : BaseActivity(), LayoutProvider {

    // resources
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    // data
    private val items = ArrayList<ListItem>()
    /**
     * Keys are indexes into items, and the value true means selected. Insertion order is kept, so
     * selected entries are appended in the order they were first toggled.
     */
    private val selectionMap = LinkedHashMap<Int, Boolean>()
    /**
     * Set once a save has been started from Done or from back.
     */
    private var dirty = false

    private var recyclerView: RecyclerView? = null
    private var bottomBar: ViewGroup? = null

    override val layoutResId = R.layout.activity_customize_add_items

    @Inject
    lateinit var userData: UserData

    @Inject
    lateinit var userPreferencesDao: UserPreferencesDao

    @Inject
    lateinit var savedSearchRepository: SavedSearchRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(titleRes = R.string.customize_add_items)

        // view
        recyclerView = findViewById(R.id.recyclerView)
        bottomBar = findViewById(R.id.bottomBar)

        // recyclerView
        recyclerView?.layoutManager = LinearLayoutManager(this)
        // 16dp is converted to pixels, giving 32 px on a screen with density 2.0.
        recyclerView?.addItemDecoration(SpacingItemDecoration(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt(), 2))

        // bottomBar
        bottomBar?.findViewById<Button>(R.id.actionButton)?.text = getString(R.string.general_done)
        bottomBar?.findViewById<Button>(R.id.helperButton)?.visibility = View.GONE
        bottomBar?.findViewById<Button>(R.id.actionButton)?.setOnClickListener {
            onClickSave()
        }
        bottomBar?.findViewById<Button>(R.id.cancelButton)?.setOnClickListener {
            finish()
        }

        // load items
        lifecycleScope.launch {
            // items must be complete before the adapter is built, because the adapter receives
            // this very list. The stored groups are passed as an empty list when no preferences
            // exist.
            loadItems()
            recyclerView?.adapter = CustomizeAddItemsAdapter(items, selectionMap, userPreferencesDao.getPreferences()?.groups.orEmpty()) {
                // The create-saved-search screen is started through the launcher registered above.
                activityResultLauncher.launch(Intent(this@CustomizeAddItemsActivity, CreateSavedSearchActivity::class.java))
            }
        }
    }

    private fun onClickSave() {
        // Done saves and finishes whether or not dirty was already set.
        dirty = true
        lifecycleScope.launch {
            saveSelectedItems(true)
        }
    }

    // region -- load items
    private suspend fun loadItems() {
        // Clearing first keeps a repeated load from duplicating rows.
        items.clear()

        // authed
        val authed = userData.profile.value != null
        if (!authed) {
            ArrayList<SavedSearch>()
        }

        // saved searches
        val savedSearches = savedSearchRepository.getSavedSearches(null, null).first() ?: emptyList()

        items.add(ListItem(ListItem.Type.HEADING, "savedSearch"))
        // Saved searches are listed by vertical in the fixed order General, Cars, Communities,
        // Homes, RentalHomes, Jobs. A saved search whose vertical is none of these gets no row.
        if (savedSearches.isEmpty()) {
            // saved searches empty state
            items.add(ListItem(ListItem.Type.CREATE, "savedSearch"))

        } else {
            // saved search items
            addGroupItems(Vertical.General, savedSearches)
            addGroupItems(Vertical.Cars, savedSearches)
            addGroupItems(Vertical.Communities, savedSearches)
            addGroupItems(Vertical.Homes, savedSearches)
            addGroupItems(Vertical.RentalHomes, savedSearches)
            addGroupItems(Vertical.Jobs, savedSearches)
        }

        // generic sections
        items.add(ListItem(ListItem.Type.HEADING, "favorites"))
        items.add(ListItem(ListItem.Type.GROUP, "favorites", Vertical.General))
        items.add(ListItem(ListItem.Type.GROUP, "favorites", Vertical.Cars))
        items.add(ListItem(ListItem.Type.GROUP, "favorites", Vertical.Communities))
        items.add(ListItem(ListItem.Type.GROUP, "favorites", Vertical.Homes))
        items.add(ListItem(ListItem.Type.GROUP, "favorites", Vertical.RentalHomes))
        items.add(ListItem(ListItem.Type.GROUP, "favorites", Vertical.Jobs))

        // Unlike favorites and featured, myListings has no Communities group.
        items.add(ListItem(ListItem.Type.HEADING, "myListings"))
        items.add(ListItem(ListItem.Type.GROUP, "myListings", Vertical.General))
        items.add(ListItem(ListItem.Type.GROUP, "myListings", Vertical.Cars))
        items.add(ListItem(ListItem.Type.GROUP, "myListings", Vertical.Homes))
        items.add(ListItem(ListItem.Type.GROUP, "myListings", Vertical.RentalHomes))
        items.add(ListItem(ListItem.Type.GROUP, "myListings", Vertical.Jobs))

        items.add(ListItem(ListItem.Type.HEADING, "featured"))
        items.add(ListItem(ListItem.Type.GROUP, "featured", Vertical.General))
        items.add(ListItem(ListItem.Type.GROUP, "featured", Vertical.Cars))
        items.add(ListItem(ListItem.Type.GROUP, "featured", Vertical.Communities))
        items.add(ListItem(ListItem.Type.GROUP, "featured", Vertical.Homes))
        items.add(ListItem(ListItem.Type.GROUP, "featured", Vertical.RentalHomes))
        items.add(ListItem(ListItem.Type.GROUP, "featured", Vertical.Jobs))
    }

    /**
     * Repository order is kept within a vertical. Each match becomes a GROUP row in section
     * "savedSearch" that carries the SavedSearch itself.
     */
    private fun addGroupItems(vertical: Vertical, groups: List<SavedSearch>) {
        groups
            .filter { it.vertical == vertical }
            .forEach { group -> items.add(ListItem(ListItem.Type.GROUP, "savedSearch", vertical, group)) }
    }

    private suspend fun saveSelectedItems(exit: Boolean) {
        // With nothing toggled, the stored preferences are left untouched, and the screen still
        // finishes when exit is true.
        if (selectionMap.isNotEmpty()) {
            val customizeHomeGroups = ArrayList<CustomizeHomeGroup>()

            // MAP: take all existing groups/items and convert to group / items list
            val preferences = userPreferencesDao.getPreferences()
            preferences?.groups?.forEach {
                val groupName = it.name
                val storedItems = it.items
                // Each stored item becomes its own one-item group under the parent's name. A
                // stored group of 3 items is therefore saved back as 3 groups.
                val groupItems = storedItems.map { i -> CustomizeHomeGroup(RealmList(i), groupName) }
                    // REMOVE: drop stored items that match a deselected entry
                    .filterNot { i ->
                        selectionMap.any { m ->
                            if (!m.value) {
                                // A deselected position is matched against stored items in one of
                                // two ways. Saved-search entries match by savedSearchId. Other
                                // entries match by section name and vertical.
                                val item = items[m.key]

                                (i.name == "savedSearch" && i.items.firstOrNull()?.savedSearchId == item.savedSearch?.id) ||
                                    (i.name != "savedSearch" && i.name == item.section && Vertical.from(i.items.firstOrNull()?.vertical) == item.vertical)
                            } else {
                                false
                            }
                        }
                    }
                customizeHomeGroups.addAll(groupItems)
            }

            // ADD: append the selected items
            selectionMap
                .filter { it.value } // keep only selected items
                .forEach {
                    val item = items[it.key]
                    val newName = item.section
                    // The row's section becomes the group name. The saved-search id is null for
                    // rows that carry no SavedSearch.
                    customizeHomeGroups.add(CustomizeHomeGroup(RealmList(CustomizeHomeItem(item.vertical.name, item.savedSearch?.id)), groupName = newName))
                }

            // SAVE
            try {
                // The merged list replaces the whole stored preferences object.
                val newPreferences = UserPreferences(RealmList(*customizeHomeGroups.toTypedArray()), 1)
                userPreferencesDao.save(newPreferences)
            } catch (ex: Exception) {
                // A failed save is only printed, and the screen still finishes below.
                ex.printStackTrace()
            }
        }

        // EXIT
        if (exit) {
            finish()
        }
    }

    //manage onBackPressed event
    override fun handleBackPress() {
        // After Done or an earlier back press, or with nothing toggled, back just closes. Otherwise it saves the toggled
        // entries first and closes afterwards.
        if (dirty || selectionMap.isEmpty()) {
            finish()
        } else {
            // Set before the save starts, so a second back press during the save just closes.
            dirty = true
            //noinspection CallingSuspendOrFutureFunctionFromCoroutineScope
            lifecycleScope.launch {
                saveSelectedItems(true)
            }
        }
    }

    companion object {
        private const val INITIAL_INDEX = 0
    }

    // endregion
}
