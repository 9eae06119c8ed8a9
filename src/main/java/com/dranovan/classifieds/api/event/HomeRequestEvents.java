/*
 * Declares the request payload types for home listings as static nested classes: searches, detail
 * and stats lookups, seller contact, flagging, favorites, listing updates and posting. Most add
 * one or two public fields to a shared base, or add nothing, so the nested class alone tells
 * requests apart. Only PostListing takes constructor arguments.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.HomeListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.Photo;
import com.dranovan.classifieds.model.RefineOptions;

import java.util.List;

public class HomeRequestEvents {

    public static class BaseOptions extends RequestEvent {

    }


    public static class Categories extends RequestEvent {

    }

    public static class FilteredStates extends RequestEvent {

    }

    public static class ListingsSearch extends ListingsSearchRequestEvent {
        public RefineOptions refineOptions;
    }


    public static class LocationListingIdsSearch extends ListingsSearch {

        /**
         * Sets the ids-and-locations flag at construction, the same way the community version of
         * this search does.
         */
        public LocationListingIdsSearch() {
            this.onlyQueryIdsAndLocation = true;
        }
    }

    public static class ListingRecordStats extends RequestEvent {
        public String listingId;
    }

    public static class ListingDetail extends RequestEvent {
        public String listingId;
    }


    public static class EmailSeller extends EmailSellerRequestEvent {
    }

    public static class FlagListing extends FlagListingRequestEvent {
    }


    public static class AddFavorite extends RequestEvent {
        public Listing listing;
        public String memberId;
    }

    public static class RemoveFavorite extends RequestEvent {
        public Listing listing;
        public String memberId;
    }

    // Listing Updates

    public static class DeleteListing extends DeleteListingRequestEvent {

    }


    public static class RenewListing extends RenewListingRequestEvent {
    }

    /**
     * Adds nothing to KslRequestEvents.PurchaseFeaturedDates; it only gives that request a type
     * under this class.
     */
    public static class PurchaseFeaturedDates extends KslRequestEvents.PurchaseFeaturedDates {
    }

    // Adamatic Status

    public static class AdamaticStatus extends RequestEvent {
    }


    // User favorites
    public static class UserFavoriteListingsSearch extends ListingsSearchRequestEvent {
    }

    public static class PostListing extends RequestEvent {
        public HomeListing listing;
        public List<Photo> photos;

        /**
         * Keeps the given listing and photo list references as they are, with no copy and no null
         * check.
         */
        public PostListing(HomeListing listing, List<Photo> photos) {
            this.listing = listing;
            this.photos = photos;
        }
    }

}
