/*
 * Data holders posted on ApiBus for the cars vertical. Most request classes here share a name with
 * a class in CarResponseEvents. Fields are public and set by the poster before posting, either
 * directly or through a constructor. Many classes only extend shared request events, so their type
 * alone marks them as car requests for a subscriber.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.model.Photo;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.RemoteSavedSearch;

import java.util.List;

/**
 * Request events for the cars vertical, one nested class per request CarApi answers.
 */
public class CarRequestEvents {

    public static class BaseOptions extends RequestEvent {
    }

    public static class Makes extends RequestEvent {
    }

    public static class ModelsForMake extends RequestEvent {
        public String make;

        /**
         * make names the make whose models are asked for.
         */
        public ModelsForMake(String make) {
            this.make = make;
        }
    }

    public static class TrimsForMakeModel extends RequestEvent {
        public String make;
        public String model;

        /**
         * Both make and model are needed to narrow the trims to one model.
         */
        public TrimsForMakeModel(String make, String model) {
            this.make = make;
            this.model = model;
        }
    }

    /**
     * The vin is set on the field after construction; there is no constructor for it.
     */
    public static class CarInfoForVin extends RequestEvent {
        public String vin;
    }

    /**
     * A listing stub made from a VIN, whose id a new listing then takes.
     */
    public static class CreateStub extends RequestEvent {
        public String vin;
    }

    public static class PostListing extends RequestEvent {
        public CarListing listing;
        public List<Photo> photos;
        public boolean isStub;

        public PostListing(CarListing listing, List<Photo> photos, boolean isStub) {
            this.listing = listing;
            this.photos = photos;
            this.isStub = isStub;
        }
    }

    /**
     * refineOptions rides on top of the fields inherited from ListingsSearchRequestEvent.
     */
    public static class ListingsSearch extends ListingsSearchRequestEvent {
        public RefineOptions refineOptions;
    }

    /**
     * The same search for featured listings' ids.
     */
    public static class FeaturedListingIdsSearch extends ListingsSearch {
        /**
         * featured is inherited from ListingsSearchRequestEvent. Being a subclass of
         * ListingsSearch, this event also reaches handlers subscribed to ListingsSearch, since
         * Otto delivers an event to handlers of its supertypes.
         */
        public FeaturedListingIdsSearch() {
            this.featured = true;
        }
    }

    public static class UserFavoriteListingsSearch extends ListingsSearchRequestEvent {
    }

    public static class AlertListingsSearch extends ListingsSearchRequestEvent {
        /**
         * savedSearchId names the saved search whose alert listings are wanted.
         */
        public String savedSearchId;
    }

    public static class ListingDetail extends RequestEvent {
        public String listingId;
        public boolean incrementViewed;
    }

    public static class ListingViews extends RequestEvent {
        public String listingId;
    }

    /**
     * These four classes are empty subclasses of shared events; the type is what lets a car
     * handler subscribe to them alone.
     */
    public static class EmailSeller extends EmailSellerRequestEvent {
    }

    public static class FlagListing extends FlagListingRequestEvent {
    }

    public static class DeleteListing extends DeleteListingRequestEvent {
    }

    public static class RenewListing extends RenewListingRequestEvent {
    }

    /**
     * Unlike most classes here, this one has no counterpart in CarResponseEvents.
     */
    public static class PurchaseFeaturedDates extends KslRequestEvents.PurchaseFeaturedDates {
    }

    public static class AdamaticStatus extends RequestEvent {
    }

    public static class SavedSearches extends RequestEvent {
    }

    public static class SavedSearch extends RequestEvent {
        public String id;
    }

    public static class CreateSavedSearch extends KslRequestEvents.CreateSavedSearch {
    }

    public static class CreateSavedSearchWithAlerts extends KslRequestEvents.CreateSavedSearchWithAlerts {
    }

    public static class UpdateSavedSearch extends RequestEvent {
        public RemoteSavedSearch savedSearch;
    }

    public static class DeleteSavedSearch extends RequestEvent {
        public String id;
    }

    public static class RemoveListingAlert extends KslRequestEvents.RemoveSavedSearchAlert {
    }

    public static class UpdateAlertSettings extends KslRequestEvents.UpdateAlertSettings {
    }

    public static class UpdatedViewedAlerts extends RequestEvent {
        public List<String> ids;
    }
}
