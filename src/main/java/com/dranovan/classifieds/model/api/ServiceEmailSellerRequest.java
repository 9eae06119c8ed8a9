package com.dranovan.classifieds.model.api;

/**
 * The body of a message to a services provider, sent as JSON.
 */
public class ServiceEmailSellerRequest {
    public String listingId;
    public String kslMemberId;
    public String persistent;
    public String first;
    public String last;
    public String email;
    public String phone;
    public String message;
    public String viewportWidth;
    public String viewportHeight;
}
