/*
 * Builds the home screen's rows from the user's home group configuration and keeps one query group
 * object per configured section that loads its listings. setup destroys any previous groups, reads
 * the default groups (or the logged-in user's own), creates featured, saved-search, favorites and
 * my-listings groups, and emits a header/child row pair per shown vertical. fetchData fans out to
 * every group, and API results come back through the @Subscribe handlers, which are reached only
 * between onStart and onStop and are routed by request id to the store of the group that asked.
 * Saved-search events update, refetch or remove the matching group, and removals and empty results
 * are passed on to OnGroupChangedListener. Call setup before fetchData, and onStart before results
 * are expected.
 */
package com.dranovan.classifieds.homescreen

import android.content.Context

import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.CommunityResponseEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.HomeResponseEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents
import com.dranovan.classifieds.event.EventBus
import com.dranovan.classifieds.helper.safeUnregister
import com.dranovan.classifieds.homescreen.recyclerview.Item
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.Adapter
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.ChildItem
import com.dranovan.classifieds.homescreen.recyclerview.parentrecyclerview.data.HeaderItem
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseListingsQueryStore
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.squareup.otto.Subscribe

/**
 * The manager passes itself as the results listener to every group it creates, so a group's
 * no-listings report is forwarded to the nullable onGroupChangedListener; with a null listener
 * those reports are dropped.
 */
