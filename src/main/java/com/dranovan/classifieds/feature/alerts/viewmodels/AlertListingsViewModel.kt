/*
 * Deletes a saved favorite for a listing. It first records a "favorite|delete" event through the
 * injected store, then builds a FavoriteRequest and runs the delete on the favorites repository's
 * own dispatcher. The caller gets a flag derived from the repository result.
 */
package com.dranovan.classifieds.feature.alerts.viewmodels

import Ge.AppConfigStore
import Ge.numericId
import Ge.primaryKey
import Ge.secondaryKey
import U0.DataStoreProvider
import saved.FavoritesRepository
import af.FailureResult
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.withContext
import com.dranovan.classifieds.model.Listing
import mf.RealmJobListing
import mg.FavoriteRequest

class AlertListingsViewModel @Inject constructor(
  private val dataStore: DataStoreProvider,
  private val analytics: AppConfigStore
) : ViewModel() {

  suspend fun deleteFavorite(listing: Listing, parentIdentifier: String): Boolean {
    val eventId = listing.primaryKey
    val listingId = listing.secondaryKey
    val listingIdNumber = listing.numericId

    analytics.track("favorite|delete", eventId, listingIdNumber, listingId)

    // setup the request
    val listingType = (listing as? RealmJobListing)?.listingType ?: ""
    val request = FavoriteRequest(listing.vertical, listing.id, parentIdentifier, listingType)

    // dataStore.repository must be a FavoritesRepository, or this cast throws.
    val repository = dataStore.repository as FavoritesRepository
    // withContext suspends the caller until the delete finishes on the repository's dispatcher, so
    // this function must be called from a coroutine.
    val result = withContext(repository.dispatcher) {
      repository.delete(request)
    }

    // True exactly when the repository returned a FailureResult; any other result gives false.
    return (result is FailureResult)
  }
}
