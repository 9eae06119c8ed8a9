package com.dranovan.classifieds.api;

import com.dranovan.classifieds.api.event.RequestEvent;

/**
 * Posts requests on ApiBus under ids of its own, and claims only the responses to those ids.
 */
public interface ApiRequester {
    void postApiRequest(RequestEvent e);

    boolean shouldHandleResponseWithRequestId(int requestId);
}
