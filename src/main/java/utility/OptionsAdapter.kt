package utility

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dranovan.classifieds.R
import models.ValueState
import options.ApplyResult

/**
 * The rows of the utilities picker: a header row first (position 0), then one row per utility
 * with a landlord, a tenant and an NA mark. A tap on a mark stores that state in the row's extra
 * and redraws, so only the matching mark shows checked.
 */
class OptionsAdapter(
    private val activity: Activity,
    private val clickListener: View.OnClickListener
) : BaseAdapter() {

    val items: ArrayList<ApplyResult?> = ArrayList()

    fun addAll(values: Collection<ApplyResult?>) {
        items.addAll(values)
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): ApplyResult? = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = activity.layoutInflater
        if (position == 0) {
            return convertView ?: inflater.inflate(R.layout.list_item_select_utility_header, parent, false)
        }
        val row = convertView ?: inflater.inflate(R.layout.list_item_select_utility, parent, false)
        val value = items[position] ?: return row
        val state = ValueState.fromString(value.extra)
        row.findViewById<TextView>(R.id.value_name).text = value.Type
        mark(row.findViewById(R.id.value_landlord), value, ValueState.Landlord, state)
        mark(row.findViewById(R.id.value_tenant), value, ValueState.Tenant, state)
        mark(row.findViewById(R.id.value_na), value, ValueState.NA, state)
        return row
    }

    private fun mark(icon: ImageView, value: ApplyResult, target: ValueState, current: ValueState) {
        icon.setImageResource(if (current == target) R.drawable.ic_enabled_check else R.drawable.ic_check_off)
        icon.isSelected = current == target
        icon.setOnClickListener {
            value.extra = target.toString()
            notifyDataSetChanged()
            clickListener.onClick(it)
        }
    }
}
