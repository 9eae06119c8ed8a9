/*
 * Declares the response types for community requests as nested classes. Each one either only names
 * a parent response type or adds one public result field, such as a detail listing or a list of
 * floor plans.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.CommunityListing;
import com.dranovan.classifieds.model.FloorPlanListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.ListingLocation;

import java.util.List;

public class CommunityResponseEvents {

    public static class ListingsSearch extends ResultsListingsResponseEvent<CommunityListing> {
        /**
         * Hands the page of listings and the total count unchanged to the parent constructor.
         */
        public ListingsSearch(List<CommunityListing> listings, int totalCount) {
            super(listings, totalCount);
        }
    }

    public static class LocationListingIdsResponseEvent extends ListingsResponseEvent<ListingLocation> {
        /**
         * Sets the inherited flag at construction so this response is marked as carrying ids and
         * locations only.
         */
        public LocationListingIdsResponseEvent() {
            this.onlyIdsAndLocation = true;
        }
    }

    public static class ListingDetail extends ResponseEvent {
        public CommunityListing listing;
    }

    public static class FloorPlans extends ResponseEvent {
        public List<FloorPlanListing> plans;
    }


    public static class FloorPlan extends ResponseEvent {
        public FloorPlanListing listing;
    }

    public static class EmailSeller extends EmailSellerResponseEvent {
    }

    public static class FlagFloorPlanListing extends FlagListingResponseEvent {
    }

    // User favorites
    public static class UserFavoriteListingsSearch extends FavoriteListingsSearchResponseEvent<Listing> {
    }
}
