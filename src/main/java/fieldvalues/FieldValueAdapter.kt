package fieldvalues

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import options.ApplyResult
import java.util.Locale

/**
 * The rows of a field picker: every value in [items], the ones matching the search in
 * [visibleItems]. A row shows its text (its value when it has none, as the form's row does) with a
 * check when [activity] holds its value as selected.
 * A row with neither value nor text is a blank leading row (view type 0) that takes no taps.
 */
class FieldValueAdapter(
    val activity: FieldValueSelectActivity,
    private val clickListener: View.OnClickListener
) : BaseAdapter() {

    val items = ArrayList<ApplyResult>()
    val visibleItems = ArrayList<ApplyResult>()

    /** The names the range and car pickers use for [items] and [visibleItems]. */
    val originalItems: ArrayList<ApplyResult> get() = items
    val filteredItems: ArrayList<ApplyResult> get() = visibleItems
    private var query = ""
    private var searchAllText = false

    fun add(item: ApplyResult) {
        items.add(item)
        if (matches(item)) visibleItems.add(item)
    }

    fun addAll(newItems: Collection<ApplyResult>) {
        newItems.forEach { add(it) }
    }

    /** Keeps the rows whose text starts with [text] (any word of it), or holds it anywhere with [searchAllText]. */
    fun filter(text: CharSequence?, searchAllText: Boolean) {
        query = text?.toString()?.trim()?.lowercase(Locale.getDefault()) ?: ""
        this.searchAllText = searchAllText
        visibleItems.clear()
        items.filterTo(visibleItems) { matches(it) }
        notifyDataSetChanged()
    }

    private fun matches(item: ApplyResult): Boolean {
        if (query.isEmpty()) return true
        val text = item.text.lowercase(Locale.getDefault())
        return if (searchAllText) {
            text.contains(query)
        } else {
            text.startsWith(query) || text.split(' ').any { it.startsWith(query) }
        }
    }

    override fun getCount(): Int = visibleItems.size

    override fun getItem(position: Int): ApplyResult = visibleItems[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int {
        val item = visibleItems[position]
        return if (item.value.isEmpty() && item.text.isEmpty()) 0 else 1
    }

    override fun isEnabled(position: Int): Boolean = getItemViewType(position) == 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.list_item_select_value, parent, false)
        val item = visibleItems[position]
        val header = getItemViewType(position) == 0
        view.findViewById<TextView>(R.id.value_name).text = if (header) "" else item.text.ifEmpty { item.value }
        view.findViewById<CheckBox>(R.id.value_check).apply {
            visibility = if (header) View.GONE else View.VISIBLE
            isChecked = activity.selectedValues.contains(item.value)
        }
        return view
    }
}
