package com.dranovan.classifieds.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Where one listing of a map search stands, for the map's clusters. Two locations are equal when
 * they have the same listing id, so a listing is placed once.
 */
public class ListingLocation implements ClusterItem {

    public String id;
    /** The listing's position in the server's answer (or its numeric id). */
    public int idNum;
    public double lat;
    public double lon;

    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lon);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ListingLocation)) {
            return false;
        }
        String otherId = ((ListingLocation) other).id;
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
