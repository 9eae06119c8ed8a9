package com.dranovan.classifieds.api

import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

/**
 * A second bus whose events may be posted from any thread and are delivered on the posting thread.
 */
object AnyThreadApiBus {
    private val bus = Bus(ThreadEnforcer.ANY)

    @JvmStatic
    fun register(subscriber: Any?) {
        bus.register(subscriber)
    }

    @JvmStatic
    fun unregister(subscriber: Any) {
        bus.unregister(subscriber)
    }

    @JvmStatic
    fun post(event: Any) {
        bus.post(event)
    }
}
