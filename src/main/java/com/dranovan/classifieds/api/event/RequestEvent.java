package com.dranovan.classifieds.api.event;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every request posted on ApiBus. requestId tells whose request it is; data is free for
 * the requester and comes back with the response's requestEvent.
 */
public class RequestEvent {
    private static final AtomicInteger sLastRequestId = new AtomicInteger(0);

    public int requestId;
    public Object data;

    public static int getNewRequestId() {
        return sLastRequestId.incrementAndGet();
    }
}
