package com.dranovan.classifieds.api.event;

/**
 * Asks for the device's advertising id.
 */
public class AdRequestEvents {

    public static class AdId extends RequestEvent {
    }
}
