package com.dranovan.classifieds.api.event;

/**
 * Requests to the geocoder. tag is the requester's own mark, handed back on the answer.
 */
public class GeocodeRequestEvents {

    /**
     * Where a typed place (a city, "city, state" or a zip) lies.
     */
    public static class Search extends RequestEvent {
        public String location;
        public int tag;

        public Search(String location, int tag) {
            this.location = location;
            this.tag = tag;
        }
    }

    /**
     * The city, state and zip at a point.
     */
    public static class LatLngToCityStateZip extends RequestEvent {
        public double latitude;
        public double longitude;
        public int tag;
        public String listingId;

        public LatLngToCityStateZip(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * The point of a street address.
     */
    public static class AddressToLatLon extends RequestEvent {
        public String address;
        public String city;
        public String state;
        public String zip;

        public AddressToLatLon(String address, String city, String state, String zip) {
            this.address = address;
            this.city = city;
            this.state = state;
            this.zip = zip;
        }
    }

    /**
     * The city and state of a zip, answered by GeocodeResponseEvents.ZipToCityState.
     */
    public static class ZipToCityState extends RequestEvent {
        public String zip;

        public ZipToCityState(String zip) {
            this.zip = zip;
        }
    }
}
