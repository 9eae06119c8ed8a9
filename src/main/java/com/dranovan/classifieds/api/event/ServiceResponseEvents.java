/*
 * Nested answer classes for the services directory, each paired by name with a class in
 * ServiceRequestEvents. Every one extends ResponseEvent. The search derives its page count from
 * the list it is given, while Reviews and Coupons take their lists through constructors. The
 * remaining classes hold their results in public fields.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.feature.coupons.data.models.Coupon;
import com.dranovan.classifieds.model.LocationSearchItem;
import com.dranovan.classifieds.model.Review;
import com.dranovan.classifieds.model.ServiceListing;

import java.util.List;

/**
 * Response counterparts to ServiceRequestEvents.
 */
public class ServiceResponseEvents {

    public static class ListingsSearch extends ResultsListingsResponseEvent<ServiceListing> {
        public ListingsSearch(List<ServiceListing> listings, int totalCount) {
            super(listings, totalCount);
        }
    }

    public static class ListingDetail extends ResponseEvent {
        public ServiceListing listing;
    }

    public static class Reviews extends ResponseEvent {
        public List<Review> reviews;
        public int requestKey;

        /**
         * Only the list is set here; requestKey stays 0 until assigned, and
         * ServiceRequestEvents.Reviews has a field of the same name.
         */
        public Reviews(List<Review> reviews) {
            this.reviews = reviews;
        }
    }

    public static class CreateReview extends ResponseEvent {
    }

    public static class Coupons extends ResponseEvent {
        public List<Coupon> coupons;

        public Coupons(List<Coupon> coupons) {
            this.coupons = coupons;
        }
    }

    public static class EmailSeller extends EmailSellerResponseEvent {
    }

    /**
     * Holds no fields beyond those of ResponseEvent.
     */
    public static class TopCategories extends ResponseEvent {
    }

    public static class LocationsSearch extends ResponseEvent {
        public List<LocationSearchItem> locations;
    }

    public static class RefreshAuthToken extends ResponseEvent {
        public String authToken;
    }
}
