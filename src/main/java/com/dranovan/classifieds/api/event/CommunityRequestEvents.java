/*
 * Groups the request payload types for community listings as static nested classes, each a plain
 * set of public fields on top of a shared request base. CommunityGraphQlParams reads
 * ListingsSearch for paging, sort, seed and refine options, and builds its favorite mutations from
 * the four favorite events.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.FloorPlanListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.RefineOptions;

public class CommunityRequestEvents {

    public static class BaseOptions extends RequestEvent {

    }


    public static class ListingsSearch extends ListingsSearchRequestEvent {
        public RefineOptions refineOptions;
    }


    public static class LocationListingIdsSearch extends ListingsSearch {

        /**
         * Sets the inherited ids-and-locations flag at construction, so callers need not set it
         * themselves; every other field comes from ListingsSearch.
         */
        public LocationListingIdsSearch() {
            this.onlyQueryIdsAndLocation = true;
        }
    }

    public static class EmailSeller extends EmailSellerRequestEvent {
    }

    public static class MoveInReadyListingsSearch extends ListingsSearchRequestEvent {
        public String listingId;
    }

    public static class ListingDetail extends RequestEvent {
        public String listingId;
    }

    public static class FloorPlans extends RequestEvent {
        public String listingId;
    }

    public static class FloorPlan extends RequestEvent {
        public String slug;
        public String communityId;
        public boolean requestCommunity;
    }

    /**
     * The floor-plan favorite events carry the whole listing so that both its id and its community
     * id can be sent.
     */
    public static class AddFavoriteFloorPlan extends RequestEvent {
        public FloorPlanListing listing;
        public String memberId;
    }

    public static class RemoveFavoriteFloorPlan extends RequestEvent {
        public FloorPlanListing listing;
        public String memberId;
    }

    public static class AddFavorite extends RequestEvent {
        public Listing listing;
        public String memberId;
    }

    public static class RemoveFavorite extends RequestEvent {
        public Listing listing;
        public String memberId;
    }

    public static class FlagFloorPlanListing extends FlagListingRequestEvent {

    }

    // User Favorite listings
    public static class UserFavoriteListingsSearch extends ListingsSearchRequestEvent {

    }
}
