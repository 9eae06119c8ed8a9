/*
 * Binds a SeeMoreItem to its layout and sends taps on the whole view to the shared click listener.
 */
package com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.viewholder

import com.dranovan.classifieds.databinding.ViewHolderSeeMoreBinding
import com.dranovan.classifieds.homescreen.recyclerview.Item
import com.dranovan.classifieds.homescreen.recyclerview.ItemViewHolder
import com.dranovan.classifieds.homescreen.recyclerview.OnItemClickListener
import com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.SeeMoreItem

class SeeMoreViewHolder(private val binding: ViewHolderSeeMoreBinding) :
    ItemViewHolder<SeeMoreItem>(binding.root) {

    override fun bind(item: SeeMoreItem, itemClickListener: OnItemClickListener) {
        binding.item = item
        // Applies the item to the views immediately rather than waiting for a later frame.
        binding.executePendingBindings()
        // binding.item is read at tap time, so after recycling the latest bound item is reported.
        binding.root.setOnClickListener { view -> itemClickListener.onItemClicked(view, binding.item as Item?) }
    }
}
