package com.dranovan.classifieds.event

import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

/**
 * The app's bus for events between screens (a listing favourited on one screen, a draft saved),
 * apart from the API's request/response bus. Used on the main thread.
 */
object EventBus {
    private val bus = Bus(ThreadEnforcer.MAIN)

    @JvmStatic
    fun getBus(): Bus = bus

    @JvmStatic
    fun postEvent(event: Any) {
        bus.post(event)
    }
}
