package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.RefineOptions;

/**
 * Request events for the services directory, one nested class per request ServicesApi answers.
 */
public class ServiceRequestEvents {

    public static class ListingsSearch extends ListingsSearchRequestEvent {
        public RefineOptions refineOptions;
    }

    public static class ListingDetail extends RequestEvent {
        public String listingId;
    }

    /**
     * One page (1-based) of a provider's reviews, limit to a page.
     */
    public static class Reviews extends RequestEvent {
        public String listingId;
        public int page;
        public int limit;
        public int requestKey;
    }

    public static class CreateReview extends RequestEvent {
        public String listingId;
        public String headline;
        public String body;
        public int rating;
    }

    public static class Coupons extends RequestEvent {
        public String listingId;
    }

    /**
     * A message to a provider; the screen size goes with it when known (0 when not).
     */
    public static class EmailSeller extends EmailSellerRequestEvent {
        public int viewportWidth;
        public int viewportHeight;
    }

    public static class TopCategories extends RequestEvent {
    }

    public static class LocationsSearch extends RequestEvent {
        public String query;
    }

    public static class RefreshAuthToken extends RequestEvent {
    }

    /**
     * A contact made with a provider (type tells which kind), from which screen and to which
     * address.
     */
    public static class TrackLead extends RequestEvent {
        public int type;
        public String listingId;
        public String screenType;
        public String listingUrl;
        public int viewportWidth;
        public int viewportHeight;
    }
}
