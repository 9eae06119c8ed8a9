package com.dranovan.classifieds.api

import android.os.Handler
import android.os.Looper
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

/**
 * The app's bus between screens and the API classes: screens post request events, the API
 * classes subscribe to them and post the matching response events. Every event is delivered on
 * the main thread; a post from another thread is handed to the main looper.
 */
object ApiBus {
    private val bus = Bus(ThreadEnforcer.MAIN)
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun register(subscriber: Any?) {
        bus.register(subscriber)
    }

    @JvmStatic
    fun unregister(subscriber: Any?) {
        bus.unregister(subscriber)
    }

    /**
     * Tags the request with the requester's id, so the requester can claim the response.
     */
    @JvmStatic
    fun postRequest(requestId: Int, request: RequestEvent) {
        request.requestId = requestId
        post(request)
    }

    @JvmStatic
    fun postRequestWithoutId(request: RequestEvent) {
        post(request)
    }

    /**
     * The response carries the id and the request it answers.
     */
    @JvmStatic
    fun postResponse(request: RequestEvent?, response: ResponseEvent) {
        if (request != null) {
            response.requestId = request.requestId
            response.requestEvent = request
        }
        post(response)
    }

    private fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event)
        } else {
            mainHandler.post { bus.post(event) }
        }
    }
}
