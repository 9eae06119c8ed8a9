/*
 * Fills each row of a list of MenuListItem from the given row layout. The item's name goes into
 * one text view, and its flag decides whether the disclosure view is shown or removed.
 */
package com.dranovan.classifieds.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.MenuListItem

/** The rows of a plain menu list, each its name and, where set, the disclosure arrow. */
class MenuListAdapter(context: Context, private val resource: Int) : ArrayAdapter<MenuListItem>(context, resource) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused when one is given. The resource layout must contain both the
        // menu_item_name view and the menu_item_disclosure view.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val item = getItem(position)
        view.findViewById<TextView>(R.id.menu_item_name).text = item?.name
        // A null item and a false flag both give GONE, so a recycled row never keeps an earlier
        // row's arrow.
        view.findViewById<View>(R.id.menu_item_disclosure).visibility =
            if (item?.showDisclosure == true) View.VISIBLE else View.GONE
        return view
    }
}
