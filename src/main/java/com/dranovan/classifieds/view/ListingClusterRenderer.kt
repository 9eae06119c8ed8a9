package com.dranovan.classifieds.view

import android.content.Context
import com.dranovan.classifieds.model.ListingLocation
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/**
 * Draws the results map's pins: pins group into clusters only below [maxZoom]; the pin last tapped
 * (the current item) stands out, and pins whose listing was looked at show as viewed.
 */
class ListingClusterRenderer(
    context: Context?,
    private val map: GoogleMap,
    clusterManager: ClusterManager<ListingLocation>,
    private var maxZoom: Int
) : DefaultClusterRenderer<ListingLocation>(context, map, clusterManager) {

    private var currentItem: ListingLocation? = null
    private val viewedIds = HashSet<String>()

    fun setMaxZoom(maxZoom: Int) {
        this.maxZoom = maxZoom
    }

    fun setCurrentClusterItem(item: ListingLocation?) {
        val previous = currentItem
        currentItem = item
        previous?.let { refresh(it) }
        item?.let { refresh(it) }
    }

    /** The current pin's listing has been looked at. */
    fun setCurrentClusterItemViewed() {
        val item = currentItem ?: return
        item.id?.let { viewedIds.add(it) }
        currentItem = null
        refresh(item)
    }

    override fun shouldRenderAsCluster(cluster: Cluster<ListingLocation>): Boolean =
        cluster.size > 1 && map.cameraPosition.zoom < maxZoom

    override fun onBeforeClusterItemRendered(item: ListingLocation, markerOptions: MarkerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hueOf(item)))
    }

    /** A tapped pin becomes the current one before the screen hears of the tap. */
    override fun setOnClusterItemClickListener(listener: ClusterManager.OnClusterItemClickListener<ListingLocation>?) {
        super.setOnClusterItemClickListener { item ->
            setCurrentClusterItem(item)
            listener?.onClusterItemClick(item) ?: false
        }
    }

    private fun refresh(item: ListingLocation) {
        getMarker(item)?.setIcon(BitmapDescriptorFactory.defaultMarker(hueOf(item)))
    }

    private fun hueOf(item: ListingLocation): Float = when {
        item === currentItem -> BitmapDescriptorFactory.HUE_AZURE
        item.id in viewedIds -> BitmapDescriptorFactory.HUE_VIOLET
        else -> BitmapDescriptorFactory.HUE_RED
    }
}
