/*
 * Keeps every row ever added in allItems, while the adapter's own list shows only the rows
 * matching searchString. The filter rebuilds that shown list from allItems for each constraint.
 * Rows are named in getView, so the setters for vertical, parent id and count visibility affect
 * the rows drawn after they are called.
 */
package com.dranovan.classifieds.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.CategoryListItem
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.Vertical

/**
 * The rows of the older category lists: "View All" of the parent category, categories with their
 * listing count (unless hidden), base options, and a keyword row when a search matches no
 * category and the list falls back to keywords. The filter keeps the rows whose name contains the
 * search string.
 */
class CategoryListAdapter(context: Context, private val resource: Int) :
    ArrayAdapter<CategoryListItem>(context, resource) {

    private val allItems = ArrayList<CategoryListItem>()
    private var hideCategoryCount = false
    private var parentCatId: String? = null
    private var vertical: Vertical = Vertical.Undefined
    private var searchString = ""
    private var fallbackToKeyword = false

    fun setHideCategoryCount(hide: Boolean) { hideCategoryCount = hide }
    fun setParentCatId(parentCatId: String?) { this.parentCatId = parentCatId }
    fun setVertical(vertical: Vertical) { this.vertical = vertical }
    fun setSearchString(searchString: String?) { this.searchString = searchString ?: "" }
    fun setFallbackToKeyword(fallback: Boolean) { fallbackToKeyword = fallback }

    override fun add(item: CategoryListItem?) {
        item ?: return
        allItems.add(item)
        // The search string is read when the row is added, so rows added before setSearchString
        // stay unfiltered until the filter runs.
        if (matches(item, searchString.lowercase())) super.add(item)
    }

    override fun clear() {
        allItems.clear()
        super.clear()
    }

    private fun nameOf(item: CategoryListItem): String = when {
        item.isKeyword -> context.getString(R.string.search_for_keyword, item.keyword)
        item.dataType == CategoryListItem.DataType.AllCategoryModel -> {
            // With a parent named "Cars", this gives the view_all text followed by " Cars"; with
            // no parent found, the view_all text alone.
            val parent = Category.queryParentCategory(DataStore.getRealm(), vertical, parentCatId)?.name
            listOfNotNull(context.getString(R.string.view_all), parent).joinToString(" ")
        }
        item.dataType == CategoryListItem.DataType.BaseOptionModel -> item.baseOption?.name ?: ""
        else -> item.category?.name ?: ""
    }

    private fun matches(item: CategoryListItem, search: String): Boolean =
        search.isEmpty() || (item.category?.name ?: item.baseOption?.name ?: "").lowercase().contains(search)

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val search = constraint?.toString()?.lowercase() ?: ""
            // The View All row survives only an empty search: for "car", a category "Used Cars"
            // stays and View All goes.
            val rows = ArrayList(allItems.filter { it.dataType != CategoryListItem.DataType.AllCategoryModel || search.isEmpty() }
                .filter { matches(it, search) })
            // A non-empty search that matches nothing gets one keyword row for the lowered search,
            // only when fallback is on.
            if (rows.isEmpty() && search.isNotEmpty() && fallbackToKeyword) {
                rows.add(CategoryListItem.createForKeyword(search, context))
            }
            return FilterResults().also { it.values = rows; it.count = rows.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Change notices are held while the list is emptied and refilled, then sent once. The
            // outer clear is bypassed so allItems keeps every row.
            setNotifyOnChange(false)
            super@CategoryListAdapter.clear()
            addAll(results.values as List<CategoryListItem>)
            notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val item = getItem(position)!!
        view.findViewById<TextView>(R.id.category_name).text = nameOf(item)
        val count = view.findViewById<TextView>(R.id.category_count)
        val category = item.category
        // A row without a category shows no count, as does every row while counts are hidden.
        count.visibility = if (hideCategoryCount || category == null) View.GONE else View.VISIBLE
        count.text = category?.listingCount?.toString() ?: ""
        return view
    }
}
