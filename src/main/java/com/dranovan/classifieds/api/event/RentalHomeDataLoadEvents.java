package com.dranovan.classifieds.api.event;

/**
 * Tells that the rentals' search and posting options are stored and may be read.
 */
public class RentalHomeDataLoadEvents {

    public static class BaseOptions extends ResponseEvent {
    }
}
