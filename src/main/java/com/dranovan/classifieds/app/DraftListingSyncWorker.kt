/*
 * Uploads every locally stored draft car and general listing to the server, one at a time, as a
 * WorkManager job whose result is reported through a completer future. startWork keeps the
 * completer and calls sync, which registers on ApiBus only when drafts exist, fills the queue and
 * posts the first request. Each PostListing response either stops the job with failure or calls
 * syncNext for the next listing, and an empty queue ends the job with success. The worker must be
 * registered before its first request is posted so that the response reaches its subscribers, and
 * reset unregisters it.
 */
package com.dranovan.classifieds.app

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.squareup.otto.Subscribe

class DraftListingSyncWorker(appContext: Context, workerParams: WorkerParameters) :
        ListenableWorker(appContext, workerParams), ApiRequester {

    private var completer: CallbackToFutureAdapter.Completer<Result>? = null
    private var syncingListing: Listing? = null
    /**
     * Ids of requests this worker posted. shouldHandleResponseWithRequestId accepts each id once
     * and then forgets it.
     */
    private val apiRequestIds: MutableList<Int> = ArrayList(3)
    /**
     * FIFO queue filled by queueCars and then queueGeneral, so all car drafts are sent before
     * general ones.
     */
    private val listings: MutableList<Listing> = ArrayList()

    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer ->
        this.completer = completer
        sync()
    }

    private fun sync() {
        if (needsToSync()) {
            ApiBus.register(this)

            queueCars()
            queueGeneral()

            syncNext()
        } else {
            // No drafts at all: the job succeeds at once without ever registering on the bus.
            completer?.set(Result.success())
        }
    }

    private fun needsToSync(): Boolean {
        val carListings = CarListing.queryListings(Listing.Phase.DRAFT)
        val generalListings = GeneralListing.queryListings(Listing.Phase.DRAFT)
        return carListings.size > 0 || generalListings.size > 0
    }

    private fun queueCars() {
        carListing@ for (listing in CarListing.queryListings(Listing.Phase.DRAFT)) {
            if (listing !is Listing)
                continue@carListing

            listings.add(listing)
        }
    }

    private fun queueGeneral() {
        generalListing@ for (listing in GeneralListing.queryListings(Listing.Phase.DRAFT)) {
            if (listing !is Listing)
                continue@generalListing

            listings.add(listing)
        }
    }

    private fun syncNext() {
        if (listings.isEmpty()) {
            reset()
            completer?.set(Result.success())
            return
        }

        // Takes the head of the queue. With two car drafts and one general draft, the order is
        // car, car, general, and the fourth call finds the queue empty.
        val listing = listings.removeAt(0)
        val realm = DataStore.realm

        when (listing.vertical) {
            Vertical.Cars -> {
                syncingListing = listing

                // copyFromRealm gives an unmanaged copy, so setting status changes only the copy
                // that is posted and not the stored record.
                val stubListing = realm.copyFromRealm(listing as CarListing).apply {
                    status = "Stub"
                }

                postApiRequest(CarRequestEvents.PostListing(
                        stubListing,
                        stubListing.photos,
                        true
                ))
            }

            Vertical.General -> {
                syncingListing = listing

                val stubListing = realm.copyFromRealm(listing as GeneralListing).apply {
                    status = "Stub"
                }

                postApiRequest(GeneralRequestEvents.PostListing(
                        stubListing,
                        stubListing.photos,
                        Listing.PostType.STUB
                ))
            }

            else -> {}
        }
    }

    /**
     * Clears the queue and unregisters, so late responses no longer reach this worker. The
     * completer is not set here.
     */
    override fun onStopped() {
        reset()
    }

    private fun reset() {
        listings.clear()
        syncingListing = null

        ApiBus.unregister(this)
    }

    /* api requester */

    override fun postApiRequest(e: RequestEvent?) {
        val requestId = RequestEvent.getNewRequestId().also { apiRequestIds.add(it) }
        ApiBus.postRequest(requestId, e)
    }

    override fun shouldHandleResponseWithRequestId(requestId: Int): Boolean {
        // An id matches only once, so a second response carrying the same id is rejected.
        if (apiRequestIds.contains(requestId)) {
            apiRequestIds.remove(requestId)
            return true
        } else
            return false
    }

    /* api responses */

    @Subscribe
    fun onSubmitResponse(e: CarResponseEvents.PostListing) {
        // When invalidResponse rejects the response, the remaining drafts are dropped and the
        // whole job fails.
        if (ApiError.invalidResponse(this, e)) {
            reset()
            completer?.set(Result.failure())
            return
        }

        // On success, the chain moves to the next queued draft and ends through the empty-queue
        // branch in syncNext.
        syncNext()
    }

    @Subscribe
    fun onSubmitResponse(e: GeneralResponseEvents.PostListing) {
        if (ApiError.invalidResponse(this, e)) {
            reset()
            completer?.set(Result.failure())
            return
        }

        syncNext()
    }

}
