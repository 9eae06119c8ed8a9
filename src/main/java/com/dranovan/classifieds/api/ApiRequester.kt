package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.RequestEvent

/**
 * Posts requests on ApiBus under ids of its own, and claims only the responses to those ids.
 */
interface ApiRequester {
    fun postApiRequest(e: RequestEvent)

    fun shouldHandleResponseWithRequestId(requestId: Int): Boolean
}
