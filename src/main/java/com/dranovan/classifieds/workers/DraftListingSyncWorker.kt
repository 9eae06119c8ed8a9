/*
 * Syncs draft listings. It runs on ioDispatcher and first checks whether the Cars or General
 * vertical has any DRAFT listings. If there are drafts, it gathers them into pendingListings, car
 * drafts first, and passes each one to needsSync. needsSync marks the listing "Stub" and saves it
 * through the repository's data source. doWork returns success unless something throws, whatever
 * the save results were; any exception is logged and gives failure.
 */
package com.dranovan.classifieds.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dao.ListingDao
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Listing.Phase as ListingPhase
import com.dranovan.classifieds.model.GeneralListing
import pal.PalRepository
import repository.PalRepositoryImpl
import request.CarListingRequest
import request.GeneralListingRequest
import result.SaveResult
import com.dranovan.classifieds.model.Vertical

class DraftListingSyncWorker(
    context: Context,
    params: WorkerParameters,
    private val listingDao: ListingDao,
    private val palRepository: PalRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher
) : CoroutineWorker(context, params) {

    /**
     * Filled only by the two collect methods and read by doWork. It is never cleared in this
     * class.
     */
    private val pendingListings = mutableListOf<Listing>()

    override suspend fun doWork(): Result = withContext(ioDispatcher) {
        try {
            // hasDrafts and the collect methods each query the DAO, so every vertical is read
            // twice when drafts exist.
            if (hasDrafts()) {
                collectCarDrafts()
                collectGeneralDrafts()
                pendingListings.forEach { needsSync(it) }
            }

            Result.success()
        } catch (ex: Exception) {
            Log.e("DraftListingSyncWorker", "Error while syncing.", ex)
            Result.failure()
        }
    }

    private suspend fun hasDrafts(): Boolean {
        val carDrafts = listingDao.getListings(Vertical.Cars, ListingPhase.DRAFT)
        val generalDrafts = listingDao.getListings(Vertical.General, ListingPhase.DRAFT)
        // True when at least one of the two lists is non-empty.
        return !(carDrafts.isEmpty() && generalDrafts.isEmpty())
    }

    private suspend fun collectCarDrafts() {
        val drafts = listingDao.getListings(Vertical.Cars, ListingPhase.DRAFT)
        // Keeps only the elements that are Listing instances. The items keep the order in which
        // the DAO returned them.
        drafts.filterIsInstance<Listing>()
            .forEach { draft ->
                pendingListings.add(draft)
            }
    }

    private suspend fun collectGeneralDrafts() {
        val drafts = listingDao.getListings(Vertical.General, ListingPhase.DRAFT)
        drafts.filterIsInstance<Listing>()
            .forEach { draft ->
                pendingListings.add(draft)
            }
    }

    /**
     * Returns true only when the save reports no error. Ordinal 2 takes the car path and ordinal 1
     * the general path; any other ordinal, or a listing that is not the expected subtype, returns
     * false without saving.
     */
    suspend fun needsSync(listing: Listing): Boolean {
        // Dispatches on the vertical's ordinal
        return when (listing.vertical.ordinal) {
            2 -> {
                val carListing = listing as? CarListing ?: return false
                // The status is set before toJson, so the serialized request carries "Stub". This
                // also changes the listing object held in pendingListings.
                carListing.setStatus("Stub")
                val request = CarListingRequest(carListing, carListing.toJson())
                // Throws ClassCastException for any other PalRepository; doWork then returns
                // failure.
                val dataSource = (palRepository as PalRepositoryImpl).dataSource
                // The save runs on the data source's own dispatcher, not on ioDispatcher.
                val result: SaveResult = withContext(dataSource.dispatcher) {
                    dataSource.save(request, Vertical.Cars)
                }
                !result.hasError
            }
            1 -> {
                val generalListing = listing as? GeneralListing ?: return false
                generalListing.status = "Stub"
                val request = GeneralListingRequest(generalListing, generalListing.toJson())
                val dataSource = (palRepository as PalRepositoryImpl).dataSource
                val result: SaveResult = withContext(dataSource.dispatcher) {
                    dataSource.save(request, Vertical.General)
                }
                !result.hasError
            }
            else -> false
        }
    }
}
