/*
 * Turns a flat item list into three kinds of rows: section headings, checkable group rows and one
 * create prompt. The item's type ordinal is the view type, so onCreateViewHolder builds a CheckBox
 * for groups and a plain TextView for the rest. onBindViewHolder sets each row's text, then works
 * out a group's check state from the shown groups and any pending toggle. selectionMap is shared
 * with the caller and holds only the positions whose checked state differs from what home shows.
 */
package com.dranovan.classifieds.feature.customize.additems

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.CustomizeHomeGroup
import customizeitems.ListItem
import home.HomeFragment

/**
 * The add-sections list: a title per section, a checkable row per group (its title on home, or the
 * saved search's name), checked while home shows it; a toggle is kept in [selectionMap] by position
 * until it is undone. The create prompt calls [onCreateSavedSearch].
 */
class CustomizeAddItemsAdapter(
    private val items: List<ListItem>,
    private val selectionMap: MutableMap<Int, Boolean>,
    private val shown: List<CustomizeHomeGroup>,
    private val onCreateSavedSearch: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * onCreateViewHolder compares this ordinal with GROUP's ordinal to pick the row view, so
     * heading and create rows never reuse a CheckBox.
     */
    override fun getItemViewType(position: Int) = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = if (viewType == ListItem.Type.GROUP.ordinal) CheckBox(parent.context) else TextView(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // CheckBox extends TextView, so this cast holds for every row type.
        val row = holder.itemView as TextView
        row.text = when (item.type) {
            // getValue throws if a heading's section has no entry in HEADINGS.
            ListItem.Type.HEADING -> row.context.getString(HEADINGS.getValue(item.section))
            ListItem.Type.GROUP -> item.savedSearch?.name ?: HomeFragment.sectionTitle(row.context, item.section, item.vertical)
            ListItem.Type.CREATE -> row.context.getString(R.string.create_saved_search)
        }
        if (item.type == ListItem.Type.CREATE) row.setOnClickListener { onCreateSavedSearch() }
        if (row !is CheckBox) return
        // A group is on home when a shown group has the section's name and reports itself enabled
        // for the item's vertical and saved-search id, where a null id stands for a
        // non-saved-search group.
        val onHome = shown.any { it.name == item.section && it.isEnabled(item.vertical, item.savedSearch?.id) }
        // The old listener is cleared first, so setting isChecked on a recycled row doesn't run
        // the previous position's listener and write a false toggle into selectionMap.
        row.setOnCheckedChangeListener(null)
        // A pending toggle wins over the home state.
        row.isChecked = selectionMap[position] ?: onHome
        // Going back to the home state drops the entry. Example: a group on home is unchecked, so
        // false is stored; checking it again removes the entry.
        row.setOnCheckedChangeListener { _, checked ->
            if (checked == onHome) selectionMap.remove(position) else selectionMap[position] = checked
        }
    }

    companion object {
        private val HEADINGS = mapOf(
            "savedSearch" to R.string.saved_searches,
            "favorites" to R.string.favorites,
            "myListings" to R.string.my_listings,
            "featured" to R.string.featured,
        )
    }
}
