/*
 * Turns one search result into a short run of pages for a nested list: an optional flag page, then
 * the result itself, then an optional contact page. All three pages share the result's listing. A
 * page's type ordinal serves as its view type. onCreateViewHolder maps that ordinal to a flag
 * holder, a contact holder or a listing holder chosen by vertical. A full bind hands each holder
 * its item, the shared close listener and the position of the row in the outer list. A bind that
 * carries payloads skips the full bind and only refreshes the favorite state of a listing page.
 */
package com.dranovan.classifieds.srp.childrecyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.FavoriteListingResultListItemChange
import com.dranovan.classifieds.srp.ResultListItem
import com.dranovan.classifieds.srp.ResultListItemType
import com.dranovan.classifieds.srp.SrpType
import com.dranovan.classifieds.srp.isAnyListingType

/**
 * resultListItem and the two support flags are read only during init and are not kept as
 * properties, and itemHeight reaches only the contact holder.
 */
class ListingOptionsAdapter(
    resultListItem: ResultListItem,
    supportsFlagView: Boolean,
    supportsContactView: Boolean,
    val vertical: Vertical,
    val resultPagerListener: OnResultPagerListener?,
    val srpType: SrpType,
    val parentAdapterPosition: Int,
    val itemHeight: Int?,
) : RecyclerView.Adapter<ResultListItemViewHolder>() {

    /**
     * Read at every bind, so it must be set before binding; setting it later does not reach
     * holders that are already bound.
     */
    var onCloseClickListener: View.OnClickListener? = null

    /**
     * Filled once in init, in the fixed order flag, listing, contact. With both flags on and a
     * listing-typed item this gives [Flag, item, Contact], so listingViewPosition is 1. With only
     * contact support it gives [item, Contact] and 0. The list is mutable and public, but nothing
     * here calls notify, so outside edits would drift from what is displayed.
     */
    val items: MutableList<ResultListItem> = ArrayList()

    // Index of the listing page among the option pages, or -1 if there is none
    val listingViewPosition: Int

    /**
     * listingViewPosition has to be computed after every page has been added, because adding the
     * flag page shifts the listing page from index 0 to index 1.
     */
    init {
        if (supportsFlagView) {
            // The flag page is a fresh item that points at the same listing as the wrapped result,
            // so it can act on that listing.
            items += ResultListItem().apply {
                type = ResultListItemType.Flag
                listing = resultListItem.listing
            }
        }

        items += resultListItem

        if (supportsContactView) {
            items += ResultListItem().apply {
                type = ResultListItemType.Contact
                listing = resultListItem.listing
            }
        }

        // If the wrapped item's type is not a listing type, no page matches and indexOfFirst
        // yields -1.
        listingViewPosition = items.indexOfFirst { it.type.isAnyListingType() }
    }

    /**
     * viewType is the ordinal produced by getItemViewType. Flag and Contact are matched first,
     * then any listing type is resolved by vertical, and anything else throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultListItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder: ResultListItemViewHolder = when (viewType) {
            ResultListItemType.Flag.ordinal -> FlagViewHolder(
                inflater.inflate(
                    R.layout.list_item_result_flag_options,
                    parent,
                    false,
                ),
                vertical,
                resultPagerListener
            )
            ResultListItemType.Contact.ordinal -> ContactViewHolder(
                inflater.inflate(
                    R.layout.list_item_result_contact_options,
                    parent,
                    false,
                ),
                vertical,
                itemHeight,
                resultPagerListener
            )
            else -> when {
                // The Int form of isAnyListingType is called inside the ResultListItemType scope,
                // because viewType here is an ordinal and not an enum value.
                with(ResultListItemType) { viewType.isAnyListingType() } -> when (vertical) {
                    // General and Homes inflate the same layout but use different holder classes.
                    Vertical.General -> GeneralPrimaryViewHolder(
                        inflater.inflate(
                            R.layout.list_item_general_home_primary_result,
                            parent,
                            false,
                        ),
                        vertical,
                        resultPagerListener,
                        srpType
                    )
                    Vertical.Cars -> CarsPrimaryViewHolder(
                        inflater.inflate(
                            R.layout.list_item_car_primary_result,
                            parent,
                            false
                        ),
                        vertical,
                        resultPagerListener,
                        srpType
                    )
                    Vertical.Homes -> HomesPrimaryViewHolder(
                        inflater.inflate(
                            R.layout.list_item_general_home_primary_result,
                            parent,
                            false
                        ),
                        vertical,
                        resultPagerListener,
                        srpType
                    )
                    Vertical.Communities -> CommunitiesPrimaryViewHolder(
                        inflater.inflate(
                            R.layout.list_item_community_primary_result,
                            parent,
                            false
                        ),
                        vertical,
                        resultPagerListener,
                        srpType
                    )
                    Vertical.FloorPlans -> FloorPlanPrimaryViewHolder(
                        inflater.inflate(
                            R.layout.list_item_floor_plan,
                            parent,
                            false
                        ),
                        vertical,
                        resultPagerListener,
                        srpType
                    )
                    Vertical.RentalHomes -> RentalHomesPrimaryViewHolder(
                        inflater.inflate(
                            R.layout.list_item_rental_home_primary_result,
                            parent,
                            false
                        ),
                        vertical,
                        resultPagerListener,
                        srpType
                    )
                    Vertical.Jobs -> JobsPrimaryViewHolder(
                        inflater.inflate(
                            R.layout.list_item_job_primary_result,
                            parent,
                            false
                        ),
                        vertical,
                        resultPagerListener,
                        srpType
                    )
                    Vertical.Services -> ServicesPrimaryViewHolder(
                        inflater.inflate(
                            R.layout.list_item_service_primary_result,
                            parent,
                            false,
                        ),
                        vertical,
                        resultPagerListener,
                        srpType,
                    )
                    else -> throw IllegalArgumentException("Unexpected viewType")
                }
                else -> throw IllegalArgumentException("Unexpected viewType")
            }
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Any non-empty payload list ends the bind here, so a partial update never triggers a full
     * rebind. Only a FavoriteListingResultListItemChange on a PrimaryViewHolder changes the view.
     * The loading indicator is cleared first, and then the new favorite state is applied.
     */
    override fun onBindViewHolder(
        holder: ResultListItemViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        if (payloads.isNotEmpty()) {
            val favoriteListingResultListItemChange =
                payloads.find { it is FavoriteListingResultListItemChange } as FavoriteListingResultListItemChange?

            if (favoriteListingResultListItemChange != null && holder is PrimaryViewHolder) {
                holder.apply {
                    favoriteView?.setLoading(false)
                    favoriteView?.setFavorited(
                        favoriteListingResultListItemChange.isFavorite,
                        true,
                        null
                    )
                }
            }

            return
        }
        // With no payloads, the RecyclerView base class falls through to the two-argument
        // onBindViewHolder below, which does the full bind.
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: ResultListItemViewHolder, position: Int) {
        // parentAdapterPosition is the row's index in the outer list, not position, so every page
        // in this row reports the same position.
        holder.bind(items[position], onCloseClickListener, parentAdapterPosition)
    }

    /**
     * A page with a null type maps to view type 0, and onCreateViewHolder treats that like the
     * first enum constant's ordinal.
     */
    override fun getItemViewType(position: Int): Int = items[position].type?.ordinal ?: 0

    /**
     * Unlike getItemViewType, this keeps a null type as null.
     */
    fun getResultListItemType(position: Int) = items[position].type
}
