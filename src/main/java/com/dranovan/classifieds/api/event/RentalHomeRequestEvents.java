/*
 * Nested request classes for homes for rent. Each extends RequestEvent, so it carries a requestId
 * and a free data object. Most are flat holders for a listing, an id or a flag. Unlike the other
 * verticals, the rentals set has its own classes for properties, listing stubs, drafts, activation
 * and single images. Its favourite events are separate from the KslRequestEvents ones. The
 * location search reuses ListingsSearch and only sets a flag.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.Photo;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.RentalHomeListing;

import java.util.List;

/**
 * Request events for homes for rent, one nested class per request RentalHomeApi answers or makes
 * on its own way to an answer.
 */
public class RentalHomeRequestEvents {

    public static class BaseOptions extends RequestEvent {
    }

    public static class ListingsSearch extends ListingsSearchRequestEvent {
        public RefineOptions refineOptions;
    }

    /**
     * Only the ids and map locations of the listings a search finds.
     */
    public static class LocationListingIdsSearch extends ListingsSearch {
        public LocationListingIdsSearch() {
            // onlyQueryIdsAndLocation is declared in ListingsSearchRequestEvent; refineOptions
            // from ListingsSearch remains available on this event.
            this.onlyQueryIdsAndLocation = true;
        }
    }

    public static class UserFavoriteListingsSearch extends ListingsSearchRequestEvent {
    }

    public static class ListingDetail extends RequestEvent {
        public String listingId;
    }

    public static class EmailSeller extends EmailSellerRequestEvent {
    }

    public static class FlagListing extends FlagListingRequestEvent {
    }

    /**
     * Has the same fields as KslRequestEvents.AddFavorite but does not extend it, just as
     * RemoveFavorite below does not.
     */
    public static class AddFavorite extends RequestEvent {
        public Listing listing;
        public String memberId;
    }

    /**
     * Not a KslRequestEvents.RemoveFavorite: rentals keep their favourites apart, so KslApi must
     * not receive it too.
     */
    public static class RemoveFavorite extends RequestEvent {
        public Listing listing;
        public String memberId;
    }

    /**
     * The property (address and building) a rental listing belongs to.
     */
    public static class CreateOrEditProperty extends RequestEvent {
        public RentalHomeListing listing;
    }

    /**
     * propertyId matches the value that CreateOrEditProperty's answer returns.
     */
    public static class CreateListingStub extends RequestEvent {
        public String propertyId;
    }

    public static class SaveListingDraft extends RequestEvent {
        public RentalHomeListing listing;
        public List<Photo> photos;
        /**
         * SaveListingDraft and SaveListing carry the same three fields, yet neither extends the
         * other, so they stay distinct types.
         */
        public boolean needsCreateStub;
    }

    public static class SaveListing extends RequestEvent {
        public RentalHomeListing listing;
        public List<Photo> photos;
        public boolean needsCreateStub;
    }

    public static class CheckListingId extends RequestEvent {
        public String listingId;
    }

    /**
     * The only listing action here that reuses a shared base; activate, deactivate and renew are
     * rental-only classes.
     */
    public static class DeleteListing extends DeleteListingRequestEvent {
    }

    public static class CanActivateListing extends RequestEvent {
        public String listingId;
    }

    public static class ActivateListing extends RequestEvent {
        public RentalHomeListing listing;
    }

    public static class DeactivateListing extends RequestEvent {
        public RentalHomeListing listing;
    }

    public static class RenewListing extends RequestEvent {
        public RentalHomeListing listing;
    }

    public static class UploadListingImage extends RequestEvent {
        public String listingId;
    }

    public static class DeleteListingImage extends RequestEvent {
        public String id;
    }

    /**
     * Holds an id and the new position for it; nothing here limits the range of sortOrder.
     */
    public static class SetListingImageSortOrder extends RequestEvent {
        public String id;
        public int sortOrder;
    }
}
