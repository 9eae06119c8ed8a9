/*
 * Lets the user pick which sections to add to the home screen and stores the choice in
 * UserPreferences. populateDisplayItems() builds a flat list of headings and rows: saved searches
 * grouped by vertical, then fixed favorites, my-listings and featured rows. Toggles are recorded
 * in displayItemChanges, keyed by list index, so that map stays valid only while the list keeps
 * its order. For that reason reset() clears the map before it rebuilds the list. save() merges the
 * recorded toggles into the stored home groups, and the Submit button and the action-bar back both
 * reach it.
 */
package com.dranovan.classifieds.homescreen.customize

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.BaseActivity
import com.dranovan.classifieds.activity.CreateSavedSearchActivity
import com.dranovan.classifieds.helper.DeviceHelper
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.LastItemBottomSpacingDecoration
import com.dranovan.classifieds.model.CustomizeHomeGroup
import com.dranovan.classifieds.model.CustomizeHomeItem
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.model.Vertical

import io.realm.RealmList

class CustomizeAddItemsActivity : BaseActivity(), OnDisplayItemInteractionListener {
    override val layoutId = R.layout.activity_customize_add_items

    /**
     * Set by Cancel so that a later action-bar back does not save pending toggles.
     */
    private var ignoreGroupsChange = false
    /**
     * Runs reset() whatever result the create-saved-search screen returns, so a newly created
     * search shows up in the list.
     */
    private val openCreateSavedSearch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        reset()
    }
    private val displayItems = mutableListOf<DisplayItem>()
    /**
     * Maps an index in displayItems to its new enabled state; a missing key means that row keeps
     * its stored state.
     */
    private val displayItemChanges = mutableMapOf<Int, Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initActionBarBack(R.string.add_sections)
        populateDisplayItems()

        val homeGroups = UserPreferences.current()?.homeGroups
        // The adapter shares displayItems and displayItemChanges, so reset() can repopulate them
        // and just notify it.
        val adapter = DisplayItemsAdapter(displayItems, displayItemChanges, homeGroups, this, this)
        findViewById<RecyclerView>(R.id.groups_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.groups_list).adapter = adapter
        findViewById<RecyclerView>(R.id.groups_list).addItemDecoration(LastItemBottomSpacingDecoration(DeviceHelper.dp2px(this, 16f).toInt()))

        findViewById<View>(R.id.bottom_bar).findViewById<Button>(R.id.button_search).text = getString(R.string.submit)
        findViewById<View>(R.id.bottom_bar).findViewById<Button>(R.id.button_reset_fields).visibility = View.GONE
        findViewById<View>(R.id.bottom_bar).findViewById<Button>(R.id.button_search).setOnClickListener {
            save(true)
        }
        findViewById<View>(R.id.bottom_bar).findViewById<Button>(com.dranovan.android.classifieds.R.id.button_cancel).setOnClickListener {
            ignoreGroupsChange = true
            onBackPressed()
        }
    }

    override fun onActionBarBackPressed() {
        // Saves and finishes only when something was toggled and Cancel was not pressed.
        if (!ignoreGroupsChange && displayItemChanges.isNotEmpty()) {
            save(true)
        }

        super.onActionBarBackPressed()
    }

    private fun populateDisplayItems() {
        displayItems.clear()

        val realm = DataStore.getRealm()
        // copyFromRealm detaches each saved search, so display items can hold them apart from the
        // Realm instance.
        val savedSearches = realm.where(SavedSearch::class.java).findAll().mapNotNull { savedSearch ->
            realm.copyFromRealm(savedSearch)
        }
        displayItems.add(DisplayItem(DisplayItem.Type.HEADING, "savedSearch"))
        // With no saved searches, a single CREATE row replaces the list; its action button opens
        // CreateSavedSearchActivity.
        if (savedSearches.isEmpty()) {
            displayItems.add(DisplayItem(DisplayItem.Type.CREATE, "savedSearch"))
        } else {
            // Saved searches are shown in this fixed vertical order; a search with any other
            // vertical gets no row.
            addSavedSearchDisplayItems(Vertical.General, savedSearches)
            addSavedSearchDisplayItems(Vertical.Cars, savedSearches)
            addSavedSearchDisplayItems(Vertical.Communities, savedSearches)
            addSavedSearchDisplayItems(Vertical.Homes, savedSearches)
            addSavedSearchDisplayItems(Vertical.RentalHomes, savedSearches)
            addSavedSearchDisplayItems(Vertical.Jobs, savedSearches)
        }

        displayItems.add(DisplayItem(DisplayItem.Type.HEADING, "favorites"))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "favorites", Vertical.General))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "favorites", Vertical.Cars))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "favorites", Vertical.Communities))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "favorites", Vertical.Homes))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "favorites", Vertical.RentalHomes))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "favorites", Vertical.Jobs))

        // Unlike the other sections, my listings offers no Communities row.
        displayItems.add(DisplayItem(DisplayItem.Type.HEADING, "myListings"))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "myListings", Vertical.General))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "myListings", Vertical.Cars))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "myListings", Vertical.Homes))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "myListings", Vertical.RentalHomes))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "myListings", Vertical.Jobs))

        displayItems.add(DisplayItem(DisplayItem.Type.HEADING, "featured"))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "featured", Vertical.General))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "featured", Vertical.Cars))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "featured", Vertical.Communities))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "featured", Vertical.Homes))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "featured", Vertical.RentalHomes))
        displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "featured", Vertical.Jobs))
    }

    private fun addSavedSearchDisplayItems(vertical: Vertical, savedSearches: List<SavedSearch>) {
        // Keeps the stored order of searches within one vertical.
        val groupSavedSearches = savedSearches.filter { it.vertical == vertical }
        groupSavedSearches.forEach { savedSearch ->
            displayItems.add(DisplayItem(DisplayItem.Type.GROUP, "savedSearch", savedSearch.vertical, savedSearch))
        }
    }

    private fun save(andClose: Boolean) {
        if (displayItemChanges.isNotEmpty()) {
            // For example, a stored favorites group holding General and Cars, with Cars toggled
            // off and featured Jobs toggled on, becomes [favorites/General, featured/Jobs].
            val updatedHomeGroups = mutableListOf<CustomizeHomeGroup>()
            // Split existing groups into single-item groups, leaving out the ones that were disabled
            UserPreferences.current()?.homeGroups?.let { currentHomeGroups ->
                updatedHomeGroups.addAll(currentHomeGroups.flatMap { currentHomeGroup ->
                    currentHomeGroup.items.flatMap { homeItem ->
                        listOf(CustomizeHomeGroup(currentHomeGroup.type, RealmList(homeItem)))
                    }.filter { homeGroup ->
                        !isSavedGroupDisabled(homeGroup)
                    }
                })
            }
            // Newly enabled rows are appended after the existing groups, one group each; the !!
            // below relies on every toggled row having a vertical.
            updatedHomeGroups.addAll(displayItemChanges.filter { it.value }.map { changed ->
                val displayItem = displayItems[changed.key]
                val savedSearch = displayItem.savedSearch
                // The item's id is the saved search id, and it is null for non-saved-search
                // sections.
                val homeGroup = CustomizeHomeGroup(displayItem.groupType, RealmList(CustomizeHomeItem(displayItem.vertical!!.name, savedSearch?.id)))
                homeGroup
            })
            UserPreferences.save(updatedHomeGroups)
        }

        if (andClose) {
            finish()
        }
    }

    /**
     * Checks only toggles set to false. Saved-search groups match on the saved search id, and
     * other groups match on both group type and vertical.
     */
    private fun isSavedGroupDisabled(group: CustomizeHomeGroup): Boolean {
        displayItemChanges.forEach {
            if (!it.value) {
                val displayItem = displayItems[it.key]

                if (group.type == "savedSearch" && group.item?.id == displayItem.savedSearch?.id) {
                    return true
                } else if (group.type != "savedSearch" && group.type == displayItem.groupType && Vertical.getFromName(group.item?.vertical) == displayItem.vertical) {
                    return true
                }
            }
        }

        return false
    }

    private fun reset() {
        // Cleared first because the index keys would point at the wrong rows once the list is
        // rebuilt.
        displayItemChanges.clear()
        populateDisplayItems()
        findViewById<RecyclerView>(R.id.groups_list).adapter?.notifyDataSetChanged()
    }

    override fun onActionButtonClicked(view: View, displayItem: DisplayItem) {
        openCreateSavedSearch.launch(Intent(this, CreateSavedSearchActivity::class.java))
    }

    /**
     * A second toggle of the same row removes its entry, so it returns to its stored state. For
     * example, enabling index 5 and then disabling it leaves nothing to save for that row.
     */
    override fun onItemEnabled(view: View, enabled: Boolean, displayItem: DisplayItem) {
        val index = displayItems.indexOf(displayItem)
        if (displayItemChanges.containsKey(index)) {
            displayItemChanges.remove(index)
        } else {
            displayItemChanges[index] = enabled
        }
    }
}
