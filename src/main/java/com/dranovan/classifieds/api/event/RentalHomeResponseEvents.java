/*
 * Nested answer classes for homes for rent, each paired by name with a class in
 * RentalHomeRequestEvents. Each extends ResponseEvent, directly or through a shared base. Search
 * results derive their page count from the list, and the location search marks itself as ids and
 * locations only. The property answer returns the propertyId that a CreateListingStub request
 * takes.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.ListingLocation;
import com.dranovan.classifieds.model.RentalHomeListing;

import java.util.List;

/**
 * Response counterparts to RentalHomeRequestEvents.
 */
public class RentalHomeResponseEvents {

    public static class ListingsSearch extends ResultsListingsResponseEvent<RentalHomeListing> {
        /**
         * listingsCount is the list's size, or 0 when the list is null; totalCount is kept as
         * given.
         */
        public ListingsSearch(List<RentalHomeListing> listings, int totalCount) {
            super(listings, totalCount);
        }
    }

    public static class LocationListingIdsResponseEvent extends ListingsResponseEvent<ListingLocation> {
        /**
         * Sets the inherited onlyIdsAndLocation flag, so listings is read as ListingLocation
         * entries.
         */
        public LocationListingIdsResponseEvent() {
            this.onlyIdsAndLocation = true;
        }
    }

    public static class UserFavoriteListingsSearch extends FavoriteListingsSearchResponseEvent<RentalHomeListing> {
    }

    public static class ListingDetail extends ResponseEvent {
        public RentalHomeListing listing;
    }

    public static class EmailSeller extends EmailSellerResponseEvent {
    }

    public static class FlagListing extends FlagListingResponseEvent {
    }

    public static class CreateOrEditProperty extends ResponseEvent {
        public String propertyId;
    }

    /**
     * Has no fields of its own; only the inherited requestId, requestEvent and error fields tell
     * how the draft save went.
     */
    public static class SaveListingDraft extends ResponseEvent {
    }

    /**
     * isActivationLimitExceeded: saved, but not made active because the member's limit of active
     * listings is reached.
     */
    public static class SaveListing extends ResponseEvent {
        public RentalHomeListing listing;
        public boolean isActivationLimitExceeded;
    }

    public static class CheckListingId extends ResponseEvent {
        public RentalHomeListing listing;
    }

    public static class DeleteListing extends DeleteListingResponseEvent {
    }

    /**
     * Carries the same isActivationLimitExceeded flag as SaveListing, so activating can hit the
     * same limit.
     */
    public static class ActivateListing extends ResponseEvent {
        public RentalHomeListing listing;
        public boolean isActivationLimitExceeded;
    }

    public static class DeactivateListing extends ResponseEvent {
        public RentalHomeListing listing;
    }

    public static class RenewListing extends ResponseEvent {
        public RentalHomeListing listing;
    }
}
