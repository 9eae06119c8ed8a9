package categorylist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.CategoryListItem

/**
 * The rows of a category list: "View All", a category's name (with its listing count on the
 * service list), or a keyword search. The row of [selectedCategory] shows as chosen.
 */
class CategoryAdapter(context: Context) :
    ArrayAdapter<CategoryListItem>(context, R.layout.list_item_category, R.id.category_name) {

    var isServiceList = false
    var selectedCategory: Category? = null
    var fallbackToKeyword = false

    /** The rows in list order. */
    val items: List<CategoryListItem?>
        get() = (0 until count).map { getItem(it) }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val item = getItem(position)
        val category = item?.category
        val name = view.findViewById<TextView>(R.id.category_name)
        name.text = when {
            item == null -> ""
            item.isKeyword -> context.getString(R.string.search_for_keyword, item.keyword)
            item.type == 1 -> context.getString(R.string.view_all)
            else -> category?.name ?: ""
        }
        val countView = view.findViewById<TextView>(R.id.category_count)
        countView.visibility = if (isServiceList && category != null) View.VISIBLE else View.GONE
        countView.text = category?.listingCount?.toString() ?: ""
        view.isActivated = category != null && category.id == selectedCategory?.id
        return view
    }

    /** Every row while a search narrows them; null while none does. */
    private var allRows: List<CategoryListItem>? = null

    override fun clear() {
        allRows = null
        super.clear()
    }

    /**
     * Shows the rows whose category name holds [query] (any case); with [fallbackToKeyword], a row
     * that searches listings for the query follows them. An empty query shows every row again.
     */
    fun search(query: String) {
        val all = allRows ?: items.filterNotNull().filter { !it.isKeyword }
        val text = query.trim()
        super.clear()
        if (text.isEmpty()) {
            addAll(all)
            allRows = null
            return
        }
        allRows = all
        addAll(all.filter { it.category?.name?.contains(text, ignoreCase = true) == true })
        if (fallbackToKeyword) add(CategoryListItem.createForKeyword(text, context))
    }
}
