package com.dranovan.classifieds.api.event;

/**
 * The answer to placing or editing a listing; imageRequestError tells that the listing went
 * through but one of its photos did not.
 */
public class PostListingResponseEvent extends ResponseEvent {
    public boolean imageRequestError;
}
