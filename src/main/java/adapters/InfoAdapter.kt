/*
 * Shows InfoItems in the platform's one-line list row, with an end icon on items that disclose
 * more, and enables or disables each row from its item.
 */
package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import models.InfoItem

/** Rows of [InfoItem]s: the title, and a disclosure arrow on rows that open something. */
class InfoAdapter(context: Context) : ArrayAdapter<InfoItem>(context, android.R.layout.simple_list_item_1) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The root of simple_list_item_1 is a TextView, so this cast holds for this layout.
        val view = super.getView(position, convertView, parent) as TextView
        val item = getItem(position)!!
        view.text = item.title
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, if (item.showsDisclosure) android.R.drawable.ic_media_play else 0, 0)
        return view
    }

    /**
     * A disabled row cannot be selected or clicked in the list.
     */
    override fun isEnabled(position: Int): Boolean = getItem(position)!!.isEnabled
}
