/*
 * Plain data holders for the geocoder's answers; each extends ResponseEvent, so besides its own
 * fields it also carries the request id, the request event and the error flag, text and status.
 */
package com.dranovan.classifieds.api.event;

/**
 * Answers of the geocoder, each with the tag of its request.
 */
public class GeocodeResponseEvents {

    public static class Search extends ResponseEvent {
        public int tag;
        public double latitude;
        public double longitude;
        public String city;
        public String state;
        public String zip;
    }

    public static class LatLngToCityStateZip extends ResponseEvent {
        public int tag;
        public String listingId;
        public String city;
        public String state;
        public String zip;
        public String country;
    }

    /**
     * Carries no tag field, so only the inherited requestId and requestEvent tie this answer to
     * its request.
     */
    public static class AddressToLatLon extends ResponseEvent {
        public double latitude;
        public double longitude;
    }

    public static class ZipToCityState extends ResponseEvent {
        public String zip;
        public String city;
        public String state;
    }
}
