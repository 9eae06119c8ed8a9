/*
 * Shows a header row through data binding and sends taps on its text and its trash button to one
 * shared listener, which can tell them apart by the view passed in.
 */
package com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.viewholder

import com.dranovan.classifieds.databinding.ViewHolderHeaderBinding
import com.dranovan.classifieds.homescreen.recyclerview.ItemViewHolder
import com.dranovan.classifieds.homescreen.recyclerview.OnItemClickListener
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.HeaderItem

/**
 * ViewHolder that represent header item in the list
 */
class HeaderViewHolder(private val binding: ViewHolderHeaderBinding) : ItemViewHolder<HeaderItem>(binding.root) {

    override fun bind(item: HeaderItem, itemClickListener: OnItemClickListener) {
        binding.item = item
        // Applies the new item to the views right away rather than on the next frame.
        binding.executePendingBindings()

        binding.viewHolderHeaderTextView.setOnClickListener {
            // Reads binding.item when the tap happens, so it reports the item bound most recently.
            itemClickListener.onItemClicked(it, binding.item)
        }

        binding.viewHolderHeaderTrashButton.setOnClickListener {
            itemClickListener.onItemClicked(it, binding.item)
        }
    }
}
