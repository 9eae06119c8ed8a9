package com.dranovan.classifieds.helper

import android.location.Location
import androidx.fragment.app.Fragment
import com.dranovan.classifieds.model.ListingLocation
import com.dranovan.classifieds.model.SearchLocation
import com.dranovan.classifieds.model.Vertical
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/** Moves a results map: onto the search's location, or around the pins of the results. */
class MapHelper {

    /**
     * Centers [map] on [location] (its area, or its point at a zoom that shows its radius); with no
     * point known, on the default place. Animated when the location has just changed. Nothing moves
     * once [fragment] has left its screen.
     */
    fun centerMapOnLocation(map: GoogleMap?, vertical: Vertical, location: SearchLocation?, fragment: Fragment, locationChanged: Boolean) {
        if (map == null || !fragment.isAdded) return
        val place = if (location != null && (location.isLatLngSet || location.isTypeLatLngBox)) location else SearchLocation.getSlcSearchLocation()
        val update = if (place.isTypeLatLngBox) {
            CameraUpdateFactory.newLatLngBounds(
                LatLngBounds(LatLng(place.latitudeSW, place.longitudeSW), LatLng(place.latitudeNE, place.longitudeNE)), 0)
        } else {
            CameraUpdateFactory.newLatLngZoom(LatLng(place.latitude, place.longitude), zoomForRadius(place.radiusMiles, vertical))
        }
        if (locationChanged) map.animateCamera(update) else map.moveCamera(update)
    }

    /** Fits [map] around every pin of [locations]. */
    fun moveMapToLocationBounds(map: GoogleMap?, locations: Collection<ListingLocation>?) {
        if (map == null || locations.isNullOrEmpty()) return
        val bounds = LatLngBounds.builder()
        locations.forEach { bounds.include(it.position) }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), PIN_PADDING))
    }

    /** How many miles the map shows from its left edge to its right edge. */
    fun getMapWidthMiles(map: GoogleMap?): Double {
        val region = map?.projection?.visibleRegion ?: return 0.0
        val meters = FloatArray(1)
        Location.distanceBetween(region.farLeft.latitude, region.farLeft.longitude,
            region.farRight.latitude, region.farRight.longitude, meters)
        return meters[0] / METERS_PER_MILE
    }

    /** A zoom at which a circle of [radiusMiles] fills the map; a whole city without a radius. */
    private fun zoomForRadius(radiusMiles: Double, vertical: Vertical): Float {
        if (radiusMiles <= 0.0) return if (vertical == Vertical.Communities) 10f else 11f
        // Zoom 14 shows about a mile across a phone; each zoom step out doubles that.
        return (14.0 - Math.log(radiusMiles * 2) / Math.log(2.0)).coerceIn(3.0, 16.0).toFloat()
    }

    companion object {
        private const val PIN_PADDING = 80
        private const val METERS_PER_MILE = 1609.344
    }
}