class HomeQueryGroupsManager(
  private val onGroupChangedListener: OnGroupChangedListener?
) : QueryGroup.OnQueryGroupResultsListener {

  /**
   * Owned by this manager: filled only by setup, trimmed when a saved search is deleted, and
   * searched in list order, so type-based lookups always reach the earliest group of that type.
   */
  private val groups = mutableListOf<QueryGroup>()

  /**
   * Returns a flat list in configuration order, header then child for each section. Within the
   * featured, favorites and myListings branches the row order is fixed by the if chain and does
   * not follow the order of the group's items. For example, favorites items [Jobs, Cars] give Cars
   * header, Cars child, Jobs header, Jobs child.
   */
  fun setup(context: Context): List<Item> {
    // Destroys and drops the groups from an earlier call, so calling setup again does not pile up
    // duplicate groups that would match the same lookups.
    groups.forEach { it.destroy() }
    groups.clear()

    val items = mutableListOf<Item>()
    var customizeHomeGroups = UserPreferences.defaultHomeGroups()
    // A logged-in user whose current preferences are null, or whose homeGroups is null, still
    // falls back to the defaults.
    if (AppData.currentUser.isLoggedIn()) {
      val preferences = UserPreferences.current()
      customizeHomeGroups = preferences?.homeGroups ?: UserPreferences.defaultHomeGroups()
    }
    for (group in customizeHomeGroups) {
      // A group with no items gets neither a query group nor any rows.
      if (group.items.isEmpty())
        continue
      val verticals = group.items.map { Vertical.getFromName(it.vertical) }
      // A type string matching none of the four branches adds nothing, so it is ignored silently.
      when (group.type) {
        "featured" -> {
          // A single FeaturedQueryGroup serves every vertical in the group, while rows are made
          // only for the six verticals checked below.
          groups.add(FeaturedQueryGroup(verticals, listener = this))
          // Each pair shares the vertical and the group type string, with an empty id, so later
          // calls to updateRefineOptionsForSrp or updateSearchOptions with groupId "" can reach
          // this section.
          if (verticals.contains(Vertical.General)) {
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.top_classifieds_listings), Vertical.General, "featured"),
                ChildItem(Vertical.General, "featured", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Cars)) {
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.top_cars_listings), Vertical.Cars, "featured"),
                ChildItem(Vertical.Cars, "featured", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Communities)) {
            items.addAll(
              arrayOf(
                HeaderItem(
                  context.getString(R.string.top_homes_build_listings),
                  Vertical.Communities,
                  "featured"
                ),
                ChildItem(Vertical.Communities, "featured", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Homes)) {
            items.addAll(
              arrayOf(
                HeaderItem(
                  context.getString(R.string.top_homes_buy_listings),
                  Vertical.Homes,
                  "featured"
                ),
                ChildItem(Vertical.Homes, "featured", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.RentalHomes)) {
            items.addAll(
              arrayOf(
                HeaderItem(
                  context.getString(R.string.top_homes_rent_listings),
                  Vertical.RentalHomes,
                  "featured"
                ),
                ChildItem(Vertical.RentalHomes, "featured", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Jobs)) {
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.top_jobs_listings), Vertical.Jobs, "featured"),
                ChildItem(Vertical.Jobs, "featured", "", true)
              )
            )
          }
        }
        "savedSearch" -> {
          // Unlike the other types, every saved search gets its own query group, keyed by its id,
          // so handleSavedSearchResponse and the update methods can single it out.
          for (item in group.items) {
            if (item.id.isNullOrEmpty())
              continue
            val vertical = Vertical.getFromName(item.vertical)
            // Cannot be null here, because null or empty ids were skipped just above.
            val id = item.id!!
            val savedSearchGroup = SavedSearchQueryGroup(vertical, id, listener = this)
            // Saved searches that are only kept locally are skipped when missing on the device
            if (!ListingTypeMeta.isSavedSearchRemote(vertical) && savedSearchGroup.localSavedSearch() == null)
              continue
            // The group is tracked only once it has passed the local check, so a skipped search
            // produces neither a group nor rows.
            groups.add(savedSearchGroup)
            // The saved search id is carried on both rows, and the same id comes back as groupId
            // when the rows ask for updates.
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.saved_search), vertical, "savedSearch", id),
                ChildItem(vertical, "savedSearch", id, true)
              )
            )
          }
        }
        "favorites" -> {
          // Same pattern as featured, including a Communities row, with favorites titles and the
          // "favorites" type.
          groups.add(FavoritesQueryGroup(verticals, listener = this))
          if (verticals.contains(Vertical.General)) {
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.my_classifieds_favorites), Vertical.General, "favorites"),
                ChildItem(Vertical.General, "favorites", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Cars)) {
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.my_cars_favorites), Vertical.Cars, "favorites"),
                ChildItem(Vertical.Cars, "favorites", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Communities)) {
            items.addAll(
              arrayOf(
                HeaderItem(
                  context.getString(R.string.my_homes_build_favorites),
                  Vertical.Communities,
                  "favorites"
                ),
                ChildItem(Vertical.Communities, "favorites", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Homes)) {
            items.addAll(
              arrayOf(
                HeaderItem(
                  context.getString(R.string.my_homes_buy_favorites),
                  Vertical.Homes,
                  "favorites"
                ),
                ChildItem(Vertical.Homes, "favorites", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.RentalHomes)) {
            items.addAll(
              arrayOf(
                HeaderItem(
                  context.getString(R.string.my_homes_rent_favorites),
                  Vertical.RentalHomes,
                  "favorites"
                ),
                ChildItem(Vertical.RentalHomes, "favorites", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Jobs)) {
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.my_jobs_favorites), Vertical.Jobs, "favorites"),
                ChildItem(Vertical.Jobs, "favorites", "", true)
              )
            )
          }
        }
        "myListings" -> {
          // This branch has no Communities row, so a Communities entry is passed to the group but
          // shows nothing.
          groups.add(MyListingsQueryGroup(verticals, listener = this))
          if (verticals.contains(Vertical.General)) {
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.my_classifieds_listings), Vertical.General, "myListings"),
                ChildItem(Vertical.General, "myListings", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Cars)) {
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.my_cars_listings), Vertical.Cars, "myListings"),
                ChildItem(Vertical.Cars, "myListings", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Homes)) {
            items.addAll(
              arrayOf(
                HeaderItem(
                  context.getString(R.string.my_homes_buy_listings),
                  Vertical.Homes,
                  "myListings"
                ),
                ChildItem(Vertical.Homes, "myListings", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.RentalHomes)) {
            items.addAll(
              arrayOf(
                HeaderItem(
                  context.getString(R.string.my_homes_rent_listings),
                  Vertical.RentalHomes,
                  "myListings"
                ),
                ChildItem(Vertical.RentalHomes, "myListings", "", true)
              )
            )
          }
          if (verticals.contains(Vertical.Jobs)) {
            items.addAll(
              arrayOf(
                HeaderItem(context.getString(R.string.my_jobs_listings), Vertical.Jobs, "myListings"),
                ChildItem(Vertical.Jobs, "myListings", "", true)
              )
            )
          }
        }
      }
    }
    return items
  }

  /**
   * Fetching is done by each group in list order; the possibly null adapter and the cache flag
   * pass through unchanged.
   */
  fun fetchData(bustCache: Boolean, adapter: Adapter?, context: Context) {
    groups.forEach { it.fetchData(bustCache, adapter, context) }
  }

  fun onStart() {
    ApiBus.register(this)
    EventBus.getBus().register(this)
  }

  /**
   * Pairs with onStart; afterwards results arriving for pending requests are not delivered to the
   * groups.
   */
  fun onStop() {
    ApiBus.unregister(this)
    EventBus.getBus().safeUnregister(this)
  }

  /**
   * Destroys every current group but leaves the list as it is; only setup or a saved-search
   * removal takes groups out of it.
   */
  fun onDestroy() {
    groups.forEach { it.destroy() }
  }

  /**
   * For "featured", "myListings" and "favorites" the first group of that class is used and groupId
   * is ignored; for "savedSearch" the group with a matching id is used. An unknown type or no
   * matching group does nothing.
   */
  fun updateRefineOptionsForSrp(vertical: Vertical, groupType: String, groupId: String = "") {
    when (groupType) {
      "featured" -> groups.firstOrNull { it is FeaturedQueryGroup }?.updateRefineOptionsForSrp(vertical)
      "savedSearch" -> groups.filterIsInstance<SavedSearchQueryGroup>().firstOrNull { it.id == groupId }?.updateRefineOptionsForSrp(vertical)
      "myListings" -> groups.firstOrNull { it is MyListingsQueryGroup }?.updateRefineOptionsForSrp(vertical)
      "favorites" -> groups.firstOrNull { it is FavoritesQueryGroup }?.updateRefineOptionsForSrp(vertical)
    }
  }

  /**
   * Routed exactly like updateRefineOptionsForSrp, so the same groupType and groupId pairs reach
   * the same group.
   */
  fun updateSearchOptions(vertical: Vertical, groupType: String, groupId: String = "") {
    when (groupType) {
      "featured" -> groups.firstOrNull { it is FeaturedQueryGroup }?.updateSearchOptions(vertical)
      "savedSearch" -> groups.filterIsInstance<SavedSearchQueryGroup>().firstOrNull { it.id == groupId }?.updateSearchOptions(vertical)
      "myListings" -> groups.firstOrNull { it is MyListingsQueryGroup }?.updateSearchOptions(vertical)
      "favorites" -> groups.firstOrNull { it is FavoritesQueryGroup }?.updateSearchOptions(vertical)
    }
  }

  // First group that owns a store for this request wins
  private fun listingsQueryStoreForRequestId(requestId: Int): BaseListingsQueryStore? {
    // Returns null when no group recognises the id, and the caller's safe call then drops the
    // response.
    for (group in groups) {
      val store = group.listingsQueryStoreForRequestId(requestId) ?: continue
      return store
    }
    return null
  }

  /**
   * A null savedSearch is treated as the search being gone: the group with response.id is
   * destroyed, removed and reported as removed. If no group has that id, the event is ignored.
   */
  private fun handleSavedSearchResponse(response: KslResponseEvents.SavedSearch) {
    val savedSearch = response.savedSearch
    if (savedSearch == null) {
      val savedSearchGroup = groups.filterIsInstance<SavedSearchQueryGroup>().firstOrNull { it.id == response.id } ?: return
      savedSearchGroup.destroy()
      groups.remove(savedSearchGroup)
      onGroupChangedListener?.onGroupRemoved(response.vertical, "savedSearch", response.id)
      return
    }
    // Otherwise the group whose id equals the returned search's id gets the new search and
    // refetches; when no group matches, nothing happens.
    val group = groups.filterIsInstance<SavedSearchQueryGroup>().firstOrNull { it.id == savedSearch.id }
    group?.let { savedSearchQueryGroup ->
      savedSearchQueryGroup.savedSearch = savedSearch
    }
    group?.fetch()
  }

  /**
   * Every listings handler below works the same way: a null event is looked up with request id 0,
   * and a store found for that id is still given the null response to handle.
   */
  @Subscribe
  @Suppress("unused")
  fun onGeneralListingsResults(response: GeneralResponseEvents.FeaturedListingIdsSearch?) {
    // Featured-id results go to handleFeaturedListingIdsResult and plain search results to
    // handleListingsResult, for General, Cars and Jobs alike.
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleFeaturedListingIdsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onGeneralListingsResults(response: GeneralResponseEvents.ListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  /**
   * Otto picks the handler by the event's declared class, so each vertical's search and
   * featured-id events reach separate overloads even where they share a name.
   */
  @Subscribe
  @Suppress("unused")
  fun onCarListingsResults(response: CarResponseEvents.ListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onCarListingsResults(response: CarResponseEvents.FeaturedListingIdsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleFeaturedListingIdsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onJobListingsResults(response: JobResponseEvents.ListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onJobListingsResults(response: JobResponseEvents.FeaturedListingIdsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleFeaturedListingIdsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onCommunityListingsResults(response: CommunityResponseEvents.ListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onHomeListingsResults(response: HomeResponseEvents.ListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onRentalHomeListingsResults(response: RentalHomeResponseEvents.ListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  /**
   * Favorite-list results for each vertical follow the same request-id routing into
   * handleListingsResult as ordinary searches.
   */
  @Subscribe
  @Suppress("unused")
  fun onGeneralFavoriteListingsResults(response: GeneralResponseEvents.UserFavoriteListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onHomeFavoriteListingsResults(response: HomeResponseEvents.UserFavoriteListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onRentalHomeFavoriteListingsResults(response: RentalHomeResponseEvents.UserFavoriteListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onCarFavoriteListingsResults(response: CarResponseEvents.UserFavoriteListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onJobFavoriteListingsResults(response: JobResponseEvents.UserFavoriteListingsSearch?) {
    listingsQueryStoreForRequestId(response?.requestId ?: 0)?.handleListingsResult(response)
  }

  /**
   * Saved-search events are handled only for General, Cars and Jobs; each is passed on as a
   * KslResponseEvents.SavedSearch, and unlike the listing handlers the parameter is not nullable.
   */
  @Subscribe
  @Suppress("unused")
  fun onGeneralSavedSearch(response: GeneralResponseEvents.SavedSearch) {
    handleSavedSearchResponse(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onCarSavedSearch(response: CarResponseEvents.SavedSearch) {
    handleSavedSearchResponse(response)
  }

  @Subscribe
  @Suppress("unused")
  fun onJobSavedSearch(response: JobResponseEvents.SavedSearch) {
    handleSavedSearchResponse(response)
  }

  /**
   * Both callbacks identify a section by the same vertical, group type and group id that its
   * header and child rows carry; onGroupRemoved fires only here, for deleted saved searches.
   */
  interface OnGroupChangedListener {
    fun onGroupNoListingsFound(vertical: Vertical, groupType: String, groupId: String)
    fun onGroupRemoved(vertical: Vertical, groupType: String, groupId: String)
  }

  /**
   * Forwards the group's report unchanged; with no listener it is dropped.
   */
  override fun onQueryGroupResultsNoListingsFound(vertical: Vertical, groupType: String, groupId: String) {
    onGroupChangedListener?.onGroupNoListingsFound(vertical, groupType, groupId)
  }
}
