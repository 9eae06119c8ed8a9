/*
 * Binds a flag card in the result pager. Its close button uses the caller's listener, and its flag
 * button reports the listing to the pager listener.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import com.google.android.material.card.MaterialCardView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.ResultListItem

class FlagViewHolder(
    view: View,
    vertical: Vertical,
    onResultPagerListener: OnResultPagerListener?
) : ResultListItemViewHolder(
    view, vertical, onResultPagerListener
) {

	@JvmField val cardView: MaterialCardView = view.findViewById(R.id.srp_card_view)
    @JvmField val closeButton: View = view.findViewById(R.id.close_button)
    @JvmField val flagButton: View = view.findViewById(R.id.flag_button)

	override fun bind(item: ResultListItem, onCloseClickListener: View.OnClickListener?, parentAdapterPosition: Int) {
        super.bind(item, onCloseClickListener, parentAdapterPosition)
        cardView.isClickable = false
        // Without a listing, no button gets a listener.
        item.listing?.let { listing ->
            closeButton.setOnClickListener(onCloseClickListener)
            // The lambda captures this listing, and the safe call makes the tap a no-op when no
            // pager listener was given.
            flagButton.setOnClickListener { onResultPagerListener?.onResultPagerFlagClick(listing) }
        }
    }
}
