package com.dranovan.classifieds.api.event;

/**
 * A message to the seller of a listing, with the sender's contact details.
 */
public class EmailSellerRequestEvent extends RequestEvent {
    public String listingId;
    public String listingMemberId;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String message;
}
