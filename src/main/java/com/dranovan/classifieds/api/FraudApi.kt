/*
 * Reports fraud events without waiting for a reply. initInstance creates one instance and
 * registers it on ApiBus. After that, each FraudRequestEvents.CreateEvent posted there is turned
 * into JSON and POSTed to /events. Both callbacks are empty, so no response event is posted and a
 * failed report goes unnoticed.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.builder.RestAdapterBuilder
import com.dranovan.classifieds.api.event.FraudRequestEvents
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.squareup.otto.Subscribe
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.POST

/**
 * Reports each contact between members (call, text, email) to the fraud service. Nothing waits
 * for the answer.
 */
class FraudApi private constructor() {

    interface FraudService {
        @POST("/events")
        fun createEvent(@Body event: JsonObject, callback: Callback<JsonElement>)
    }

    companion object {
        const val FRAUD_ENDPOINT = "https://fraud.classifieds.example"
        private var sInstance: FraudApi? = null

        /**
         * Must run before a CreateEvent is posted, or no subscriber receives it; later calls
         * change nothing.
         */
        fun initInstance() {
            if (sInstance == null) {
                sInstance = FraudApi()
                ApiBus.register(sInstance!!)
            }
        }
    }

    @Subscribe
    fun onCreateEvent(e: FraudRequestEvents.CreateEvent) {
        try {
            // A new rest adapter and service are built for every event.
            RestAdapterBuilder(FRAUD_ENDPOINT).build().create(FraudService::class.java)
                .createEvent(e.fraudEvent.toJson(), object : Callback<JsonElement> {
                    override fun success(t: JsonElement?, response: Response?) {}

                    override fun failure(error: RetrofitError?) {}
                })
        } catch (error: RetrofitError) {
        }
    }
}
