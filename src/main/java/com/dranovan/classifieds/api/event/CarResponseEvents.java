/*
 * Data holders that the car handlers post back on ApiBus. Each shares its name with a class in
 * CarRequestEvents, apart from ChangedListings, which has no request of its own. The request id,
 * the request and the error fields live in ResponseEvent, where ApiBus.postResponse and the
 * handlers set them, so the classes here add only the payload. The empty subclasses let a
 * subscriber receive car answers by type.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.CarInfo;
import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.model.CarModel;
import com.dranovan.classifieds.model.CarTrim;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.JsonResponse;

import java.util.List;

/**
 * Response counterparts to CarRequestEvents.
 */
public class CarResponseEvents {

    public static class BaseOptions extends ResponseEvent {
    }

    public static class Makes extends ResponseEvent {
    }

    public static class ModelsForMake extends ResponseEvent {
        public List<CarModel> models;

        /**
         * The list passed in is stored as is, not copied.
         */
        public ModelsForMake(List<CarModel> models) {
            this.models = models;
        }
    }

    public static class TrimsForMakeModel extends ResponseEvent {
        public List<CarTrim> trims;

        /**
         * The list passed in is stored as is, not copied.
         */
        public TrimsForMakeModel(List<CarTrim> trims) {
            this.trims = trims;
        }
    }

    /**
     * The car a VIN names; status 0 when the VIN is unknown.
     */
    public static class CarInfoForVin extends ResponseEvent {
        public CarInfo carInfo;
    }

    /**
     * The new stub's id; alreadyExists when a listing with that VIN is already up.
     */
    public static class CreateStub extends ResponseEvent {
        public String id;
        /**
         * Both values come in through the constructor and are stored as given.
         */
        public boolean alreadyExists;

        public CreateStub(String id, boolean alreadyExists) {
            this.id = id;
            this.alreadyExists = alreadyExists;
        }
    }

    public static class PostListing extends PostListingResponseEvent {
        public JsonResponse response;
        public CarListing listing;
        public boolean isStub;

        /**
         * imageRequestError is declared in PostListingResponseEvent and set here. response keeps
         * the raw API answer beside the listing.
         */
        public PostListing(JsonResponse response, CarListing listing, boolean imageRequestError, boolean isStub) {
            this.response = response;
            this.listing = listing;
            this.imageRequestError = imageRequestError;
            this.isStub = isStub;
        }
    }

    public static class ListingsSearch extends ResultsListingsResponseEvent<CarListing> {
        /**
         * The page of listings and totalCount are handed to the shared base class, which holds
         * them.
         */
        public ListingsSearch(List<CarListing> listings, int totalCount) {
            super(listings, totalCount);
        }
    }

    /**
     * Listings of a page already shown whose favourite counts changed.
     */
    public static class ChangedListings extends ResultsListingsResponseEvent<CarListing> {
        public ChangedListings(List<CarListing> listings, int totalCount) {
            super(listings, totalCount);
        }
    }

    /**
     * Carries listing ids as strings rather than listings, through ListingsResponseEvent<String>.
     */
    public static class FeaturedListingIdsSearch extends ListingsResponseEvent<String> {
    }

    public static class UserFavoriteListingsSearch extends FavoriteListingsSearchResponseEvent<CarListing> {
    }

    /**
     * This extends ListingsResponseEvent directly, unlike ListingsSearch, which goes through
     * ResultsListingsResponseEvent.
     */
    public static class AlertListingsSearch extends ListingsResponseEvent<CarListing> {
    }

    public static class ListingDetail extends ResponseEvent {
        public CarListing listing;
    }

    public static class ListingViews extends ResponseEvent {
        public String listingId;
        public int numViews;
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

    public static class SavedSearches extends KslResponseEvents.SavedSearches {
    }

    /**
     * The id and vertical are handed to the shared base class.
     */
    public static class SavedSearch extends KslResponseEvents.SavedSearch {
        public SavedSearch(String id, Vertical vertical) {
            super(id, vertical);
        }
    }

    public static class CreateSavedSearch extends KslResponseEvents.CreateSavedSearch {
    }

    public static class CreateSavedSearchWithAlerts extends KslResponseEvents.CreateSavedSearchWithAlerts {
    }

    public static class UpdateSavedSearch extends KslResponseEvents.UpdateSavedSearch {
    }

    public static class DeleteSavedSearch extends KslResponseEvents.DeleteSavedSearch {
    }

    public static class RemoveListingAlert extends KslResponseEvents.RemoveSavedSearchAlert {
    }

    public static class UpdateAlertSettings extends KslResponseEvents.UpdateAlertSettings {
    }

    /**
     * Carries no payload; its arrival alone is the answer.
     */
    public static class UpdatedViewedAlerts extends ResponseEvent {
    }
}
