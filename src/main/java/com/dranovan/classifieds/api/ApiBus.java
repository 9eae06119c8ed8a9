package com.dranovan.classifieds.api;

import android.os.Handler;
import android.os.Looper;

import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.api.event.ResponseEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's bus between screens and the API classes: screens post request events, the API
 * classes subscribe to them and post the matching response events. Every event is delivered on
 * the main thread; a post from another thread is handed to the main looper.
 */
public final class ApiBus {
    private static final Bus sBus = new Bus(ThreadEnforcer.MAIN);
    private static Handler sMainHandler;

    private ApiBus() {
    }

    public static void register(Object subscriber) {
        sBus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        sBus.unregister(subscriber);
    }

    /**
     * Tags the request with the requester's id, so the requester can claim the response.
     */
    public static void postRequest(int requestId, RequestEvent request) {
        request.requestId = requestId;
        post(request);
    }

    public static void postRequestWithoutId(RequestEvent request) {
        post(request);
    }

    /**
     * The response carries the id and the request it answers.
     */
    public static void postResponse(RequestEvent request, ResponseEvent response) {
        if (request != null) {
            response.requestId = request.requestId;
            response.requestEvent = request;
        }
        post(response);
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sBus.post(event);
        } else {
            mainHandler().post(() -> sBus.post(event));
        }
    }
}
