/*
 * Names, by id, the listing to delete; CarRequestEvents.DeleteListing subclasses it.
 */
package com.dranovan.classifieds.api.event;

public class DeleteListingRequestEvent extends RequestEvent {
    public String listingId;
}
