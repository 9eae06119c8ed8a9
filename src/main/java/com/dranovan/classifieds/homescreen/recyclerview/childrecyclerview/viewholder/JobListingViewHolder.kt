/*
 * Binds a JobListingItem to its data-binding layout and forwards clicks on the whole row to the
 * shared click listener.
 */
package com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.viewholder

import com.dranovan.classifieds.databinding.ViewHolderJobListingBinding
import com.dranovan.classifieds.homescreen.recyclerview.Item
import com.dranovan.classifieds.homescreen.recyclerview.ItemViewHolder
import com.dranovan.classifieds.homescreen.recyclerview.OnItemClickListener
import com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.JobListingItem

class JobListingViewHolder(val binding: ViewHolderJobListingBinding) :
    ItemViewHolder<JobListingItem>(binding.root) {

    override fun bind(item: JobListingItem, itemClickListener: OnItemClickListener) {
        binding.item = item
        // Applies the new item to the views during bind instead of on a later frame.
        binding.executePendingBindings()
        // The listener reads binding.item when the click happens, so a recycled holder reports the
        // item it was last bound to.
        binding.root.setOnClickListener { view -> itemClickListener.onItemClicked(view, binding.item as Item?) }
    }
}
