/*
 * Base holder for listing pages in every vertical. It looks up a broad set of optional subviews by
 * id once, at construction. The same fields serve several layouts, so any view a layout lacks
 * stays null and every use must be null-safe. Binding does little itself: it runs the base bind,
 * passes this holder to the listener to fill the views, and wires the card tap when the search
 * type supports it.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.card.MaterialCardView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.srp.ResultListItem
import com.dranovan.classifieds.srp.SrpType
import com.dranovan.classifieds.feature.search.srp.FavoriteSrpAdView
import com.dranovan.classifieds.ui.views.ManualSwitch

open class PrimaryViewHolder(
    view: View,
    vertical: Vertical,
    resultPagerListener: OnResultPagerListener?,
    val srpType: SrpType
) : ResultListItemViewHolder(view, vertical, resultPagerListener) {

    @JvmField
    var cardView: MaterialCardView? = view.findViewById(R.id.srp_card_view)
    @JvmField
    var image: SimpleDraweeView? = view.findViewById(R.id.image)
    @JvmField
    var title: TextView? = view.findViewById(R.id.title)
    /**
     * Unlike the other fields, these two are not looked up from the layout and start as null.
     */
    @JvmField
    var myListingsViews: TextView? = null
    @JvmField
    var myListingsFavorites: TextView? = null
    @JvmField
    var price: TextView? = view.findViewById(R.id.price_field)
    @JvmField
    var myListingsViewsFavoritesWrapper: View? = view.findViewById(R.id.my_listings_views_favorites)
    @JvmField
    var listingInfoWrapper: ViewGroup? = view.findViewById(R.id.listing_info_wrapper)
    @JvmField
    var listingWrapper: ViewGroup? = view.findViewById(R.id.listing_wrapper)
    @JvmField
    var listingImageWrapper: ViewGroup? = view.findViewById(R.id.listing_image_wrapper)
    @JvmField
    var priceWrapper: View? = view.findViewById(R.id.price_wrapper)
    /**
     * The adapter's payload bind reaches this view to update the favorite state without a full
     * rebind.
     */
    @JvmField
    var favoriteView: FavoriteSrpAdView? = view.findViewById(R.id.favorite_view)
    @JvmField
    var favoriteKeyline: View? = view.findViewById(R.id.favorite_divider)
    @JvmField
    var buttonLoginToContactWrapper: View? = view.findViewById(R.id.button_login_to_contact_wrapper)
    @JvmField
    var buttonCallWrapper: View? = view.findViewById(R.id.button_call_wrapper)
    @JvmField
    var buttonTextWrapper: View? = view.findViewById(R.id.button_text_wrapper)
    @JvmField
    var buttonEmailWrapper: View? = view.findViewById(R.id.button_email_wrapper)
    @JvmField
    var buttonMessageWrapper: View? = view.findViewById(R.id.button_message_wrapper)
    @JvmField
    var buttonWebWrapper: View? = view.findViewById(R.id.button_web_wrapper)
    @JvmField
    var buttonApplyWrapper: View? = view.findViewById(R.id.button_apply_now_wrapper)
    @JvmField
    var badgesContainer: LinearLayout? = view.findViewById(R.id.badges_container)
    @JvmField
    var favoriteContact: View? = view.findViewById(R.id.favorite_contact)
    @JvmField
    var favoriteContactPlaceholder: View? = view.findViewById(R.id.favorite_contact_placeholder)
    @JvmField
    var locationTimeText: TextView? = view.findViewById(R.id.location_time_field)
    @JvmField
    var manageContainer: View? = view.findViewById(R.id.manage_listing)
    @JvmField
    var forRentMyListingManage: View? = view.findViewById(R.id.rent_my_listings_button_manage)
    @JvmField
    var forRentStateSwitch: ManualSwitch? = view.findViewById(R.id.rent_my_listings_state_switch)
    @JvmField
    var buttonSrpLoginToContact: View? = view.findViewById(R.id.button_srp_login_to_contact)
    @JvmField
    var buttonSrpCall: View? = view.findViewById(R.id.button_srp_call)
    @JvmField
    var buttonSrpText: View? = view.findViewById(R.id.button_srp_text)
    @JvmField
    var buttonSrpEmail: View? = view.findViewById(R.id.button_srp_email)
    @JvmField
    var buttonSrpMessage: View? = view.findViewById(R.id.button_srp_message)
    @JvmField
    var buttonSrpWeb: View? = view.findViewById(R.id.button_srp_web)
    @JvmField
    var buttonSrpApply: View? = view.findViewById(R.id.button_srp_apply_now)
    @JvmField
    var buttonMarkAsSold: View? = view.findViewById(R.id.button_mark_as_sold)
    @JvmField
    var buttonMarkAsSoldProgressBar: ProgressBar? = view.findViewById(R.id.button_mark_as_sold_progress_bar)

    /**
     * The order is base bind first, then the listener, then the card click, so the listener sees a
     * holder that has already had its base bind.
     */
    override fun bind(
        item: ResultListItem,
        onCloseClickListener: View.OnClickListener?,
        parentAdapterPosition: Int,
    ) {
        super.bind(item, onCloseClickListener, parentAdapterPosition)
        // The listener is read once into a local, and the safe call skips filling the views when
        // no listener was given.
        val resultPagerListener = onResultPagerListener
        // The holder is passed a second time where a View.OnClickListener is expected, so this
        // class must implement that interface through its supertype.
        resultPagerListener?.onBindViewHolder(
            this,
            parentAdapterPosition,
            this
        )
        // srpType is fixed for the lifetime of the holder, so every bind takes the same branch.
        // When the branch is taken, each bind replaces the click listener so it captures the
        // current item and position.
        if (ListingTypeMeta.isTapToOpenListingSupported(srpType)) {
            cardView?.setClickable(true)
            cardView?.setOnClickListener(View.OnClickListener { v: View? ->
                item.listing?.let { onResultPagerListener?.onListingClick(it, parentAdapterPosition) }
            })
        }
    }
}
