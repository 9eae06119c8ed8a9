/*
 * Tells a RecyclerView's DiffUtil when two search-result rows stand for the same entry and whether
 * a matched row's shown content is unchanged, so that only rows that really changed get rebound.
 * areItemsTheSame matches rows by type, then by ad index for ad rows or by listing id for listing
 * rows. areContentsTheSame passes pairs of valid listings to isListingContentsTheSame. That method
 * compares the fields every vertical shows, then the extra fields of the old listing's vertical.
 */
package com.dranovan.classifieds.srp

import androidx.recyclerview.widget.DiffUtil
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.ServiceListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.isValid
import com.dranovan.classifieds.model.api.ListingTypeMeta

class ListingDiffCallback : DiffUtil.ItemCallback<ResultListItem>() {

    /**
     * Rows of different types are never the same item. An ad row matches by adIndex. A listing row
     * matches only when both listings are valid and share an id, so an invalid listing never
     * matches, not even itself, and its row is replaced rather than rebound. Any other row type
     * matches on type alone.
     */
    override fun areItemsTheSame(oldItem: ResultListItem, newItem: ResultListItem): Boolean {
        return if (oldItem.type == newItem.type) {
            when (oldItem.type) {
                ResultListItemType.Ad -> oldItem.adIndex == newItem.adIndex
                else -> if (oldItem.type.isAnyListingType()) {
                    oldItem.listing?.isValid == true && newItem.listing?.isValid == true && oldItem.listing?.id == newItem.listing?.id
                } else {
                    true
                }
            }
        } else {
            false
        }
    }

    override fun areContentsTheSame(oldItem: ResultListItem, newItem: ResultListItem): Boolean {
        // Non-listing rows have nothing compared here, so once matched they are never rebound.
        if (!oldItem.type.isAnyListingType()) {
            return true
        }

        // A missing or invalid listing on either side counts as changed content, which forces a
        // rebind.
        val oldListing = oldItem.listing ?: return false
        val newListing = newItem.listing ?: return false
        return if (!oldListing.isValid || !newListing.isValid) {
            false
        } else isListingContentsTheSame(oldListing, newListing)
    }

    /**
     * Returns false at the first differing field it finds, so the order of checks only changes how
     * soon it stops. Contact options, job type name, sold state and detail title are compared for
     * every vertical.
     */
    private fun isListingContentsTheSame(oldItem: Listing, newItem: Listing): Boolean {
        if (oldItem.callingAvailable() != newItem.callingAvailable()) {
            return false
        }

        if (oldItem.textingAvailable() != newItem.textingAvailable()) {
            return false
        }

        if (oldItem.emailingAvailable() != newItem.emailingAvailable()) {
            return false
        }

        if (oldItem.websiteAvailable() != newItem.websiteAvailable()) {
            return false
        }

        if (oldItem.adJobTypeName != newItem.adJobTypeName) {
            return false
        }

        if (oldItem.isSold != newItem.isSold) {
            return false
        }

        if (oldItem.listingDetailTitle != newItem.listingDetailTitle) {
            return false
        }

        // When the old vertical is null this check is skipped, so the new listing's vertical is
        // not compared.
        if (oldItem.vertical != null && oldItem.vertical != newItem.vertical) {
            return false
        }

        // Jobs rows skip price and thumbnail. Every other vertical, including a null one, compares
        // both.
        if (oldItem.vertical != Vertical.Jobs) {
            if (oldItem.price != newItem.price) {
                return false
            }
            if (oldItem.thumbnailUrl != newItem.thumbnailUrl) {
                return false
            }
        }

        // Favorite state and favorite count only count when ListingTypeMeta reports favoriting as
        // supported for the vertical.
        if (ListingTypeMeta.isFavoriteListingSupported(oldItem.vertical)) {
            if (oldItem.favorite != newItem.favorite) {
                return false
            }
            if (oldItem.numFavorites != newItem.numFavorites) {
                return false
            }
        }

        // The old listing's vertical picks the extra fields to compare. Cars, Jobs, Homes and
        // General also compare the time text that ListingHelper.getSrpDetailTimeText builds for
        // each listing.
        when (oldItem.vertical!!) {
            Vertical.Cars -> {
                if (ListingHelper.getSrpDetailTimeText(oldItem) != ListingHelper.getSrpDetailTimeText(newItem)) {
                    return false
                }

                // The safe casts give null for a listing of another class. Two non-car listings
                // therefore compare equal on these fields, while a car against a non-car differs
                // as soon as the car's value is non-null.
                val oldCar = oldItem as? CarListing
                val newCar = newItem as? CarListing
                if (oldCar?.msrp != newCar?.msrp) {
                    return false
                }
                if (oldCar?.isPriceReduced != newCar?.isPriceReduced) {
                    return false
                }
                if (oldCar?.miles != newCar?.miles) {
                    return false
                }
            }
            Vertical.Jobs -> {
                if (ListingHelper.getSrpDetailTimeText(oldItem) != ListingHelper.getSrpDetailTimeText(newItem)) {
                    return false
                }
                if (oldItem.businessName != newItem.businessName) {
                    return false
                }
            }
            Vertical.Homes -> {
                if (ListingHelper.getSrpDetailTimeText(oldItem) != ListingHelper.getSrpDetailTimeText(newItem)) {
                    return false
                }
                val oldHome = oldItem as? HomeListing
                val newHome = newItem as? HomeListing
                if (oldHome?.tourUrl != newHome?.tourUrl) {
                    return false
                }
            }
            Vertical.RentalHomes -> {
                if (oldItem.listingDetailSubtitle != newItem.listingDetailSubtitle) {
                    return false
                }
                // The same safe-cast rule applies here and in the Services and Communities
                // branches below.
                val rentalHomeItem = oldItem as? RentalHomeListing
                val newRentalHomeItem = newItem as? RentalHomeListing
                if (rentalHomeItem?.fullAddress != newRentalHomeItem?.fullAddress) {
                    return false
                }
                if (rentalHomeItem?.ribbonText != newRentalHomeItem?.ribbonText) {
                    return false
                }
            }
            Vertical.General -> {
                if (ListingHelper.getSrpDetailTimeText(oldItem) != ListingHelper.getSrpDetailTimeText(newItem)) {
                    return false
                }
            }
            Vertical.Services -> {
                if (oldItem.listingDetailSubtitle != newItem.listingDetailSubtitle) {
                    return false
                }
                val serviceItem = oldItem as? ServiceListing
                val newServiceItem = newItem as? ServiceListing
                if (serviceItem?.isHideAddress != newServiceItem?.isHideAddress) {
                    return false
                }
                if (serviceItem?.distance != newServiceItem?.distance) {
                    return false
                }
                if (serviceItem?.rating != newServiceItem?.rating) {
                    return false
                }
                if (serviceItem?.numRatings != newServiceItem?.numRatings) {
                    return false
                }
            }
            Vertical.Communities -> {
                val communityItem = oldItem as? CommunityListing
                val newCommunityItem = newItem as? CommunityListing
                if (communityItem?.fullAddress != newCommunityItem?.fullAddress) {
                    return false
                }
                if (communityItem?.logoUrl != newCommunityItem?.logoUrl) {
                    return false
                }
            }
            else -> {
            }
        }
        // Every check for this vertical passed, so the row need not be rebound.
        return true
    }
}
