package com.dranovan.classifieds.api.event;

/**
 * The device's advertising id, and whether the user limits ad tracking.
 */
public class AdResponseEvents {

    public static class AdId extends ResponseEvent {
        public String adId;
        public boolean limitAdTracking;
    }
}
