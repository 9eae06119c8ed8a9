/*
 * Nested request classes for the jobs vertical. Each is a RequestEvent, so it carries a requestId
 * and a free data object that come back on the answer. Most only add the fields their request
 * needs. Several reuse a shared base, such as the listing search, email, flag and delete bases, or
 * a KslRequestEvents class, so the common saved-search and alert fields are declared in one place
 * only.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.JobApplication;
import com.dranovan.classifieds.model.JobListing;
import com.dranovan.classifieds.model.Photo;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.RemoteSavedSearch;

import java.util.List;

/**
 * Request events for the jobs vertical, one nested class per request JobApi answers.
 */
public class JobRequestEvents {

    public static class BaseOptions extends RequestEvent {
    }

    public static class Categories extends RequestEvent {
    }

    public static class PostListing extends RequestEvent {
        public JobListing listing;
        public List<Photo> photos;

        /**
         * Both references are stored, not copied, so later changes to the photo list show through
         * in the event.
         */
        public PostListing(JobListing listing, List<Photo> photos) {
            this.listing = listing;
            this.photos = photos;
        }
    }

    public static class ListingsSearch extends ListingsSearchRequestEvent {
        public RefineOptions refineOptions;
    }

    /**
     * A ListingsSearch that only differs by its flag; it keeps refineOptions, so the same filters
     * can go with the featured search.
     */
    public static class FeaturedListingIdsSearch extends ListingsSearch {
        public FeaturedListingIdsSearch() {
            // featured is declared further up, in ListingsSearchRequestEvent, not in
            // ListingsSearch.
            this.featured = true;
        }
    }

    public static class UserFavoriteListingsSearch extends ListingsSearchRequestEvent {
    }

    /**
     * Extends the shared search base directly, not ListingsSearch, so it has no refineOptions.
     */
    public static class AlertListingsSearch extends ListingsSearchRequestEvent {
        public String savedSearchId;
    }

    public static class ListingDetail extends RequestEvent {
        public String listingId;
    }

    public static class SubmitApplication extends RequestEvent {
        public JobApplication application;

        public SubmitApplication(JobApplication application) {
            this.application = application;
        }
    }

    public static class EmailSeller extends EmailSellerRequestEvent {
    }

    public static class FlagListing extends FlagListingRequestEvent {
    }

    public static class DeleteListing extends DeleteListingRequestEvent {
    }

    public static class ValidatePromoCode extends RequestEvent {
        public String promoCode;
    }

    public static class AdamaticStatus extends RequestEvent {
    }

    public static class SavedSearches extends RequestEvent {
    }

    public static class SavedSearch extends RequestEvent {
        public String id;
    }

    /**
     * Empty subclasses like this one give jobs its own type while every field stays in the
     * KslRequestEvents base.
     */
    public static class CreateSavedSearch extends KslRequestEvents.CreateSavedSearch {
    }

    public static class CreateSavedSearchWithAlerts extends KslRequestEvents.CreateSavedSearchWithAlerts {
    }

    /**
     * Unlike CreateSavedSearch, this is not a KslRequestEvents subclass; it declares its own
     * savedSearch field.
     */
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

    public static class GetLocationsByZip extends RequestEvent {
        public String zip;
    }

    public static class AvailableContracts extends RequestEvent {
    }

    /**
     * The price of posting (or, with refresh, renewing) a job under a contract and promo code;
     * listing is null for a new job.
     */
    public static class PostingPrice extends RequestEvent {
        public JobListing listing;
        public boolean refresh;
        public String promoCode;
        public String contractId;

        /**
         * All four values are stored as given with no checks, so a null promoCode or contractId
         * reaches the handler as null.
         */
        public PostingPrice(JobListing listing, boolean refresh, String promoCode, String contractId) {
            this.listing = listing;
            this.refresh = refresh;
            this.promoCode = promoCode;
            this.contractId = contractId;
        }
    }
}
