package com.dranovan.classifieds.api.event;

/**
 * A report on a listing: who reports it, when, why in words, and which reasons apply.
 */
public class FlagListingRequestEvent extends RequestEvent {
    public String listingId;
    public String name;
    public String email;
    public String explanation;
    public String reportTime;
    public String memberId;

    public boolean fraud;
    public boolean badInfo;
    public boolean miscategorized;
    public boolean inappropriate;
    public boolean duplicate;
}
