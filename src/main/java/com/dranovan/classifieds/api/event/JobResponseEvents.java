/*
 * Nested answer classes for the jobs vertical, each paired by name with a class in
 * JobRequestEvents. Every one extends ResponseEvent, directly or through a shared base, so it also
 * carries the request, error and status fields. Search answers either derive their page count in a
 * constructor or leave all counts to whoever fills them. The saved-search and alert answers add
 * nothing to their KslResponseEvents bases.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.CartCalculation;
import com.dranovan.classifieds.model.JobListing;
import com.dranovan.classifieds.data.location.models.Location;
import com.dranovan.classifieds.model.PostingContract;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.JsonResponse;

import java.util.List;

/**
 * Response counterparts to JobRequestEvents.
 */
public class JobResponseEvents {

    public static class BaseOptions extends ResponseEvent {
    }

    public static class Categories extends ResponseEvent {
    }

    public static class PostListing extends PostListingResponseEvent {
        public JsonResponse response;
        public JobListing listing;

        /**
         * imageRequestError is written to the field of PostListingResponseEvent; response and
         * listing are kept as passed.
         */
        public PostListing(JsonResponse response, JobListing listing, boolean imageRequestError) {
            this.response = response;
            this.listing = listing;
            this.imageRequestError = imageRequestError;
        }
    }

    public static class ListingsSearch extends ResultsListingsResponseEvent<JobListing> {
        /**
         * listingsCount is set from the list's size, 0 when the list is null; totalCount is kept
         * as the count over all pages.
         */
        public ListingsSearch(List<JobListing> listings, int totalCount) {
            super(listings, totalCount);
        }
    }

    /**
     * Typed on String, so listings and featuredListings hold plain strings rather than JobListing
     * objects.
     */
    public static class FeaturedListingIdsSearch extends ListingsResponseEvent<String> {
    }

    public static class UserFavoriteListingsSearch extends FavoriteListingsSearchResponseEvent<JobListing> {
    }

    /**
     * A plain ListingsResponseEvent with no constructor, so listingsCount and the total counts
     * stay 0 until the code that fills it sets them.
     */
    public static class AlertListingsSearch extends ListingsResponseEvent<JobListing> {
    }

    public static class ListingDetail extends ResponseEvent {
        public JobListing listing;
    }

    public static class SubmitApplication extends ResponseEvent {
        public JsonResponse response;

        /**
         * The response is stored as given and may be null.
         */
        public SubmitApplication(JsonResponse response) {
            this.response = response;
        }
    }

    public static class EmailSeller extends EmailSellerResponseEvent {
    }

    public static class FlagListing extends FlagListingResponseEvent {
    }

    public static class DeleteListing extends DeleteListingResponseEvent {
    }

    /**
     * Whether the promo code holds, and the price of posting with it.
     */
    public static class ValidatePromoCode extends ResponseEvent {
        public boolean valid;
        public float price;
    }

    public static class AdamaticStatus extends ResponseEvent {
        public boolean active;
    }

    /**
     * Because these extend the KslResponseEvents types, each of them is also an instance of its
     * shared base type.
     */
    public static class SavedSearches extends KslResponseEvents.SavedSearches {
    }

    public static class SavedSearch extends KslResponseEvents.SavedSearch {
        /**
         * Passes id and vertical to the base; the inherited savedSearch is not set here and stays
         * null until assigned.
         */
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

    public static class GetLocationsByZip extends ResponseEvent {
        public List<Location> locations;
    }

    public static class AvailableContracts extends ResponseEvent {
        public List<PostingContract> contracts;
    }

    public static class PostingPrice extends ResponseEvent {
        public CartCalculation cartCalculation;
    }
}
