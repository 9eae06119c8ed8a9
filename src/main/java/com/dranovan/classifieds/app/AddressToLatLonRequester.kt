package com.dranovan.classifieds.app

import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.GeocodeRequestEvents
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.squareup.otto.Subscribe

/**
 * Asks the geocoder for the point of an address and hands each answer to the listeners that are
 * waiting for one.
 */
object AddressToLatLonRequester {

    interface Listener {
        fun onGeocodeResponse(response: GeocodeResponseEvents.AddressToLatLon?)
    }

    private val listeners = ArrayList<Listener>()
    private var registered = false

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun request(request: GeocodeRequestEvents.AddressToLatLon) {
        if (!registered) {
            ApiBus.register(this)
            registered = true
        }
        ApiBus.postRequestWithoutId(request)
    }

    /**
     * A listener may remove itself while it is told, so the list is copied first.
     */
    @Subscribe
    fun onAddressToLatLon(response: GeocodeResponseEvents.AddressToLatLon) {
        for (listener in ArrayList(listeners)) {
            listener.onGeocodeResponse(response)
        }
    }
}
