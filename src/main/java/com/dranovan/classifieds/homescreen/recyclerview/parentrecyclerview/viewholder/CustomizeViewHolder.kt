/*
 * Wires the row's customize button so each tap sends the tapped view and the bound item to the
 * shared click listener.
 */
package com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.viewholder

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.homescreen.recyclerview.ItemViewHolder
import com.dranovan.classifieds.homescreen.recyclerview.OnItemClickListener
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.CustomizeItem

/**
 * ViewHolder for customize button row item.
 */
class CustomizeViewHolder(view: View) : ItemViewHolder<CustomizeItem>(view) {
    override fun bind(item: CustomizeItem, itemClickListener: OnItemClickListener) {
        // Each bind replaces the button's previous listener, so a recycled holder reports only its
        // latest item.
        itemView.findViewById<View>(R.id.button_customize).setOnClickListener {
            itemClickListener.onItemClicked(it, item)
        }
    }
}
