/*
 * Extends the results screen with location handling, app-index start and stop calls, and
 * favorite-change tracking. A location change or refine first sets the search location and can
 * defer the search until a geocode or device-location request completes. Favorite add and remove
 * events that arrive while the fragment is not resumed are stored in a map. The next result list
 * rebuild then refreshes those rows and clears the map. The bus-handler overrides forward to the
 * superclass.
 */
package com.dranovan.classifieds.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.app.LocationManager
import com.dranovan.classifieds.event.ListingEvents
import com.dranovan.classifieds.helper.AppIndexer
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.LocationHelper
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.SearchLocation
import com.dranovan.classifieds.srp.ResultListItem
import com.squareup.otto.Subscribe
import java.util.ArrayList
import java.util.HashMap

open class ClassifiedsResultsFragment : ResultsFragment() {

  /**
   * Favorite toggles may take place in a different activity, so save a map of them and refresh the
   * affected items when the result list is rebuilt.
   */
  private val mFavoriteChanges = HashMap<String, Boolean>()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val v = super.onCreateView(inflater, container, savedInstanceState)
    // The location is set up before indexing starts, so indexing uses the initial search location.
    setupLocationOrDefault()
    AppIndexer.startSrp(refineOptions, lifecycleActivity)
    return v
  }

  override fun onStart() {
    super.onStart()

    // Indexing starts only when analytics logging is enabled, but onStop always stops it.
    if ( analyticsLogEnable ) {
      AppIndexer.startSrp(refineOptions, lifecycleActivity)
    }
  }

  override fun onStop() {
    super.onStop()

    AppIndexer.stopSrp(refineOptions, lifecycleActivity)
  }

  /**
   * Update search location and initiate a new search.
   */
  protected fun handleNewLocationSet(location: SearchLocation) {
    // The new location is set on the refine options, shared with the query store and persisted for
    // the vertical before the store clears its results and queries again, so the new query uses
    // the updated location.
    if (null != refineOptions) {
      refineOptions!!.searchLocation = location
    }
    updateSearchLocation()
    if (null != listingsQueryStore) {
      listingsQueryStore!!.refineOptions = refineOptions
    }
    AppData.setSearchOptions(refineOptions, getVertical())

    // Clear old results and reset pagination parameters.
    if (null != listingsQueryStore) {
      listingsQueryStore!!.clearResultsAndRequery()
    }
  }

  /**
   * Override to check for updated favorites.
   *
   * {@inheritDoc}
   */
  override fun buildResultListItems(items: ArrayList<ResultListItem>) {
    // The superclass builds the items first. Afterwards, each listing changed while this fragment
    // was not resumed gets every row index it occupies refreshed. For example, if listing "A" was
    // favorited elsewhere and appears at positions 3 and 7, both rows are notified.
    super.buildResultListItems(items)

    // Update any visible favorite icons that have changed.
    for (item in items) {
      if (item.type!!.isAnyListingType()) {
        if ((item.listing != null) && mFavoriteChanges.containsKey(item.listing!!.id)) {
          val indexes = indexesOfListing(item.listing)
          for (i in indexes) {
            if (null != adapter) {
              adapter!!.notifyItemChanged(i)
            }
          }
        }
      }
    }

    // Reset any changes.
    mFavoriteChanges.clear()
  }

  /**
   * Reset the location.
   */
  override fun handleRefineOptionsUpdated() {
    super.handleRefineOptionsUpdated()

    if (null != refineOptions) {
      // Keeps LocationHelper's location for this vertical in step with the refined options before
      // the location text is refreshed.
      LocationHelper.getInstance().setSearchLocation(getVertical(), refineOptions?.searchLocation)
    }
    updateLocationText()
  }

  /**
   * Trigger a new search if there's no other location work to do first.
   */
  override fun updateListingsAfterRefine() {
    // The search runs here only when neither location case below defers it; otherwise the results
    // are cleared and loading waits for the location.
    var shouldUpdate = true
    if (null != refineOptions) {
      if (null != refineOptions!!.searchLocation) {
        val searchLocation = refineOptions!!.searchLocation

        // Update the search location first and clear the current results instead of searching here.
        if (!TextUtils.isEmpty(FormatHelper.getCityStateZip(
          searchLocation.city, searchLocation.state, searchLocation.zip))
          && searchLocation.isTypeCityStateZip) {
          listingsDatasetClearedForReload()
          shouldUpdate = false
          updateSearchLocation()
        }

        // Wait for the active location request; results are loaded once the location is found.
        if (searchLocation.isDeviceLocation && LocationManager.isLocationRequestActive) {
          listingsDatasetClearedForReload()
          shouldUpdate = false
          actionOnLocationFound = ActionOnLocationFound.GetResultsFromRefine
        }
      }
    }

    if (shouldUpdate) {
      super.updateListingsAfterRefine()
      AppIndexer.startSrp(refineOptions, lifecycleActivity)
    }
  }

  @Subscribe
  fun onListingAddedToFavorites(e: ListingEvents.AddedToFavorites) {
    // Only toggles that arrive while the fragment is not resumed are recorded; while it is
    // resumed, no entry is added.
    if (!isResumed) {
      mFavoriteChanges[e.listingId] = true
    }
  }

  @Subscribe
  fun onListingRemovedFromFavorites(e: ListingEvents.RemoveFromFavorites) {
    if (!isResumed) {
      mFavoriteChanges[e.listingId] = false
    }
  }

  @Subscribe
  override fun onFavoritesResponse(e: FavoriteListingsSearchResponseEvent<*>?) {
    super.onFavoritesResponse(e)
  }

  @Subscribe
  override fun onAddFavoriteResponse(e: KslResponseEvents.AddFavorite) {
    super.onAddFavoriteResponse(e)
  }

  @Subscribe
  override fun onRemoveFavoriteResponse(e: KslResponseEvents.RemoveFavorite) {
    super.onRemoveFavoriteResponse(e)
  }

  @Subscribe
  open fun onLocationSearchResponse(e: GeocodeResponseEvents.Search) {
    // A failed geocode leaves the location and the results unchanged.
    if (e.error) {
      return
    }
    if (null != refineOptions) {
      if (null != refineOptions!!.searchLocation) {
        val searchLocation = refineOptions!!.searchLocation
        // The geocoded city, state and zip are written into the existing location, which is
        // reassigned to the options before the text is refreshed and indexing restarts with it.
        searchLocation.setCityStateZip(e.city, e.state, e.zip)
        refineOptions!!.searchLocation = searchLocation
        updateLocationText()
        AppIndexer.startSrp(refineOptions, lifecycleActivity)
      }
    }
  }

  @Subscribe
  override fun onLocationDetermined(e: GeocodeResponseEvents.LatLngToCityStateZip) {
    super.onLocationDetermined(e)
  }

  @Subscribe
  override fun onCarsCreateSavedSearch(e: CarResponseEvents.CreateSavedSearchWithAlerts) {
    super.onCarsCreateSavedSearch(e)
  }

  @Subscribe
  override fun onGeneralCreateSavedSearch(e: GeneralResponseEvents.CreateSavedSearchWithAlerts) {
    super.onGeneralCreateSavedSearch(e)
  }

  @Subscribe
  override fun onJobsCreateSavedSearch(e: JobResponseEvents.CreateSavedSearchWithAlerts) {
    super.onJobsCreateSavedSearch(e)
  }
}
