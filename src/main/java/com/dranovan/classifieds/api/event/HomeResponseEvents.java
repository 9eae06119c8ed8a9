/*
 * Nested answer classes for the homes vertical. Most add one or two fields to a shared base.
 * Search results go through ResultsListingsResponseEvent, which works out the page size from the
 * list. Email, flag, delete and renew answers reuse their common base classes unchanged.
 * PostListing fills its inherited imageRequestError flag in its own constructor.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.HomeListing;
import com.dranovan.classifieds.model.ListingLocation;
import com.dranovan.classifieds.model.api.JsonResponse;

import java.util.List;

/**
 * Response counterparts to HomeRequestEvents.
 */
public class HomeResponseEvents {

    public static class ListingsSearch extends ResultsListingsResponseEvent<HomeListing> {
        /**
         * listingsCount becomes the list's size, or 0 for a null list, and totalCount is stored
         * unchanged; totalListingsCountSet is not touched and stays false.
         */
        public ListingsSearch(List<HomeListing> listings, int totalCount) {
            super(listings, totalCount);
        }
    }

    public static class LocationListingIdsResponseEvent extends ListingsResponseEvent<ListingLocation> {
        /**
         * Sets the inherited onlyIdsAndLocation flag, so code that reads a plain
         * ListingsResponseEvent can tell that listings holds ListingLocation entries rather than
         * full listings.
         */
        public LocationListingIdsResponseEvent() {
            this.onlyIdsAndLocation = true;
        }
    }

    public static class ListingRecordStats extends ResponseEvent {
    }

    public static class ListingDetail extends ResponseEvent {
        public HomeListing listing;
    }

    public static class EmailSeller extends EmailSellerResponseEvent {
    }

    public static class FlagListing extends FlagListingResponseEvent {
    }

    public static class DeleteListing extends DeleteListingResponseEvent {
    }

    public static class RenewListing extends RenewListingResponseEvent {
    }

    public static class AdamaticStatus extends ResponseEvent {
        public boolean active;
    }

    public static class UserFavoriteListingsSearch extends FavoriteListingsSearchResponseEvent<HomeListing> {
    }

    public static class PostListing extends PostListingResponseEvent {
        public JsonResponse response;
        public HomeListing listing;

        /**
         * All three values are stored as given and nothing is checked, so a null response or
         * listing reaches the handler as null.
         */
        public PostListing(JsonResponse response, HomeListing listing, boolean imageRequestError) {
            this.response = response;
            this.listing = listing;
            this.imageRequestError = imageRequestError;
        }
    }
}
