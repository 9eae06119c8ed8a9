package ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.dranovan.classifieds.R
import selection.SelectionItem

/**
 * The rows of the two-level picker: row 0 the "select all that apply" prompt, then the top rows
 * and, indented under a chosen one, its children. A chosen row is checked; a top row marked for
 * a missing quantity shows in red.
 */
class SchemaProvider(context: Activity, private val activity: Activity) :
    ArrayAdapter<SelectionItem>(context, R.layout.list_item_select_value) {

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (position == 0) {
            return convertView ?: activity.layoutInflater.inflate(R.layout.list_item_select_all_that_apply, parent, false)
        }
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.list_item_select_value, parent, false)
        val row = getItem(position)!!
        val name = view.findViewById<TextView>(R.id.value_name)
        name.text = row.item?.get()?.value?.name ?: ""
        name.setTextColor(if (row.shouldHighlight) Color.RED else Color.BLACK)
        name.setPadding(if (row.level > 0) context.resources.getDimensionPixelSize(R.dimen.list_tab_width) * row.level else 0, 0, 0, 0)
        view.findViewById<CheckBox>(R.id.value_check).isChecked = row.isExpanded
        view.isActivated = row.isExpanded
        return view
    }
}
