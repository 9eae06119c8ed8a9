/*
 * Reports each listing view to the retargeting service's pixel. A single instance registers itself
 * on ApiBus the first time initInstance is called, and then receives ListingDetail events. Each
 * request runs on a new thread, and its response is thrown away.
 */
package com.dranovan.classifieds.api

import android.content.Context
import com.dranovan.classifieds.api.builder.RestAdapterBuilder
import com.dranovan.classifieds.api.event.AdamaticRequestEvents
import com.dranovan.classifieds.app.Constants
import com.dranovan.classifieds.model.AppData
import com.squareup.otto.Subscribe
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.http.GET
import retrofit.http.Query

/**
 * Reports a viewed listing to the retargeting service's pixel. Nothing waits for the answer.
 */
class AdamaticApi private constructor(private val context: Context) {

    interface AdamaticService {
        @GET("/pixel")
        fun listingViewed(@Query("listingId") listingId: String?, @Query("vertical") vertical: String?,
                          @Query("memberId") memberId: String?): Response
    }

    companion object {
        private var sInstance: AdamaticApi? = null

        /**
         * Calls after the first are ignored, so the bus holds only one subscriber.
         */
        fun initInstance(context: Context) {
            if (sInstance == null) {
                sInstance = AdamaticApi(context)
                ApiBus.register(sInstance!!)
            }
        }
    }

    @Subscribe
    fun onListingDetail(e: AdamaticRequestEvents.ListingDetail) {
        // Events that have no listing send nothing.
        val listing = e.listing ?: return
        val listingId = listing.id
        val vertical = listing.vertical?.name
        // The ids are read on the posting thread before the worker thread starts.
        val memberId = AppData.getCurrentUser().memberId
        Thread {
            try {
                // A new adapter and service are built for every view, and only a RetrofitError is
                // caught and dropped.
                RestAdapterBuilder(Constants.ADAMATIC_API_BASE).build().create(AdamaticService::class.java)
                    .listingViewed(listingId, vertical, memberId)
            } catch (error: RetrofitError) {
            }
        }.start()
    }
}
