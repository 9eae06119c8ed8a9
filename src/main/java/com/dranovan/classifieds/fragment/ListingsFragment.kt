/*
 * Shows a paged list of search results for one listing vertical and keeps it in step with a
 * listings query store. The same screen hosts the contact, favorite, flag, refine and save-search
 * actions on each row. The store runs the queries and reports back through its listener methods.
 * Each report rebuilds the row list from the store's listings and submits it to the recycler
 * adapter, which calls back into the per-vertical bind methods. Actions that need a signed-in user
 * park their listing and position in fields, start a login screen, and replay from
 * onActivityResult by request code. Saved searches go either to a server request answered on the
 * event bus or straight into the local Realm.
 */
package com.dranovan.classifieds.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.drawee.drawable.ScalingUtils
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.material.button.MaterialButton
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.flagging.FlagActivity
import com.dranovan.classifieds.feature.login.LoginActivity
import com.dranovan.classifieds.feature.search.refine.RefineActivity
import com.dranovan.classifieds.activity.SavedSearchesActivity
import com.dranovan.classifieds.feature.search.refine.SearchActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.analytics.CommerceAnalytics
import com.dranovan.classifieds.analytics.ListingsContentUrlBuilder
import com.dranovan.classifieds.analytics.ScreenViewBuilder
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.api.event.KslRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.api.event.UserPreferencesRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.app.AppBackupAgent
import com.dranovan.classifieds.event.EventBus
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.helper.AdHelper
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.AppIndexer
import com.dranovan.classifieds.helper.ContactSellerHelper
import com.dranovan.classifieds.helper.DeviceHelper
import com.dranovan.classifieds.helper.DialogHelper
import com.dranovan.classifieds.helper.FavoritesHelper
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.ImageLoader
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.helper.RemoteConfigManager
import com.dranovan.classifieds.helper.TutorialManager
import com.dranovan.classifieds.helper.safeUnregister
import com.dranovan.classifieds.helper.setVisible
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseListingsQueryStore
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.FloorPlanListing
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.ListingsItemsParams
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.RefineOptionsSerialized
import com.dranovan.classifieds.model.RemoteSavedSearch
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.SearchLocation
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.ServiceListing
import com.dranovan.classifieds.model.Tutorial
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.isValid
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.srp.FavoriteListingResultListItemChange
import com.dranovan.classifieds.srp.ListingDiffCallback
import com.dranovan.classifieds.srp.ListingsAdapter
import com.dranovan.classifieds.srp.OnListingInteractionListener
import com.dranovan.classifieds.srp.ResultListItem
import com.dranovan.classifieds.srp.ResultListItemType
import com.dranovan.classifieds.srp.SrpType
import com.dranovan.classifieds.srp.childrecyclerview.CarsPrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.CommunitiesPrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.FloorPlanPrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.GeneralPrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.HomesPrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.JobsPrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.PrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.RentalHomesPrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.ServicesPrimaryViewHolder
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.FavoriteAdView
import com.dranovan.classifieds.ui.views.FormSwitch
import com.dranovan.classifieds.ui.views.ListingBadgeView
import com.dranovan.classifieds.view.OnSetupAlertsInteractionListener
import com.dranovan.classifieds.view.PublisherAdViewPreloadAdapter
import com.dranovan.classifieds.feature.alerts.SetupAlertsView
import com.dranovan.classifieds.view.TextInputView
import com.squareup.otto.Subscribe

import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Random

/**
 * Abstract base for result screens. Subclasses supply layoutId and may override the open hooks:
 * query store factory, sort seed, hold flag, inline ads, srpType, row heights and the bind
 * methods. It listens to its own buttons, to pull-to-refresh, to favorite taps from row views and
 * to the query store.
 */
abstract class ListingsFragment : BaseFragment(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, FavoriteAdView.FavoriteAdViewListener, BaseListingsQueryStore.ListingsQueryStoreListener, TextView.OnEditorActionListener {
  protected var recylerView: RecyclerView? = null
  protected var adapter: ListingsAdapter? = null
  /**
   * Mirror of the list last handed to the adapter: listing rows in store order, plus one trailing
   * Loading row when more results can come. Positions used by the swipe, favorite and count
   * helpers index into this list.
   */
  protected var items: ArrayList<ResultListItem> = ArrayList()
  private var swipeRefresh: SwipeRefreshLayout? = null
  protected var noResultsText: View? = null
  private var progressBar: View? = null

  private var contactSellerHelper: ContactSellerHelper? = null
  protected var favoritesHelper: FavoritesHelper? = null

  protected var listingsQueryStore: BaseListingsQueryStore? = null
  /**
   * False when the store was passed in by id as a shared store; onDestroy destroys the store only
   * when this is true.
   */
  private var ownsListingQueryStore = true
  /**
   * Current search filters. They feed the store, analytics, ads and saved searches, are replaced
   * when Refine or Search returns, and are kept across recreation through onSaveInstanceState.
   */
  protected var refineOptions: RefineOptions? = null
  private var listTitle: String? = null
  private var keyword: String? = null
  private var category: String? = null
  private var subcategory: String? = null

  /**
   * Set from the EXTRA_PRESENTED_FROM_SAVED_SEARCH argument; false when the argument is absent.
   */
  protected var presentedFromSavedSearch = false

  /**
   * Gates scroll-triggered paging in onScrolled. onListingsUpdated turns it on when an adapter
   * exists, and onResume turns it on when more than one row is shown; nothing turns it off again.
   */
  private var enableScrollLoading: Boolean = false

  /**
   * Makes favoritesHelper fetch favorites once per result set: set after the first
   * onListingsUpdated, cleared when the store clears results for a requery.
   */
  private var favoritesRequested: Boolean = false
  /**
   * True when the last Refine or Search result changed the sort key, compared ignoring case.
   * handleRefineOptionsUpdated reads it to choose between restoring the default sort and
   * reseeding.
   */
  private var sortManuallyChanged: Boolean = false
  protected var listingsItemParams: ListingsItemsParams? = null

  protected abstract val layoutId: Int
  /**
   * One-shot flag: set when a rebuild starts from an empty list or a lone Loading row, and
   * consumed in the submitList callback to scroll back to the top.
   */
  private var scrollToTopAfterSubmit: Boolean = false

  /**
   * Contact event code for the most recent email, call or text tap; -1 until one happens. It is
   * kept in a field so the login result handler can pass the same code on, which means it always
   * reflects the latest tap.
   */
  private var afterLoginAnalyticsEvent = -1
  /**
   * Favorite add or remove waiting on login, together with the row view that shows its spinner;
   * both are cleared when the add or remove response arrives.
   */
  private var listingToFavoriteAfterLogin: Listing? = null
  private var favoriteAdViewToFavoriteAfterLogin: FavoriteAdView? = null
  /**
   * Listing and list position for an email, call, text, flag or open action waiting on login,
   * replayed from onActivityResult.
   */
  private var afterLoginListing: Listing? = null
  private var afterLoginClickedListingPosition = -1
  /**
   * Views from the row bound at position 0, used as anchors for the favorite, contact and flag
   * tutorials.
   */
  private var tutorialAnchorFavListing: View? = null
  private var tutorialAnchorSwipeListing: View? = null

  /**
   * Saved search built by the last save. It is kept until the server answers, so its id can be
   * stored, or until it is added to the home preferences.
   */
  private var createdSavedSearch: SavedSearch? = null
  /**
   * Value of the display-on-home switch at save time, read again when the server response arrives.
   */
  private var addCreatedSavedSearchToHome: Boolean = false

  // save your search
  private var setupAlertsView: SetupAlertsView? = null
  private var saveSearchOverlay: View? = null
  private var saveSearchButton: MaterialButton? = null
  private var saveSearchNameView: TextInputView? = null
  private var saveSearchDisplayOnHomeToggle: FormSwitch? = null

  private var refineButton: MaterialButton? = null

  /**
   * Inline ad slots shared with the adapter by reference. They are cleared on requery so ad
   * indexes restart, while the views themselves stay in publisherAdsViewsToDestroy until
   * onDestroy.
   */
  private val publisherAdViews = ArrayList<PublisherAdViewPreloadAdapter>()
  private val publisherAdsViewsToDestroy = ArrayList<PublisherAdView>()

  /**
   * Random thumbnail index chosen per list position for featured General listings, so rebinding a
   * row shows the same photo; cleared whenever the results are cleared.
   */
  private val listingThumbIndexes = HashMap<Int, Int>(5)

  /**
   * Member id given to a newly built query store; null unless a subclass overrides it.
   */
  protected open val memberIdForSearch: String?
    get() = null

  /**
   * Returning true makes handleRequestNextResults skip every paging request.
   */
  protected open fun shouldHoldListingsRequest(): Boolean {
    return false
  }

  /**
   * Sent to SearchActivity as EXTRA_CREATE_RESULTS_ACTIVITY when the search icon is tapped.
   */
  protected open fun shouldCreateNewActivityForSearchResults(): Boolean {
    return false
  }

  /**
   * Extends the base screen-view record with the active filters read from refineOptions. A common
   * block covers location, sort, seller type and photos; fields specific to each vertical follow.
   * Keys differ by vertical (minPrice for Cars but min_price for Homes), and the helper chosen for
   * each key decides whether option values or the raw single value are reported.
   */
  override fun getAnalyticsData(): ScreenViewBuilder
    {

      val builder: ScreenViewBuilder
      builder = super.getAnalyticsData()

      val trimValues = AnalyticsFormat.valuesFromRefineOptions(refineOptions, "trim")

      // Seller type is read from seller_type first and falls back to sellerType only when the
      // first lookup gives null.
      var sellerType: String? = AnalyticsFormat.valueFromRefineOptions(refineOptions, "seller_type")

      if (sellerType == null) {
        sellerType = AnalyticsFormat.valueFromRefineOptions(refineOptions, "sellerType")
      }

      val titleTypeValues = AnalyticsFormat.valuesFromRefineOptions(refineOptions, "titleType")

      var carLocation: SearchLocation? = null
      var state: String? = null
      var zip: String? = null
      var distanceFrom: String? = null
      // Location fields come from the search location. Zip falls back to the city name when the
      // zip is null or empty. The radius is formatted with one decimal in the default locale, so a
      // 25-mile radius is reported as 25.0.
      if (refineOptions != null) {
        carLocation = refineOptions!!.searchLocation
        if (carLocation != null) {
          zip = carLocation.zip
          state = carLocation.state
          distanceFrom = String.format("%.1f", carLocation.radiusMiles)

          if (zip == null || zip.isEmpty()) {
            zip = carLocation.city
          }
        }
      }

      builder.carMakes(AnalyticsFormat.valuesFromRefineOptions(refineOptions, "make"))
      builder.carModels(AnalyticsFormat.valuesFromRefineOptions(refineOptions, "model"))
      builder.carBodyTypes(AnalyticsFormat.valuesFromRefineOptions(refineOptions, "body"))
      builder.sellerType(sellerType)
      builder.titleType(AnalyticsFormat.sortStringsPipeSeparate(titleTypeValues?.filterNotNull()))
      builder.trim(AnalyticsFormat.sortStringsPipeSeparate(trimValues?.filterNotNull()))
      builder.state(state)
      builder.zipCity(zip)
      builder.sortType(AnalyticsFormat.getSort(listingsQueryStore?.sortKey))
      builder.distanceFrom(distanceFrom)
      // Only the exact string true counts as selected; a missing or different value reports not
      // selected.
      builder.photosOnly(if ("true" == AnalyticsFormat.valueFromRefineOptions(refineOptions, "photosOnly")) "selected" else "not selected")

      // Car fields. Price is read here as a single raw value, while mileage, year, colors and
      // condition go through the vertical's option helper.
      if (vertical == Vertical.Cars) { //car fields
        builder.interiorCondition(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "interiorCondition"))
        builder.exteriorCondition(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "exteriorCondition"))
        builder.interiorColor(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "interiorColor"))
        builder.exteriorColor(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "exteriorColor"))
        builder.fuelType(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "fuel"))
        builder.numberOfDoors(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "numberDoors"))
        builder.driveType(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "drive"))
        builder.transmission(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "transmission"))
        builder.mileageFrom(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "minMileage"))
        builder.mileageTo(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "maxMileage"))
        builder.priceSalaryFrom(AnalyticsFormat.valueFromRefineOptions(refineOptions, "minPrice"))
        builder.priceSalaryTo(AnalyticsFormat.valueFromRefineOptions(refineOptions, "maxPrice"))
        builder.yearBuiltFrom(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "minYear"))
        builder.yearBuiltTo(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "maxYear"))
        builder.liters(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "liters"))

        val cylinderString =
            AnalyticsFormat.sortNumberValuesFromRefineOptions(vertical, refineOptions, "cylinders")
        builder.cylinders(cylinderString)

        builder.adPosted(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "displayTime"))

        builder.keyword(
            AnalyticsFormat.valueFromRefineOptions(refineOptions, ListingTypeMeta.getKeywordSearchKey(Vertical.Cars))
        )
      } else if (vertical == Vertical.Homes) {
        // Homes take the property type from analyticsCategoryName, so the category argument is
        // used when the refine options hold none. Bath, bed and acre pass false as the helper's
        // extra argument.
        builder.propertyType(analyticsCategoryName)
        builder.specialFeatures(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "specialFeature"))
        builder.exteriorMaterial(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "exteriorMaterial"))
        builder.floorCovering(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "floorCovering"))
        builder.basementType(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "basementType"))
        builder.schoolDistrict(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "schoolDistrict"))
        builder.includedAppliances(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "includedAppliance"))
        builder.yard(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "yard"))
        builder.cooling(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "cooling"))
        builder.heating(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "heating"))
        builder.bathrooms(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "bath", false))
        builder.bedrooms(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "bed", false))
        builder.acres(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "acre", false))
        builder.squareFeet(AnalyticsFormat.squareFootValuesFromRefineOptions(vertical, refineOptions, "squareFoot"))
        builder.openHouseOnly(
            if ("true" == AnalyticsFormat.valueFromRefineOptions(
                    refineOptions,
                    "openHousesOnly"
                )
            ) "selected" else "not selected"
        )
        builder.parkingType(AnalyticsFormat.parkingValuesFromRefineOptions(refineOptions))
        builder.yearBuiltFrom(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "minYear"))
        builder.yearBuiltTo(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "maxYear"))
        builder.priceSalaryFrom(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "min_price"))
        builder.priceSalaryTo(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "max_price"))
        builder.adPosted(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "postedTime"))

        builder.keyword(
            AnalyticsFormat.valueFromRefineOptions(
                refineOptions,
                ListingTypeMeta.getKeywordSearchKey(Vertical.Homes)
            )
        )
      } else if (vertical == Vertical.Communities) {
        // Communities read the category under category or propertyType and turn each pipe into a
        // space, so a|b is reported as a b. The same string fills both category name and property
        // type.
        var category = AnalyticsFormat.baseOptionValuesFromRefineOptions(
            vertical, refineOptions, "category", "propertyType", true
        )
        if (category != null) {
          category = Regex("\\|").replace(category, " ")
        }
        builder.categoryName(category)
        builder.propertyType(category)
        builder.bathrooms(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "bath"))
        builder.bedrooms(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "bed"))
        builder.priceSalaryFrom(AnalyticsFormat.valueFromRefineOptions(refineOptions, "min_price"))
        builder.priceSalaryTo(AnalyticsFormat.valueFromRefineOptions(refineOptions, "max_price"))
        builder.squareFeet(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "squareFoot"))

        // Communities also accept plain distance and zip keys, used only when the search location
        // left those values null.
        if (distanceFrom == null) {
          builder.distanceFrom(AnalyticsFormat.valueFromRefineOptions(refineOptions, "distance"))
        }

        if (zip == null) {
          builder.zipCity(AnalyticsFormat.valueFromRefineOptions(refineOptions, "zip"))
        }

      } else if (vertical == Vertical.RentalHomes) {
        // Rental homes use srp_-prefixed keys, and lease length passes the same key twice to its
        // helper.
        builder.propertyType(
            AnalyticsFormat.baseOptionValuesFromRefineOptions(
                vertical,
                refineOptions,
                "category"
            )
        )
        builder.bathrooms(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "srp_bathrooms", false))
        builder.bedrooms(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "srp_bedrooms", false))
        builder.acres(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "srp_acres", false))
        builder.squareFeet(AnalyticsFormat.squareFootValuesFromRefineOptions(vertical, refineOptions, "srp_squareFeet"))
        builder.yearBuiltFrom(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "minYear"))
        builder.yearBuiltTo(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "maxYear"))
        builder.priceSalaryFrom(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "min_price"))
        builder.priceSalaryTo(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "max_price"))
        builder.leaseLength(AnalyticsFormat.leaseLengthFromRefineOptions(vertical, refineOptions, "srp_leaseLength", "srp_leaseLength"))
        builder.pets(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "srp_pets"))
        builder.smoking(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "srp_smoking"))
        builder.propertyAmenities(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "srp_homeAmenities"))
        builder.communityAmenities(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "srp_communityAmenities"))

      } else if (vertical == Vertical.Jobs) {
        // Jobs map the salary range onto the price fields and add experience, education, posted
        // time, keyword and perks.
        builder.yearsOfExperience(
            AnalyticsFormat.baseOptionValuesFromRefineOptions(
                vertical,
                refineOptions,
                "yearsOfExperience",
                false
            )
        )
        builder.educationLevel(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "educationLevel"))
        builder.priceSalaryFrom(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "salaryFrom"))
        builder.priceSalaryTo(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "salaryTo"))
        builder.adPosted(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "displayTime"))
        builder.keyword(
            AnalyticsFormat.valueFromRefineOptions(
                refineOptions,
                ListingTypeMeta.getKeywordSearchKey(Vertical.Jobs)
            )
        )
        builder.companyPerks(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "companyPerks"))

      } else if (vertical == Vertical.General) {
        // General listings report price as raw values and posted time under display_time rather
        // than displayTime.
        builder.priceSalaryFrom(AnalyticsFormat.valueFromRefineOptions(refineOptions, "min_price"))
        builder.priceSalaryTo(AnalyticsFormat.valueFromRefineOptions(refineOptions, "max_price"))
        builder.adPosted(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "display_time"))
        builder.keyword(
            AnalyticsFormat.valueFromRefineOptions(
                refineOptions,
                ListingTypeMeta.getKeywordSearchKey(Vertical.General)
            )
        )
        builder.condition(AnalyticsFormat.baseOptionValuesFromRefineOptions(vertical, refineOptions, "condition"))
      }
      return builder
    }

  override fun screenName(): String? {
    // Screen name is derived from the vertical and current filters for the SRP page type, so it
    // changes after a refine.
    return Analytics.formatScreenName(vertical, refineOptions, Analytics.PageType.SRP)
  }

  /**
   * Prefers the category found in refineOptions. Otherwise it looks up the parent category for the
   * EXTRA_CATEGORY argument in the local Realm and returns its name, or null. The setter discards
   * assignments, so the value is always derived.
   */
  override var analyticsCategoryName: String?
    get() {
      val cat = Analytics.getCategoryFromRefineOptions(mVertical, refineOptions)
      if (!TextUtils.isEmpty(cat)) {
        return cat
      }

      if (this.category != null) {
        val category = Category.queryParentCategory(
            DataStore.getRealm(), vertical, this.category!!
        )
        if (category != null) {
          return category.name
        }
      }
      return null
    }
    set(value) {}

  /**
   * Same order as analyticsCategoryName, using the child category lookup with the subcategory
   * argument.
   */
  override var analyticsSubCategoryName: String?
    get() {
      val cat = Analytics.getSubCategoryFromRefineOptions(mVertical, refineOptions)
      if (!TextUtils.isEmpty(cat)) {
        return cat
      }

      if (subcategory != null) {
        val category = Category.queryChildCategory(
            DataStore.getRealm(), vertical, subcategory!!
        )
        if (category != null) {
          return category.name
        }
      }
      return null
    }
    set(value) {}

  /**
   * Renamed on the JVM so its getter does not clash with the inherited getVertical() it delegates
   * to.
   */
  protected val vertical: Vertical
    @JvmName("listingsVertical") get() = getVertical()

  /**
   * Reads the arguments, attaches or builds the query store, restores or builds the filters, then
   * sets up the list and the save-search overlay. Filters come from the saved state bundle first.
   * On a fresh start they come from pending options in AppData when there is no category,
   * subcategory or keyword argument, and otherwise they are built from those arguments. The store
   * must be in place before initSortKey and initSortSeed, which write to it.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)

    val rootView = inflater.inflate(layoutId, container, false)

    // Keeps this instance through configuration changes, so fields such as the store and items
    // survive a rotation.
    retainInstance = true

    // The contact helper follows the view lifecycle and is created anew for each view.
    contactSellerHelper = ContactSellerHelper(this)
    viewLifecycleOwner.lifecycle.addObserver(contactSellerHelper as ContactSellerHelper)

    // The vertical arrives as an ordinal; a missing arguments bundle selects General, and an
    // ordinal outside the enum throws.
    mVertical = Vertical.values()[arguments?.getInt("EXTRA_VERTICAL", Vertical.General.ordinal) ?: Vertical.General.ordinal]
    keyword = arguments?.getString("EXTRA_KEYWORD")

    category = arguments?.getString("EXTRA_CATEGORY")
    subcategory = arguments?.getString("EXTRA_SUBCATEGORY")

    // Defaults to true, so a screen builds and later destroys its own store unless told otherwise.
    ownsListingQueryStore = arguments?.getBoolean("EXTRA_OWNS_LISTING_QUERY_STORE", true) ?: true

    listTitle = arguments?.getString("EXTRA_LIST_TITLE")
    presentedFromSavedSearch = arguments?.getBoolean("EXTRA_PRESENTED_FROM_SAVED_SEARCH") ?: false
    var sortKey = arguments?.getString("EXTRA_SORT_KEY")
    val listingStoreId = arguments?.getInt("EXTRA_LISTING_QUERY_STORE_ID") ?: -1

    val title = listTitle
    if (title != null) {
      (lifecycleActivity as AppCompatActivity?)?.supportActionBar?.title = title
    }

    // A store id reuses a store kept in AppData. When there is no id, or the lookup gives null, a
    // fresh store is built and set up for this vertical and member.
    if (listingStoreId != -1) {
      listingsQueryStore = AppData.getListingQueryStoreWithId(listingStoreId)
    }

    if (listingsQueryStore == null) {
      listingsQueryStore = buildListingsQueryStore()
      listingsQueryStore!!.setVertical(vertical)
      listingsQueryStore!!.memberIdForSearch = memberIdForSearch
      listingsQueryStore!!.initRequestPage()
    }
    // These settings and the listener apply to every store, reused or new.
    listingsQueryStore!!.setMergeDealerInfo(true)
    listingsQueryStore!!.setLogCommerceAnalytics(true)
    listingsQueryStore!!.addListener(this)

    favoritesHelper = FavoritesHelper(lifecycleActivity, vertical)

    recylerView = rootView.findViewById(R.id.list)
    swipeRefresh = rootView.findViewById(com.dranovan.android.classifieds.R.id.swipe_refresh)
    swipeRefresh?.setOnRefreshListener(this)
    noResultsText = rootView.findViewById(R.id.no_results_text)
    this.progressBar = rootView.findViewById(com.dranovan.android.classifieds.R.id.progress_bar)
    refineButton = rootView.findViewById(R.id.button_refine)
    refineButton?.setOnClickListener(this)

    // Analytics source is homepage unless a fresh start takes filters from AppData, which marks it
    // as srp.
    var pageType = "homepage"
    // After recreation only the filters are restored; the sort key and seed are not reset here.
    if (savedInstanceState != null) {
      val refineSerialized =
        savedInstanceState.getSerializable("mRefineOptions") as RefineOptionsSerialized?
      if (refineSerialized != null) {
        refineOptions = refineSerialized.toRefineOptions()
      }
    } else {
      initSortSeed()
      if (category == null && subcategory == null && keyword == null) {

        // Reads pending filters from AppData. A sort value inside them overrides the
        // EXTRA_SORT_KEY argument.
        refineOptions = AppData.getResultRefineOptionsAndClear()

        if (refineOptions != null) {
          val sortKeyObj = refineOptions!!.getValueWithKey("sort")
          val sortKeyFromRefine = sortKeyObj?.singleValue
          if (sortKeyFromRefine != null) {
            sortKey = sortKeyFromRefine
          }
          initSortKey(sortKey)
          pageType = "srp"
        }
        // With no sort key from either source, handleRefineOptionsUpdated falls back to the
        // vertical's default, provided the store has none yet.
        if (sortKey == null) {
          handleRefineOptionsUpdated()
        }
      } else {
        // Category, subcategory and keyword arguments become filters; the keyword goes under the
        // General vertical's keyword key whatever the vertical.
        initSortKey(sortKey)
        refineOptions = RefineOptions.newForVertical(vertical)
        refineOptions!!.add(FormItemValue.build("category", category))
        refineOptions!!.add(FormItemValue.build("subCategory", subcategory))
        refineOptions!!.add(
            FormItemValue.build(
                ListingTypeMeta.getKeywordSearchKey(Vertical.General),
                keyword
            )
        )
      }
    }
    // Guarantees non-null filters from here on, so the store is never handed null.
    if (refineOptions == null) {
      refineOptions = RefineOptions.newForVertical(vertical)
    }
    listingsQueryStore!!.setRefineOptions(refineOptions)
    CommerceAnalytics.setAnalyticsSource(pageType)

    // Order matters: the adapter must exist before listingsDatasetChanged submits the first list,
    // which shows a Loading row if the store is already fetching.
    setupListingsRecyclerView()
    listingsDatasetChanged()
    onCreateViewForSaveSearchOverlay(rootView) // Save Your Search

    return rootView
  }

  /**
   * A single row is either a lone Loading row or one listing; either way resume asks the store for
   * the next page, and an ad loads only if the store starts a request. More rows mean results
   * exist, so scroll paging is allowed.
   */
  override fun onResume() {
    super.onResume()

    if (items.size == 1) {
      handleRequestNextResults()
    } else if (items.size > 1) {
      enableScrollLoading = true
    }

    listingsDatasetChanged()
  }

  override fun onStart() {
    EventBus.getBus().safeUnregister(this)
    super.onStart()
  }

  override fun onStop() {
    super.onStop()
    EventBus.getBus().register(this)
  }

  /**
   * Leaves the event bus and stops listening to the store, which is destroyed only when this
   * screen owns it. Every ad view created by loadNextInlineAd is destroyed here, including ones a
   * requery dropped from publisherAdViews.
   */
  override fun onDestroy() {
    super.onDestroy()
    EventBus.getBus().safeUnregister(this)

    if (listingsQueryStore != null) {
      listingsQueryStore!!.removeListener(this)
      if (ownsListingQueryStore) {
        AppData.destroyListingsQueryStore(listingsQueryStore!!.storeId)
      }
    }
    for (adView in publisherAdsViewsToDestroy) {
      AdHelper.destroyPublisherAdView(adView)
    }
    publisherAdsViewsToDestroy.clear()
    publisherAdViews.clear()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // Filters are serialized under mRefineOptions, the key onCreateView reads back.
    outState.putSerializable(
      "mRefineOptions",
        RefineOptionsSerialized.from(refineOptions) as Serializable?
    )
  }

  /**
   * Factory for a fresh store when no shared one is given.
   */
  protected open fun buildListingsQueryStore(): BaseListingsQueryStore {
    return AppData.createListingQueryStore()
  }

  /**
   * Null by default. Subclasses return a seed that initSortSeed stores as the store's sortSeed.
   */
  protected open fun generateSortSeed(): String? {
    return null
  }

  /**
   * Null picks the vertical's default sort key. listingsQueryStore must already be set.
   */
  protected fun initSortKey(defaultSortKey: String?) {
    if (defaultSortKey != null) {
      listingsQueryStore!!.sortKey = defaultSortKey
    } else {
      listingsQueryStore!!.sortKey =
          ListingTypeMeta.defaultSortKey(vertical)
    }
  }

  /**
   * Hook giving the listing passed as the purchase listing with contact analytics and actions; by
   * default the listing itself.
   */
  protected open fun getContactSellerPurchaseListing(listing: Listing?): Listing? {
    return listing
  }

  protected fun initSortSeed() {
    listingsQueryStore?.sortSeed = generateSortSeed()
  }

  /**
   * Builds the adapter with a listener that forwards every row interaction to this fragment's
   * handlers, then attaches a linear layout and a paging scroll listener. The differ's background
   * work runs on the main executor, so diffing and the submitList callback both run on the main
   * thread.
   */
  protected fun setupListingsRecyclerView() {
    val diffCallback = ListingDiffCallback()
    val asyncDifferConfig = AsyncDifferConfig.Builder(diffCallback)
        .setBackgroundThreadExecutor(ContextCompat.getMainExecutor(requireContext()))
        .build()

    adapter = ListingsAdapter(vertical, listTitle, publisherAdViews, object :
            OnListingInteractionListener {
      override fun onListingClick(listing: Listing?, position: Int) {
        this@ListingsFragment.handleListingClick(
                listing,
                position
        )
      }

      override fun onListingItemLogAnalyticsForSwipe(type: ResultListItemType, listPosition: Int) {
        this@ListingsFragment.handleLogAnalyticsForSwipe(type, listPosition)
      }

      override fun onBindViewHolder(
              viewHolder: PrimaryViewHolder,
              position: Int,
              onClickListener: View.OnClickListener
      ) {
        // Rows without an item or a listing are left as the adapter built them.
        val item = viewHolder.item ?: return
        val listing = item.listing ?: return
        // The casts assume the adapter created the holder class that matches the vertical; a
        // mismatch throws ClassCastException. Communities rows can carry community, floor-plan or
        // home listings, each with its own holder. Other verticals get no listing binding here.
        when (vertical) {

          Vertical.General -> bindGeneralViewHolder(
                  viewHolder as GeneralPrimaryViewHolder,
                  listing as GeneralListing,
                  position,
                  onClickListener
          )
          Vertical.Cars -> bindCarViewHolder(
                  viewHolder as CarsPrimaryViewHolder,
                  listing as CarListing,
                  position,
                  onClickListener
          )

          Vertical.Homes -> bindHomeViewHolder(
                  viewHolder as HomesPrimaryViewHolder,
                  listing as HomeListing,
                  position,
                  onClickListener
          )
          Vertical.Jobs -> bindJobsViewHolder(
                  viewHolder as JobsPrimaryViewHolder,
                  listing as JobListing,
                  position,
                  onClickListener
          )

          Vertical.Services -> bindServicesViewHolder(
                  viewHolder as ServicesPrimaryViewHolder,
                  listing as ServiceListing,
                  position,
                  onClickListener
          )
          Vertical.Communities -> if (listing is CommunityListing) {
              bindCommunitiesViewHolder(
                      viewHolder as CommunitiesPrimaryViewHolder,
                      listing,
                      position,
                      onClickListener
              )
          } else if (listing is FloorPlanListing) {
              bindFloorViewHolder(
                  viewHolder as FloorPlanPrimaryViewHolder,
                  listing,
                  position,
                  onClickListener
              )
          } else if (listing is HomeListing) {
              bindHomeViewHolder(
                  viewHolder as HomesPrimaryViewHolder,
                  listing,
                  position,
                  onClickListener
              )
          }
          Vertical.RentalHomes -> bindRentalHomeViewHolder(
              viewHolder as RentalHomesPrimaryViewHolder,
              listing as RentalHomeListing,
              position,
              onClickListener
          )

          else -> {
          }
        }
      }

      override fun onListingEmailClick(v: View, progress: View?, listing: Listing?, position: Int) {
        this@ListingsFragment.handleEmailClick(
                v,
                progress,
                listing,
                position
        )
      }

      // The listing and position are not used; a message tap always goes to handleMessageClick.
      override fun onListingMessageClick(listing: Listing?, position: Int) {
        handleMessageClick()
      }

      override fun onListingCallClick(v: View, progress: View?, listing: Listing?, position: Int) {
        this@ListingsFragment.handleCallClick(
                v,
                progress,
                listing,
                position
        )
      }

      override fun onListingTextClick(v: View, progress: View?, listing: Listing?, position: Int) {
        this@ListingsFragment.handleTextClick(
                v,
                progress,
                listing,
                position
        )
      }

      override fun onListingApplyClick(v: View, listing: Listing?) {
        this@ListingsFragment.handleApplyClick(
                v,
                listing
        )
      }

      override fun onListingWebsiteClick(listing: Listing?, position: Int) {
        this@ListingsFragment.handleWebsiteClick(
                listing,
                position
        )
      }

      override fun onListingFlagClick(listing: Listing?) {
        this@ListingsFragment.handleFlagClick(
                listing
        )
      }

      override fun onListingTourClick(listing: Listing?, position: Int) {
        this@ListingsFragment.handleTourClick(
                listing,
                position
        )
      }

      override fun onListingLoginToContactClick(listing: Listing?, position: Int) {
        this@ListingsFragment.handleLoginToContactClick(
                listing,
                position
        )
      }

    },
            srpType,
            this.listingItemFullHeight,
            asyncDifferConfig
    )

    recylerView!!.adapter = adapter
    recylerView!!.layoutManager = LinearLayoutManager(lifecycleActivity)
    // Tells the list that adapter changes do not change its own size.
    recylerView!!.setHasFixedSize(true)
    recylerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
      }

      // Only downward scrolls page. Example: 40 rows with the first visible at 30 and 6 visible
      // leave 40 - 36 = 4 rows below, which is within 5, so the next page is requested. Each
      // scroll event near the end repeats the call, and an ad loads only when the store reports
      // that a request started.
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val isScrollDown = dy > 0

        if (isScrollDown && enableScrollLoading) {
          val layoutManager = recylerView!!.layoutManager as LinearLayoutManager
          val visibleItemCount = layoutManager.childCount
          val totalItemCount = layoutManager.itemCount
          val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

          // request the next page when close to the end of the list
          if (totalItemCount - (firstVisibleItem + visibleItemCount) <= 5) {
            handleRequestNextResults()
          }

        }
      }
    })
  }

  protected open fun shouldLoadInlineAds(): Boolean {
    return false
  }

  protected open val srpType: SrpType
    get() = SrpType.SRP


  /**
   * Example with the base buildResultListItems: 20 listings plus the Loading row give 21 items and
   * a count of 20.
   */
  protected fun getListingsCount(): Int {
    // Subtracts the trailing loading row when it is present.
    return items.size - if (items.lastOrNull()?.type == ResultListItemType.Loading) LISTING_ADAPTER_EMPTY_COUNT else 0
  }

  /**
   * Returns every row position whose listing id equals the given one, ignoring case; a null
   * listing or rows without a listing give no match.
   */
  protected fun indexesOfListing(listing: Listing?): ArrayList<Int> {
    val ids = ArrayList<Int>()
    for (item in items) {
      item.listing ?: continue
      listing ?: continue
      if (item.listing!!.id.equals(listing.id, ignoreCase = true)) {
        ids.add(items.indexOf(item))
      }
    }
    return ids
  }

  protected fun handleRequestNextResults() {
    // Subclasses can hold paging. Otherwise one inline ad is queued for each page request the
    // store actually starts.
    if (shouldHoldListingsRequest()) return

    if (listingsQueryStore!!.requestNextResults()) {
      loadNextInlineAd()
    }
  }

  /**
   * Called by the store before a requery. It drops rows, ad slots and cached thumbnail picks,
   * allows favorites to be fetched again, and queues the ad for the new first page. The rebuild
   * then leaves at most a Loading row while the request runs.
   */
  override fun onClearResultsForRequery() {
    favoritesRequested = false
    items.clear()
    publisherAdViews.clear()
    listingThumbIndexes.clear()

    loadNextInlineAd()
    listingsDatasetChanged()
  }

  protected open fun initListingsItemsParams() {
    // Recreated on each results update so service rows read settings from the current store.
    listingsItemParams = ListingsItemsParams(listingsQueryStore)
  }

  /**
   * Store callback after results change. It enables paging, syncs the pull-to-refresh spinner with
   * the store's request state, refreshes the item params used by service rows and rebuilds. It
   * then updates the empty text, fetches favorites once per result set and triggers tutorials.
   */
  override fun onListingsUpdated() {
    val isLoading = listingsQueryStore!!.isRequestingResults

    if (adapter != null) {
      enableScrollLoading = true
    }
    swipeRefresh?.run { this.isRefreshing = isLoading }
    initListingsItemsParams()

    listingsDatasetChanged()
    updateNoResultsTextIfNeeded()
    if (!favoritesRequested) {
      favoritesHelper?.requestFavorites(this)
      favoritesRequested = true
    }

    triggerTutorialsDisplay()
  }

  override fun onListingLocationsUpdated() {

  }

  /**
   * Listings already in the store changed, so the rows are rebuilt from it.
   */
  override fun onExistingListingsChanged() {

    listingsDatasetChanged()
  }

  override fun onListingsEmptyResults() {

  }

  override fun onListingsAdded() {

  }

  /**
   * The empty message shows only when the store exists and is idle and there are no rows at all; a
   * lone Loading row keeps it hidden.
   */
  protected open fun updateNoResultsTextIfNeeded() {
    this.noResultsText?.run {
      this.visibility = if (listingsQueryStore == null || listingsQueryStore!!.isRequestingResults || items.isNotEmpty()) View.GONE else View.VISIBLE
    }

  }

  override fun onListingsQueryError(event: ResponseEvent) {
    ApiError.invalidResponseAndHandle(listingsQueryStore, lifecycleActivity, event)
  }

  override fun onFeaturedIdsError(event: ResponseEvent) {
  }

  /**
   * Finds the first store listing with the same id, ignoring case, swaps the new object in at that
   * index and rebuilds; an unknown id changes nothing. It works on the store's list, so the
   * rebuilt rows pick up the new object.
   */
  protected fun replaceListing(listing: Listing) {
    var foundListing: Listing? = null
    var index = 0
    for (existingListing in listingsQueryStore?.listings ?: arrayListOf()) {
      if (existingListing.id.equals(listing.id, ignoreCase = true)) {
        foundListing = existingListing
        break
      }
      index++
    }

    if (foundListing != null) {
      listingsQueryStore!!.listings[index] = listing
      listingsDatasetChanged()
    }
  }

  /**
   * The search icon logs its event and opens SearchActivity; its result is handled under
   * ACTIVITY_SEARCH, the same way as Refine.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.action_search -> {
        Analytics.logEventMagnifyingGlass(
          vertical,
          getAnalyticsTemplateName(),
          analyticsCategoryName,
          analyticsSubCategoryName
        )

        val searchIntent = Intent(lifecycleActivity, SearchActivity::class.java)
        searchIntent.putExtra("EXTRA_PRESENTED_FROM_RESULTS", true)
        searchIntent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
        searchIntent.putExtra(
          "EXTRA_CREATE_RESULTS_ACTIVITY",
          shouldCreateNewActivityForSearchResults()
        )

        startActivityForResult(searchIntent, ACTIVITY_SEARCH)
        return true
      }
      else -> return super.onOptionsItemSelected(item)
    }
  }

  /**
   * Sort rules after a filter change. If the user did not pick a sort and the store has none, the
   * vertical's default is used. If the user picked SORTBY, a new seed comes from generateSortSeed.
   * Other manual sorts stay as set.
   */
  protected open fun handleRefineOptionsUpdated() {
    if (!sortManuallyChanged && TextUtils.isEmpty(listingsQueryStore?.sortKey)) {
      initSortKey(null)
    }

    if (sortManuallyChanged && "SORTBY" == listingsQueryStore?.sortKey) {
      initSortSeed()
    }
  }

  /**
   * Subclasses can replace the full requery with their own update.
   */
  protected open fun updateListingsAfterRefine() {
    listingsQueryStore?.clearResultsAndRequery()
  }

  /**
   * Only RESULT_OK results for the codes below are handled here. Anything else, including a
   * cancelled login, goes to the superclass, and the parked after-login values stay in their
   * fields.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    var handled = false

    if (resultCode == Activity.RESULT_OK) {
      when (requestCode) {
        ACTIVITY_REFINE, ACTIVITY_SEARCH -> {
          analyticsLogEnable = false

          // Refine and Search hand the filters back through AppData rather than the intent; only
          // the sort key comes in the intent.
          refineOptions = AppData.getResultRefineOptionsAndClear()

          CommerceAnalytics.setAnalyticsSource("srp")

          listingsQueryStore?.setRefineOptions(refineOptions)

          val sortKey =
            data?.getStringExtra("EXTRA_SORT_KEY")
          val oldSortKey = listingsQueryStore?.sortKey
          // Example: an old key a and a returned key A count as unchanged. A missing extra also
          // leaves sortManuallyChanged false and the store's key as it was.
          sortManuallyChanged = if (sortKey != null && !sortKey.equals(oldSortKey, ignoreCase = true)) {
            listingsQueryStore?.sortKey = sortKey
            true
          } else {
            false
          }

          // Sort rules run before the requery so the request uses the final key and seed.
          handleRefineOptionsUpdated()
          updateListingsAfterRefine()
          handled = true
        }
        ACTIVITY_LOGIN_SAVE_SEARCH -> {
          toggleSaveYourSearch()

          handled = true
        }
        // Each login result replays the action parked before the login prompt, with the same
        // listing, position and event code.
        ACTIVITY_LOGIN_EMAIL_SELLER -> {
          handleEmailAction(
            afterLoginListing,
            afterLoginClickedListingPosition,
            afterLoginAnalyticsEvent
          )
          handled = true
        }
        ACTIVITY_LOGIN_FAVORITING_AD -> {
          handleFavoriteAction(listingToFavoriteAfterLogin, favoriteAdViewToFavoriteAfterLogin)
          handled = true
        }
        ACTIVITY_LOGIN_CALL_SELLER -> {
          handleCallAction(
            afterLoginListing,
            afterLoginClickedListingPosition,
            afterLoginAnalyticsEvent
          )
          handled = true
        }
        ACTIVITY_LOGIN_TEXT_SELLER -> {
          handleTextAction(afterLoginListing, afterLoginClickedListingPosition, afterLoginAnalyticsEvent)
          handled = true
        }
        ACTIVITY_LOGIN_FLAG_AD -> {
          handleFlagAction(afterLoginListing)
          handled = true
        }
        ACTIVITY_LOGIN_REMOVE_FAVORITE_AD -> {
          handleRemoveFavoriteAction(listingToFavoriteAfterLogin, favoriteAdViewToFavoriteAfterLogin)
          handled = true
        }
        // Only the first selected frequency is applied; an empty or missing result changes
        // nothing.
        ACTIVITY_ALERT_FREQUENCY -> {
          val selectedValues = data?.getSerializableExtra("EXTRA_RESULT") as ArrayList<SelectValue>?
          if (selectedValues != null && selectedValues.size > 0) {
            setupAlertsView?.setAlertsFrequencyValue(selectedValues[0].key)
          }
          handled = true
        }
        ACTIVITY_LOGIN_LISTING_DETAIL -> {
          handleListingClick(afterLoginListing, afterLoginClickedListingPosition)
          handled = true
        }
        else -> {
        }
      }
    }

    if (!handled) {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  /**
   * Passes the current filters through AppData.editingRefineOptions and the sort key as an extra;
   * the result comes back under ACTIVITY_REFINE.
   */
  private fun openRefine() {
    Analytics.logEventRefine(vertical, analyticsCategoryName, analyticsSubCategoryName)

    val refineIntent = Intent(lifecycleActivity, RefineActivity::class.java)
    refineIntent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
    refineIntent.putExtra("EXTRA_SORT_KEY", listingsQueryStore!!.sortKey)
    AppData.editingRefineOptions = refineOptions

    startActivityForResult(refineIntent, ACTIVITY_REFINE)
  }

  /**
   * Queues tutorials in this order: save or alert (saved-search verticals only, alert when in-app
   * alerts are on), refine, favorite (where supported), contact, then flag. Anchors are held
   * weakly, and the listing anchors are the views captured from row 0, null until that row binds.
   */
  override fun onDisplayTutorials() {
    super.onDisplayTutorials()

    val tutorials = ArrayList<Tutorial>()

    if (ListingTypeMeta.isSavedSearchesSupported(vertical)) {
      if (ListingTypeMeta.isSavedSearchInAppAlertsEnabled(vertical)) {
        tutorials.add(
          Tutorial.Builder()
            .id(Tutorial.Id.SRP_ALERT)
            .position(Tutorial.Position.BOTTOM)
            .anchor(WeakReference(saveSearchButton))
            .build()
        )
      } else {
        tutorials.add(
          Tutorial.Builder()
            .id(Tutorial.Id.SRP_SAVE)
            .position(Tutorial.Position.BOTTOM)
            .anchor(WeakReference(saveSearchButton))
            .build()
        )
      }
    }

    tutorials.add(
      Tutorial.Builder()
        .id(Tutorial.Id.SRP_REFINE)
        .position(Tutorial.Position.BOTTOM)
        .anchor(WeakReference(refineButton))
        .build()
    )

    if (ListingTypeMeta.isFavoriteListingSupported(vertical)) {
      tutorials.add(
        Tutorial.Builder()
          .id(Tutorial.Id.SRP_FAVORITE)
          .position(Tutorial.Position.BOTTOM)
          .anchor(WeakReference(tutorialAnchorFavListing))
          .build()
      )
    }

    tutorials.add(
      Tutorial.Builder()
        .id(Tutorial.Id.SRP_LISTING_CONTACT)
        .position(Tutorial.Position.RIGHT)
        .anchor(WeakReference(tutorialAnchorSwipeListing))
        .arrowOrientation(Tutorial.ArrowOrientation.RIGHT)
        .build()
    )

    if (ListingTypeMeta.isFlagListingSupported(vertical)) {
      tutorials.add(
        Tutorial.Builder()
          .id(Tutorial.Id.SRP_LISTING_FLAG)
          .position(Tutorial.Position.LEFT)
          .anchor(WeakReference(tutorialAnchorSwipeListing))
          .arrowOrientation(Tutorial.ArrowOrientation.LEFT)
          .build()
      )
    }

    displayTutorials(tutorials)
  }

  /**
   * Called when row 0 binds. If tutorials are on screen, it moves the favorite, contact and flag
   * tutorials to the new row views.
   */
  private fun updateTutorialListingAnchors(favAnchor: View?, swipeAnchor: View?) {
    tutorialAnchorFavListing = favAnchor
    tutorialAnchorSwipeListing = swipeAnchor

    if (TutorialManager.isDisplaying) {
      TutorialManager.updateTutorialAnchor(Tutorial.Id.SRP_FAVORITE, tutorialAnchorFavListing)
      TutorialManager.updateTutorialAnchor(Tutorial.Id.SRP_LISTING_CONTACT, tutorialAnchorSwipeListing)
      TutorialManager.updateTutorialAnchor(Tutorial.Id.SRP_LISTING_FLAG, tutorialAnchorSwipeListing)
    }
  }

  /**
   * Save search needs a signed-in user; after a successful login, ACTIVITY_LOGIN_SAVE_SEARCH opens
   * the overlay.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.button_map -> {
        Log.d("lol", "display map!")
      }
      R.id.button_refine -> openRefine()
      R.id.button_save_search -> {
        if (!AppData.getCurrentUser().isLoggedIn) {
          val intent = Intent(lifecycleActivity, LoginActivity::class.java)
          startActivityForResult(intent, ACTIVITY_LOGIN_SAVE_SEARCH)
        } else {
          toggleSaveYourSearch()
        }
      }
    }
  }

  // SAVE YOUR SEARCH

  private fun toggleSaveYourSearch() {
    // Opens the overlay when hidden and closes it when visible. It animates opacity over 230 ms
    // and the content height between 0 and 300 dp over 280 ms. On close, the fields are cleared
    // and the overlay set to GONE only once the fade ends.
    if (ListingTypeMeta.isSavedSearchInAppAlertsEnabled(vertical)) {
      runJingleBellAnimation()
    }

    val overlay = saveSearchOverlay
    if (overlay != null) {
      val save: Boolean

      if (overlay.visibility == View.VISIBLE) {
        overlay.alpha = 1f
        overlay.animate().alpha(0f).setDuration(230L).setListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            setupAlertsView?.clear()
            saveSearchNameView?.clear()
            overlay.visibility = View.GONE
          }
        })

        save = false
      } else {
        Analytics.triggerGaEvent(
          "saved search|open|srp",
          AnalyticsFormat.getVerticalName(vertical),
          AnalyticsFormat.memberIdString
        )

        overlay.alpha = 0f
        overlay.visibility = View.VISIBLE
        overlay.animate().alpha(1f).setDuration(230L).setListener(null)

        // Alerts start switched on for verticals that check them by default.
        if (ListingTypeMeta.isSetAnAlertCheckedByDefault(vertical)) {
          setupAlertsView?.toggle(true)
        }

        save = true
      }

      // Example: at a density of 2, 300 dp is 600 px, so opening animates the wrapper height from
      // 0 to 600 and closing from 600 to 0.
      val maxHeight = DeviceHelper.dp2px(lifecycleActivity, 300f).toInt()
      val heightAnimator = ValueAnimator.ofInt(
              if (save) 0 else maxHeight,
              if (save) maxHeight else 0
      )
      val contentView = overlay.findViewById<View>(R.id.setup_save_search_content_wrapper)

      // Each frame writes the height back through layoutParams, which requests a new layout of the
      // wrapper.
      heightAnimator.addUpdateListener { arg ->
        val aniValue = arg.animatedValue as Int
        val layoutParams = contentView.layoutParams
        layoutParams.height = aniValue
        contentView.layoutParams = layoutParams
      }
      heightAnimator.duration = 280L
      heightAnimator.start()
    }
  }

  /**
   * Rotates the save button through 0, 15, 0, -12 and 0 degrees over 250 ms, easing out; skipped
   * when the layout has no save button.
   */
  private fun runJingleBellAnimation() {
    if (saveSearchButton == null) return

    val jingleAnimator = ObjectAnimator.ofFloat(saveSearchButton, "rotation",
            0f, 15f, 0f, -12f, 0f)
    jingleAnimator.interpolator = DecelerateInterpolator()
    jingleAnimator.duration = 250L
    jingleAnimator.start()
  }

  /**
   * Wires the save-search button and its overlay when the layout has them. The button shows a bell
   * when in-app alerts are on. The overlay is made clickable so taps on it are consumed rather
   * than reaching the list below.
   */
  private fun onCreateViewForSaveSearchOverlay(rootView: View) {
    saveSearchButton = rootView.findViewById(R.id.button_save_search)
    saveSearchButton?.run {
      this.setOnClickListener(this@ListingsFragment)
      if (ListingTypeMeta.isSavedSearchInAppAlertsEnabled(vertical)) {
        icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_bell)
      }
    }
    val overlay: View? = rootView.findViewById(R.id.setup_save_search_overlay)
    saveSearchOverlay = overlay
    if (overlay != null) {
      overlay.isClickable = true

      saveSearchNameView = rootView.findViewById(R.id.setup_save_search_title)
      saveSearchDisplayOnHomeToggle = rootView.findViewById(R.id.display_on_home_enable)
      // Display on home starts checked.
      saveSearchDisplayOnHomeToggle?.run { this.checked = true }

      val alertsView: SetupAlertsView? = rootView.findViewById(R.id.setup_save_search_alerts_view)
      setupAlertsView = alertsView
      if (alertsView != null) {
        // With alerts enabled, the alerts view follows the view lifecycle, and its frequency
        // button opens a picker whose result returns as ACTIVITY_ALERT_FREQUENCY. Otherwise the
        // alerts view is hidden.
        if (ListingTypeMeta.isSavedSearchAlertsEnabled(vertical)) {
          viewLifecycleOwner.lifecycle.addObserver(alertsView)
          alertsView.listener = object : OnSetupAlertsInteractionListener {
            override fun onSetupAlertsFrequencyClicked(frequencyButton: ExpandOptionButton) {
              val selectableActivityIntent =
                      Intent(lifecycleActivity, FieldValueSelectActivity::class.java)
              selectableActivityIntent.putExtra(
                      "EXTRA_LIST_ITEMS",
                      RemoteSavedSearch.getFrequencySelectValues(lifecycleActivity) as Serializable?
              )
              selectableActivityIntent.putExtra(
                      "EXTRA_INITIAL_VALUES", frequencyButton.getSelectedValues() as Serializable?
              )
              selectableActivityIntent.putExtra(
                      "EXTRA_ACTIVITY_TITLE",
                      this@ListingsFragment.resources.getString(R.string.alert_frequency)
              )
              this@ListingsFragment.startActivityForResult(selectableActivityIntent, ACTIVITY_ALERT_FREQUENCY)
            }
          }
          alertsView.vertical = vertical
        } else {
          alertsView.visibility = View.GONE
        }
        // Cancel and save are wired inside the alerts-view check, so a layout without that view
        // leaves them without handlers.
        val cancelButton = rootView.findViewById<View>(R.id.setup_save_search_button_cancel)
        val saveButton = rootView.findViewById<View>(R.id.setup_save_search_button_save)

        cancelButton.setOnClickListener { closeSaveYourSearch() }
        saveButton.setOnClickListener { handleSaveYourSearchClicked() }
      }
    }

  }

  /**
   * Closes only: the visibility check stops toggleSaveYourSearch from opening a hidden overlay.
   */
  private fun closeSaveYourSearch() {
    if (setupAlertsView != null &&
            saveSearchOverlay != null &&
            saveSearchOverlay?.visibility == View.VISIBLE) {
      toggleSaveYourSearch()
    }
  }

  /**
   * Validates the name and criteria, then saves remotely when the vertical has saved-search alerts
   * and locally in Realm otherwise. The overlay closes at the end; the validation and
   * duplicate-name paths return early with a dialog and leave it open.
   */
  private fun handleSaveYourSearchClicked() {
    val name = saveSearchNameView?.text?.toString()
    if (name == null || name.isEmpty()) {
      AlertDialog.Builder(requireActivity())
              .setMessage(getString(R.string.name_is_required))
              .setPositiveButton(
                      getString(R.string.ok),
                      null
              )
              .show()
      return
    }
    // Works on a deep copy so removing the sort key does not alter the live filters. Criteria
    // count as missing when the copy has no values and no search location, so a search holding
    // only a sort is rejected.
    val refineOptionsCopy =
        if (refineOptions == null) null else RefineOptions.deepCopy(refineOptions!!)!!
    refineOptionsCopy?.remove("sort")

    if (refineOptionsCopy == null ||
            refineOptionsCopy.isEmpty && refineOptionsCopy.searchLocation == null
    ) {
      DialogHelper.showAlert(
              lifecycleActivity,
              resources.getString(R.string.please_select_search_criteria)
      )
      return
    }

    addCreatedSavedSearchToHome = saveSearchDisplayOnHomeToggle != null && saveSearchDisplayOnHomeToggle!!.checked

    // Remote path: the search is marked synced and a progress bar shows. The request for the
    // vertical carries the alert settings, which are null when no channel is on. The reply arrives
    // on the event bus in onCreateSavedSearch, which stores the id and adds the search to home.
    if (ListingTypeMeta.isSavedSearchAlertsEnabled(vertical)) {
      val search = SavedSearch.build(
              name,
              refineOptionsCopy, vertical,
              ListingTypeMeta.defaultSortKey(vertical)
      )
      search.isSynced = true
      createdSavedSearch = search
      showProgressBar(true)

      when (vertical) {
        Vertical.Cars -> {
          val createSavedSearchCarsWithAlerts =
              CarRequestEvents.CreateSavedSearchWithAlerts()
          createSavedSearchCarsWithAlerts.savedSearch =
              RemoteSavedSearch.fromCarSavedSearch(search)
          createSavedSearchCarsWithAlerts.alertSettings = alertSettingsForCreateSavedSearchRequest
          postApiRequest(createSavedSearchCarsWithAlerts)
        }
        Vertical.Jobs -> {
          val createSavedSearchJobsWithAlerts =
              JobRequestEvents.CreateSavedSearchWithAlerts()
          createSavedSearchJobsWithAlerts.savedSearch =
              RemoteSavedSearch.fromJobsSavedSearch(search)
          createSavedSearchJobsWithAlerts.alertSettings = alertSettingsForCreateSavedSearchRequest
          postApiRequest(createSavedSearchJobsWithAlerts)
        }
        Vertical.General -> {
          val createSavedSearchGeneralWithAlerts =
              GeneralRequestEvents.CreateSavedSearchWithAlerts()
          createSavedSearchGeneralWithAlerts.savedSearch =
              RemoteSavedSearch.fromGeneralSavedSearch(search)
          createSavedSearchGeneralWithAlerts.alertSettings = alertSettingsForCreateSavedSearchRequest
          postApiRequest(createSavedSearchGeneralWithAlerts)
        }
        else -> {
        }
      }
    } else {
      // Local path: the search is built inside a Realm transaction that is cancelled when the name
      // is already used, so nothing is written for a duplicate.
      val realm = DataStore.getRealm()
      realm.beginTransaction()
      val search =
          SavedSearch.build(
                  name,
                  refineOptionsCopy, vertical,
                  ListingTypeMeta.defaultSortKey(vertical)
          )
      createdSavedSearch = search

      val allowableSearchName = SavedSearch.isAllowableSearchName(realm, search)
      if (!allowableSearchName) {
        realm.cancelTransaction()
        DialogHelper.showAlert(
                lifecycleActivity,
                resources.getString(R.string.you_already_have_a_search)
        )
        return
      }
      realm.copyToRealm(search)
      realm.commitTransaction()

      // After the commit, a backup is requested and the success dialog shown; the search is added
      // to home when the switch was on.
      AppBackupAgent.requestBackup(lifecycleActivity)
      showSavedSearchSuccess(false, null, name, null)
      if (addCreatedSavedSearchToHome) {
        addSavedSearchToCustomizedHome()
      }
    }

    closeSaveYourSearch()
  }

  /**
   * Logs a swipe reveal on the row at listPosition and ignores rows that are not listings. Contact
   * swipes on job listings log an apply category instead of the contact-seller event: clientapply
   * when the listing has an application URL, kslapply otherwise. Other listings send the
   * contact-seller event with code 13.
   */
  private fun handleLogAnalyticsForSwipe(type: ResultListItemType, listPosition: Int) {
    if (type == ResultListItemType.Contact) {
      val item = items[listPosition]
      if (!item.type!!.isAnyListingType()) return

      val listing = item.listing
      var triggerContactEvent = true
      val category: String
      if (vertical == Vertical.Jobs && listing is JobListing) {
        category = if (listing.applicationUrl != null && listing.applicationUrl.isNotEmpty()) "clientapply|swipe" else "kslapply|swipe"
        triggerContactEvent = false
      } else {
        category = "contact seller|swipe"
      }

      if (triggerContactEvent) {
        Analytics.triggerContactSellerEvent(13, listing, getContactSellerPurchaseListing(listing), vertical, false, listPosition)
      } else {
        logAnalyticsForListingEvent(listing, category)
      }
    } else if (type == ResultListItemType.Flag) {
      val item = items[listPosition]
      if (!item.type!!.isAnyListingType()) return

      logAnalyticsForListingEvent(item.listing, "report abuse|swipe")
    }
  }

  /**
   * Minimum height applied to each row's info wrapper; subclasses can vary it by position through
   * getListingMinHeightBase.
   */
  private fun getListingMinHeight(position: Int): Int {
    return getListingMinHeightBase(position)
  }

  protected open fun getListingMinHeightBase(position: Int): Int {
    return resources.getDimension(R.dimen.list_item_height).toInt()
  }

  /**
   * Full row height passed to the adapter, taller for Communities rows.
   */
  protected open val listingItemFullHeight: Int
    get() {
      return when (vertical) {
        Vertical.Communities -> resources.getDimension(R.dimen.list_item_height_communities).toInt()
        else -> resources.getDimension(R.dimen.list_item_height).toInt()
      }
    }

  protected fun showProgressBar(show: Boolean) {
    progressBar?.visibility = if (show) View.VISIBLE else View.GONE

  }

  override fun onRefresh() {
    // Pull-to-refresh clears and requeries. While the spinner shows, no Loading row is added.
    listingsQueryStore?.clearResultsAndRequery()
  }

  /**
   * When favoriting needs login, the view and listing are parked and replayed from
   * ACTIVITY_LOGIN_FAVORITING_AD; otherwise the add is sent now.
   */
  override fun onListingFavoriteAddClicked(favoriteAdView: FavoriteAdView, listing: Listing) {
    if (ListingHelper.doesFavoriteActionNeedLogin()) {
      favoriteAdViewToFavoriteAfterLogin = favoriteAdView
      listingToFavoriteAfterLogin = listing
      showLoginPrompt(ACTIVITY_LOGIN_FAVORITING_AD)
    } else {
      handleFavoriteAction(listing, favoriteAdView)
    }
  }

  /**
   * Marks the row's favorite view as loading and sends the add; the reply is handled in
   * onAddFavoriteResponse. A null listing does nothing.
   */
  private fun handleFavoriteAction(listing: Listing?, favoriteAdView: FavoriteAdView?) {
    listing?.run {
      triggerFavoriteAddClickAnalytics(this)
      favoriteAdView?.run { this.isLoading = true }
      favoritesHelper!!.requestListingAddFavorite(this@ListingsFragment, this)
      AppIndexer.favoriteListing(this, lifecycleActivity)
    }

  }

  /**
   * Subclasses can send their own analytics for the add.
   */
  protected open fun triggerFavoriteAddClickAnalytics(listing: Listing) {
    Analytics.triggerListingGaEvent(
      "favorited|srp",
      listing,
      3,
      2
    )
  }

  /**
   * Mirrors the add flow, parking under ACTIVITY_LOGIN_REMOVE_FAVORITE_AD.
   */
  override fun onListingFavoriteRemoveClicked(favoriteAdView: FavoriteAdView, listing: Listing) {
    if (ListingHelper.doesFavoriteActionNeedLogin()) {
      favoriteAdViewToFavoriteAfterLogin = favoriteAdView
      listingToFavoriteAfterLogin = listing
      showLoginPrompt(ACTIVITY_LOGIN_REMOVE_FAVORITE_AD)
    } else {
      handleRemoveFavoriteAction(listing, favoriteAdView)
    }
  }

  /**
   * Same as handleFavoriteAction for removal, without click analytics or app indexing.
   */
  private fun handleRemoveFavoriteAction(listing: Listing?, favoriteAdView: FavoriteAdView?) {
    listing?.run {
      favoriteAdView?.run { this.isLoading = true }
      favoritesHelper?.requestListingRemoveFavorite(this@ListingsFragment, this)
    }
  }

  /**
   * First row whose listing id equals listingId ignoring case, or null.
   */
  protected fun getItemByListingId(listingId: String?): ResultListItem? {
    for (item in items) {
      if (item.listing != null && item.listing!!.id.equals(listingId, ignoreCase = true)) {
        return item
      }
    }
    return null
  }

  /**
   * Fills the given list, cleared first, with one row per valid store listing, typed by
   * resultListItemTypeForListing. A Loading row follows when shouldDisplayLoadingResultListItem
   * allows. Invalid listings are skipped, so row positions can differ from store indexes.
   */
  protected open fun buildResultListItems(items: ArrayList<ResultListItem>) {
    var item: ResultListItem?
    items.clear()

    for (listing in listingsQueryStore?.listings ?: arrayListOf()) {
      if (listing.isValid) {
        item = ResultListItem()
        item.type = ResultListItemType.resultListItemTypeForListing(listing)
        item.listing = listing
        items.add(item)
      }
    }

    if (shouldDisplayLoadingResultListItem()) {
      // Add loading row
      item = ResultListItem()
      item.type = ResultListItemType.Loading
      items.add(item)
    }
  }

  /**
   * A Loading row shows while more results exist or a request is running. It is not shown while
   * the pull-to-refresh spinner is showing or when the layout has no swipe refresh view.
   */
  protected fun shouldDisplayLoadingResultListItem(): Boolean {
    if (listingsQueryStore?.hasAdditionalResults() != true && listingsQueryStore?.isRequestingResults != true) {
      return false
    }
    return swipeRefresh != null && !swipeRefresh!!.isRefreshing
  }

  /**
   * Empties the store and rebuilds, leaving at most a Loading row, and forgets the thumbnail
   * picks.
   */
  protected fun listingsDatasetClearedForReload() {
    listingsQueryStore?.clearResults()

    listingsDatasetChanged()
    listingThumbIndexes.clear()
  }

  /**
   * Rebuilds the rows from the store and submits a fresh list. items keeps its own copy, so later
   * changes to items do not touch the list the adapter was given. Example: going from a lone
   * Loading row (size 1, equal to LISTING_ADAPTER_EMPTY_COUNT) to 20 listings scrolls to position
   * 0 once the diff is applied.
   */
  protected fun listingsDatasetChanged() {
    val newItems = ArrayList<ResultListItem>()
    buildResultListItems(newItems)
    if (this.items.size <= LISTING_ADAPTER_EMPTY_COUNT) {
      this.scrollToTopAfterSubmit = true
    }

    items.clear()
    items.addAll(newItems)

    adapter?.submitList(newItems) {
      if (this.scrollToTopAfterSubmit) {
        this.scrollToTopAfterSubmit = false
        // Posted so the scroll runs after the main-thread work that applies the new list.
        recylerView?.post {
          recylerView?.scrollToPosition(0)
        }
      }
    }
  }

  /**
   * Bus handler for the favorites fetched by onListingsUpdated; an error response is handled by
   * ApiError and stops here. A full rebuild follows the row updates.
   */
  @Subscribe
  open fun onFavoritesResponse(e: FavoriteListingsSearchResponseEvent<*>?) {
    if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, e)) return

    favoritesHelper?.onFavoritesResponse(e)
    // Rows bound before the favorites came hold the same listing objects, which the diff sees as
    // unchanged: each row that becomes a favorite is rebound with a payload, as after an add.
    for (i in items.indices) {
      val listing = items[i].listing ?: continue
      if (!listing.favorite && favoritesHelper?.isListingFavoritedAndMerge(listing) == true) {
        adapter?.notifyItemChanged(i, FavoriteListingResultListItemChange(true))
      }
    }

    listingsDatasetChanged()
  }

  /**
   * Lets the helper record the result, clears the parked after-login favorite, and rebinds each
   * row of that listing with a favorited payload.
   */
  @Subscribe
  open fun onAddFavoriteResponse(e: KslResponseEvents.AddFavorite) {
    favoritesHelper?.onAddFavoriteResponse(this, e)

    favoriteAdViewToFavoriteAfterLogin = null
    listingToFavoriteAfterLogin = null

    for (i in indexesOfListing(e.listing)) {
      adapter?.notifyItemChanged(i, FavoriteListingResultListItemChange(true))
    }
  }

  /**
   * Same as the add response, with a not-favorited payload.
   */
  @Subscribe
  open fun onRemoveFavoriteResponse(e: KslResponseEvents.RemoveFavorite) {
    favoritesHelper?.onRemoveFavoriteResponse(this, e)

    favoriteAdViewToFavoriteAfterLogin = null
    listingToFavoriteAfterLogin = null

    for (i in indexesOfListing(e.listing)) {
      adapter?.notifyItemChanged(i, FavoriteListingResultListItemChange(false))
    }
  }

  /**
   * Opens the email flow with srp as the source; a null listing does nothing.
   */
  protected fun openEmailSellerActivity(listing: Listing?, listPosition: Int) {
    if (listing != null) {
      ListingHelper.handleEmailAction(
        requireActivity(),
        vertical,
        listing,
        getContactSellerPurchaseListing(listing),
        "srp",
        false, listPosition
      )
    }
  }

  /**
   * Email tap, with event code 4 from the row's email button and 9 from any other view. The button
   * is swapped for its progress view while contactSellerHelper checks asynchronously whether login
   * is needed, and every outcome (success, cancel, error) restores it. If login is needed, the
   * listing and position are parked and ACTIVITY_LOGIN_EMAIL_SELLER is prompted.
   */
  protected fun handleEmailClick(v: View, progress: View?, listing: Listing?, position: Int) {
    if (listing == null) return

    if (listing.emailingAvailable() == false) return

    afterLoginAnalyticsEvent = if (v.id == R.id.button_srp_email) 4 else 9

    if (progress != null) {
      progress.visibility = View.VISIBLE
      v.visibility = View.INVISIBLE
    }

    contactSellerHelper!!.doesContactActionNeedLogin(listing, ListingHelper.ContactType.Email, object : ContactSellerHelper.OnDoesContactActionNeedLogin {
      override fun onSuccess(event: UserResponseEvents.CheckAccessToken?, isLoginNeeded: Boolean) {
        if (isLoginNeeded) {
          afterLoginListing = listing
          afterLoginClickedListingPosition = position
          showLoginPrompt(ACTIVITY_LOGIN_EMAIL_SELLER)
        } else {
          handleEmailAction(listing, position, afterLoginAnalyticsEvent)
        }

        progress?.run {
          progress.visibility = View.GONE
          v.visibility = View.VISIBLE
        }
      }

      override fun onCancelled() {
        progress?.run {
          progress.visibility = View.GONE
          v.visibility = View.VISIBLE
        }
      }

      override fun onError(error: UserResponseEvents.CheckAccessToken) {
        progress?.run {
          progress.visibility = View.GONE
          v.visibility = View.VISIBLE
        }
      }
    })
  }

  /**
   * Logs the contact event with the given code, then opens the email flow. It is also the replay
   * target after login.
   */
  private fun handleEmailAction(listing: Listing?, position: Int, analyticsEvent: Int) {
    Analytics.triggerContactSellerEvent(
      analyticsEvent,
      listing, getContactSellerPurchaseListing(listing), vertical, false, position
    )

    openEmailSellerActivity(listing, position)
  }

  /**
   * Event code is 14 or 1 depending on usingBandwidthPhone, replaced by 11 or 10 when the tap came
   * from call_button. Example: a bandwidth-phone listing tapped on call_button logs 11. The login
   * check and progress handling follow the email flow.
   */
  protected fun handleCallClick(v: View, progress: View?, listing: Listing?, position: Int) {
    if (listing == null) return

    if (listing.callingAvailable() == false) return

    afterLoginAnalyticsEvent = if (listing.usingBandwidthPhone()) 14 else 1
    if (v.id == R.id.call_button) {
      afterLoginAnalyticsEvent = if (listing.usingBandwidthPhone()) 11 else 10
    }

    if (progress != null) {
      progress.visibility = View.VISIBLE
      v.visibility = View.INVISIBLE
    }

    contactSellerHelper!!.doesContactActionNeedLogin(listing, ListingHelper.ContactType.Call, object : ContactSellerHelper.OnDoesContactActionNeedLogin {
      override fun onSuccess(event: UserResponseEvents.CheckAccessToken?, isLoginNeeded: Boolean) {
        if (isLoginNeeded) {
          afterLoginListing = listing
          afterLoginClickedListingPosition = position
          showLoginPrompt(ACTIVITY_LOGIN_CALL_SELLER)
        } else {
          handleCallAction(listing, position, afterLoginAnalyticsEvent)
        }
        if (progress != null) {
          progress.visibility = View.GONE
          v.visibility = View.VISIBLE
        }
      }

      override fun onCancelled() {
        if (progress != null) {
          progress.visibility = View.GONE
          v.visibility = View.VISIBLE
        }
      }

      override fun onError(error: UserResponseEvents.CheckAccessToken) {
        if (progress != null) {
          progress.visibility = View.GONE
          v.visibility = View.VISIBLE
        }
      }

    })
  }

  /**
   * Logs the contact event, then starts the call with srp as the source; also the replay target
   * after login.
   */
  private fun handleCallAction(listing: Listing?, position: Int, analyticsEvent: Int) {
    Analytics.triggerContactSellerEvent(
      analyticsEvent,
      listing, getContactSellerPurchaseListing(listing), vertical, false, position
    )

    ListingHelper.handleCallAction(
      requireActivity(), listing, getContactSellerPurchaseListing(listing), vertical,
      "srp", false, position
    )
  }

  /**
   * Event code is 8 from the row's text button and 12 from other views; otherwise the same flow as
   * email and call.
   */
  protected fun handleTextClick(v: View, progress: View?, listing: Listing?, position: Int) {
    if (listing == null) return

    if (listing.textingAvailable() == false) return

    afterLoginAnalyticsEvent =
      if (v.id == R.id.button_srp_text) 8 else 12

    if (progress != null) {
      progress.visibility = View.VISIBLE
      v.visibility = View.INVISIBLE
    }

    contactSellerHelper!!.doesContactActionNeedLogin(listing, ListingHelper.ContactType.Text, object : ContactSellerHelper.OnDoesContactActionNeedLogin {
      override fun onSuccess(event: UserResponseEvents.CheckAccessToken?, isLoginNeeded: Boolean) {
        if (isLoginNeeded) {
          afterLoginListing = listing
          afterLoginClickedListingPosition = position
          showLoginPrompt(ACTIVITY_LOGIN_TEXT_SELLER)
        } else {
          handleTextAction(listing, position, afterLoginAnalyticsEvent)
        }
        if (progress != null) {
          progress.visibility = View.GONE
          v.visibility = View.VISIBLE
        }
      }

      override fun onCancelled() {
        if (progress != null) {
          progress.visibility = View.GONE
          v.visibility = View.VISIBLE
        }
      }

      override fun onError(error: UserResponseEvents.CheckAccessToken) {
        if (progress != null) {
          progress.visibility = View.GONE
          v.visibility = View.VISIBLE
        }
      }
    })
  }

  /**
   * Logs the contact event, then starts the text action; also the replay target after login.
   */
  private fun handleTextAction(listing: Listing?, position: Int, analyticsEvent: Int) {

    Analytics.triggerContactSellerEvent(
      analyticsEvent,
      listing,
      getContactSellerPurchaseListing(listing),
      vertical,
      false,
      position
    )
    ListingHelper.handleTextAction(
      requireActivity(), listing, getContactSellerPurchaseListing(listing), vertical,
      false, position
    )
  }

  /**
   * Job apply tap. The category reflects the button used and whether the job has an application
   * URL. Example: the apply-now button with a URL logs clientapply|click, and another view without
   * a URL logs kslapply|swipe|click. The listing must be a JobListing.
   */
  protected fun handleApplyClick(v: View, listing: Listing?) {
    val jobListing = listing as JobListing?
    var analyticsEvent = if (v.id == R.id.button_srp_apply_now) "kslapply|click" else "kslapply|swipe|click"

    if (jobListing!!.applicationUrl != null && jobListing.applicationUrl.isNotEmpty()) {
      analyticsEvent = if (v.id == R.id.button_srp_apply_now) "clientapply|click" else "clientapply|swipe|click"
    }

    logAnalyticsForListingEvent(listing, analyticsEvent)

    ListingHelper.handleApplyAction(requireActivity(), jobListing, analyticsCategoryName)
  }

  /**
   * Sends a listing event with the vertical's default action, the member/poster/listing id string
   * and the price as a number.
   */
  private fun logAnalyticsForListingEvent(listing: Listing?, category: String) {
    Analytics.triggerListingGaEvent(
      category,
      AnalyticsFormat.getDefaultActionForVertical(vertical, listing),
      AnalyticsFormat.getMemberPosterListingIdString(listing),
      AnalyticsFormat.formatListingPriceAsLong(listing)
    )
  }

  /**
   * Signed-in users go straight to the listing. Others log in first, and
   * ACTIVITY_LOGIN_LISTING_DETAIL then opens the parked listing.
   */
  protected open fun handleLoginToContactClick(listing: Listing?, position: Int) {
    if (AppData.getCurrentUser().isLoggedIn) {
      handleListingClick(listing, position)
    } else {
      this.afterLoginListing = listing
      this.afterLoginClickedListingPosition = position
      startLoginActivityForResult(ACTIVITY_LOGIN_LISTING_DETAIL)
    }
  }

  protected open fun handleMessageClick() {
    ListingHelper.handleAppUpdateAction(requireActivity())
  }

  /**
   * Only service listings open their website; other types do nothing.
   */
  protected fun handleWebsiteClick(listing: Listing?, position: Int) {
    if (listing is ServiceListing) {
      val serviceListing = listing

      ListingHelper.handleWebAction(
        requireActivity(),
        serviceListing,
        serviceListing.url,
        "detail",
        position
      )
    }
  }

  /**
   * Home listings pass their community id, or an empty string when there is none; floor plans pass
   * their own communityId. Other types do nothing.
   */
  protected open fun handleTourClick(listing: Listing?, position: Int) {
    if (listing is HomeListing) {
      val homeListing = listing
      val communityId =
              if (homeListing.community == null) "" else homeListing.community.id

      ListingHelper.handleVirtualTourAction(
        requireActivity(),
        homeListing.id,
        homeListing.tourUrl,
        communityId,
        homeListing.memberId
      )
    } else if (listing is FloorPlanListing) {
      val floorPlanListing = listing

      ListingHelper.handleVirtualTourAction(
          requireActivity(),
          floorPlanListing.id,
          floorPlanListing.tourUrl,
          floorPlanListing.communityId,
          floorPlanListing.memberId
      )
    }
  }

  /**
   * Parks the listing and prompts login when flagging needs it; ACTIVITY_LOGIN_FLAG_AD replays the
   * flag.
   */
  protected fun handleFlagClick(listing: Listing?) {
    if (ListingHelper.doesFlagActionNeedLogin(listing)) {
      afterLoginListing = listing
      showLoginPrompt(ACTIVITY_LOGIN_FLAG_AD)
    } else {
      handleFlagAction(listing)
    }
  }

  /**
   * The listing reaches FlagActivity through AppData.viewingListing rather than the intent; only
   * the vertical ordinal is an extra.
   */
  private fun handleFlagAction(listing: Listing?) {
    logAnalyticsForListingEvent(listing, "report abuse|swipe|click")

    val flagIntent = Intent(lifecycleActivity, FlagActivity::class.java)
    flagIntent.putExtra("EXTRA_LISTING_VERTICAL", vertical.ordinal)
    AppData.viewingListing = listing
    startActivity(flagIntent)
  }

  protected open fun handleListingClick(listing: Listing?, position: Int) {
    // Passes the store, filters and position to the listing opener, then logs the click for
    // commerce analytics.
    ActivityHelper.openListingActivity(lifecycleActivity, listingsQueryStore, listing, refineOptions, position)

    CommerceAnalytics.logClickEvent(listing, position)
  }

  /**
   * Appends the created search to the user preferences and posts the updated preferences. It then
   * clears createdSavedSearch, so a second call does nothing.
   */
  private fun addSavedSearchToCustomizedHome() {
    if (createdSavedSearch != null) {
      UserPreferences.add(createdSavedSearch!!)
      val preferences = UserPreferences.current()
      if (preferences != null) {
        postApiRequest(UserPreferencesRequestEvents.UpdatePreferences(preferences))
      }
      createdSavedSearch = null
    }
  }

  /**
   * Logs the create event, then shows a dialog whose View button opens the saved searches for this
   * vertical. Nothing shows when the fragment has no activity.
   */
  private fun showSavedSearchSuccess(
    isRemote: Boolean, id: String?, searchName: String?,
    alertSettings: KslResponseEvents.UpdateAlertSettings?
  ) {
    triggerSavedSearchCreateGaEvent(isRemote, id, searchName, alertSettings)

    lifecycleActivity?.run {
      AlertDialog.Builder(this)
        .setMessage("Your search has been saved.")
        .setPositiveButton("Ok") { dialog, button -> }
        .setNeutralButton("View") { dialog, button ->
          val openSavedSearchesIntent =
            Intent(lifecycleActivity, SavedSearchesActivity::class.java)
          openSavedSearchesIntent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
          this@ListingsFragment.startActivity(openSavedSearchesIntent)
        }
        .show()
    }
  }

  /**
   * Same as showSavedSearchSuccess, with a message saying the search saved but its alert settings
   * did not.
   */
  private fun showSavedSearchSuccessWithAlertError(
    isRemote: Boolean,
    id: String?,
    searchName: String?,
    alertSettings: KslResponseEvents.UpdateAlertSettings?
  ) {
    triggerSavedSearchCreateGaEvent(isRemote, id, searchName, alertSettings)

    lifecycleActivity?.run {
      AlertDialog.Builder(this)
        .setMessage(getString(R.string.saved_search_success_with_alert_error))
        .setPositiveButton(
          getString(R.string.ok),
          null
        )
        .setNeutralButton(
          getString(R.string.view)
        ) { dialog, button ->
          val openSavedSearchesIntent = Intent(
              lifecycleActivity, SavedSearchesActivity::class.java
          )
          openSavedSearchesIntent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
          this@ListingsFragment.startActivity(openSavedSearchesIntent)
        }
        .show()
    }
  }

  /**
   * Detail is the vertical name for local saves and a remote action string for server saves. When
   * alerts apply and settings came back, it is an alert action string, counted as enabled when
   * email or push is on. The label joins the member id and the search name.
   */
  private fun triggerSavedSearchCreateGaEvent(
    isRemote: Boolean, id: String?, searchName: String?,
    alertSettings: KslResponseEvents.UpdateAlertSettings?
  ) {
    var detail = AnalyticsFormat.getVerticalName(vertical)
    if (isRemote && ListingTypeMeta.isSavedSearchAlertsEnabled(vertical) && alertSettings != null) {
      val enabled = alertSettings.emailActive || alertSettings.pushActive
      detail = AnalyticsFormat.getSavedSearchAction(
          mVertical,
          id,
          enabled,
          alertSettings.pushFrequency,
          alertSettings.emailFrequency,
          true
      )
    } else if (isRemote) {
      detail = AnalyticsFormat.getRemoteSavedSearchAction(vertical, id)
    }

    Analytics.triggerGaEvent(
      "saved search|create|srp",
      detail,
      AnalyticsFormat.pipesConcatForFormat(
        AnalyticsFormat.memberIdString,
        searchName
      )
    )
  }

  /**
   * Bus handlers for each vertical; Cars, General and Jobs all funnel into onCreateSavedSearch.
   */
  @Subscribe
  open fun onCarsCreateSavedSearch(e: CarResponseEvents.CreateSavedSearchWithAlerts) {
    onCreateSavedSearch(e)
  }

  @Subscribe
  open fun onGeneralCreateSavedSearch(e: GeneralResponseEvents.CreateSavedSearchWithAlerts) {
    onCreateSavedSearch(e)
  }

  @Subscribe
  open fun onJobsCreateSavedSearch(e: JobResponseEvents.CreateSavedSearchWithAlerts) {
    onCreateSavedSearch(e)
  }

  /**
   * Builds the alert settings request from the alerts view for Cars, General and Jobs. It returns
   * null for other verticals, when the alerts view is missing, or when neither email nor in-app
   * frequency is set, so the save request then carries no alert settings.
   */
  private val alertSettingsForCreateSavedSearchRequest: KslRequestEvents.UpdateAlertSettings?
    get() {
      var request: KslRequestEvents.UpdateAlertSettings? = null

      when (mVertical) {
        Vertical.Cars -> request = CarRequestEvents.UpdateAlertSettings()
        Vertical.General -> request = GeneralRequestEvents.UpdateAlertSettings()
        Vertical.Jobs -> request = JobRequestEvents.UpdateAlertSettings()
        else -> {
        }
      }

      if (request != null && setupAlertsView != null) {
        val emailFrequency =
                setupAlertsView!!.emailFrequency
        request.emailActive = setupAlertsView!!.isEmailFrequencySet
        request.emailFrequency = emailFrequency
        val pushFrequency =
                setupAlertsView!!.inAppFrequency
        request.pushActive = setupAlertsView!!.isInAppFrequencySet
        request.pushFrequency = pushFrequency

        if (request.emailActive || request.pushActive) {
          return request
        }
      }

      return null
    }

  /**
   * Hides the progress bar first so it clears even on error; an error response stops after
   * ApiError handles it. On success, the dialog reports alert-setting errors separately, and the
   * local copy is stored with the server id.
   */
  private fun onCreateSavedSearch(e: KslResponseEvents.CreateSavedSearchWithAlerts) {
    showProgressBar(false)

    if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, e)) return

    if (e.alertSettings != null && e.alertSettings.hasError()) {
      showSavedSearchSuccessWithAlertError(
          true, e.id,
          e.name, e.alertSettings
      )
    } else {
      showSavedSearchSuccess(true, e.id, e.name, e.alertSettings)
    }

    // Marked synced with the server id and written with copyToRealmOrUpdate, which inserts or
    // overwrites the stored copy.
    if (createdSavedSearch != null) {
      createdSavedSearch!!.id = e.id
      createdSavedSearch!!.isSynced = true
      val realm = DataStore.getRealm()
      realm.beginTransaction()
      realm.copyToRealmOrUpdate(createdSavedSearch)
      realm.commitTransaction()
    }

    if (addCreatedSavedSearchToHome) {
      addSavedSearchToCustomizedHome()
    }
  }

  /**
   * MSRP is hidden along with its label when null, empty or exactly $0, so $0 shows nothing while
   * $25,000 shows the value and label. Shared fields are bound last by bindListingViewHolder.
   */
  protected open fun bindCarViewHolder(viewHolder: CarsPrimaryViewHolder, listing: CarListing, position: Int,
                                       onClickListener: View.OnClickListener?) {
    viewHolder.priceReducedWrapper?.run { this.visibility = if (listing.isPriceReduced) View.VISIBLE else View.GONE }

    viewHolder.title?.run { this.text = FormatHelper.getCarTitle(listing.year, listing.make, listing.model, listing.trim) }

    var msrp = listing.msrp

    if (msrp.isNullOrEmpty() || msrp == "$0") {
      msrp = ""
    }

    viewHolder.msrpTextView?.run { this.text = msrp }
    viewHolder.msrpLabel?.visibility = if (msrp.isNotEmpty()) View.VISIBLE else View.GONE

    viewHolder.milesTextView?.run { this.text = listing.miles }
    bindListingViewHolder(viewHolder, listing, position, onClickListener)
  }

  /**
   * Price range falls back to a contact-seller text when empty; the logo loads without replacing
   * an image already shown.
   */
  protected open fun bindCommunitiesViewHolder(viewHolder: CommunitiesPrimaryViewHolder, listing: CommunityListing,
                                               position: Int, onClickListener: View.OnClickListener?) {
    viewHolder.title?.run { this.text = FormatHelper.getListingText(listing.listingDetailTitle) }
    viewHolder.address.text = listing.fullAddress
    viewHolder.priceRange.text = if (TextUtils.isEmpty(listing.price)) getString(R.string.contact_seller_for_price) else listing.price
    ImageLoader.getInstance().loadImageNoReplace(lifecycleActivity, listing.logoUrl, viewHolder.imageLogo)

    bindListingViewHolder(viewHolder, listing, position, onClickListener)

  }

  /**
   * The tour button shows only when the listing has a tour URL, and its click listener is set only
   * when the tour wrapper exists.
   */
  protected fun bindHomeViewHolder(viewHolder: HomesPrimaryViewHolder, listing: HomeListing, position: Int,
                                   onClickListener: View.OnClickListener?) {
      viewHolder.title?.run { this.text = FormatHelper.getListingText(listing.listingDetailTitle) }

      viewHolder.buttonTourWrapper?.run {
          this.visibility = if (listing.tourUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
          viewHolder.buttonSrpTour?.run { this.setOnClickListener(onClickListener) }
      }

    bindListingViewHolder(viewHolder, listing, position, onClickListener)
  }

    /**
     * The floor-plan binders run after bindListingViewHolder, so their call, text, email, web,
     * apply and tour visibility replaces what the shared binder set.
     */
    protected fun bindFloorViewHolder(
        holder: FloorPlanPrimaryViewHolder,
        listing: FloorPlanListing,
        position: Int,
        onClickListener: View.OnClickListener?
    ) {

        holder.image?.run { FloorPlanPrimaryViewHolder.bindImage(listing, this) }
        holder.title?.run { FloorPlanPrimaryViewHolder.bindTitle(listing, this) }

        FloorPlanPrimaryViewHolder.bindPrice(listing, holder.priceRange)
        FloorPlanPrimaryViewHolder.bindBedBath(listing, holder.bedBath)
        FloorPlanPrimaryViewHolder.bindSqft(listing, holder.sqft)

        bindListingViewHolder(holder, listing, position, onClickListener)

        FloorPlanPrimaryViewHolder.bindCall(listing, holder.buttonCallWrapper)
        FloorPlanPrimaryViewHolder.bindText(listing, holder.buttonTextWrapper)
        FloorPlanPrimaryViewHolder.bindEmail(listing, holder.buttonEmailWrapper)
        FloorPlanPrimaryViewHolder.bindWeb(listing, holder.buttonWebWrapper)
        FloorPlanPrimaryViewHolder.bindApplyNow(listing, holder.buttonApplyWrapper)
        FloorPlanPrimaryViewHolder.bindTour(listing, holder.buttonTourWrapper)

        holder.buttonSrpTour.setOnClickListener(onClickListener)
    }


  protected open fun bindRentalHomeViewHolder(
    viewHolder: RentalHomesPrimaryViewHolder,
    listing: RentalHomeListing,
    position: Int,
    onClickListener: View.OnClickListener?
  ) {
    // Rental rows add the bed/bath text and full address before the shared binding.
    viewHolder.title?.run { this.text = FormatHelper.getListingText(listing.listingDetailTitle) }
    viewHolder.bedsBaths?.run {
      this.text = ListingHelper.getRentalHomesBedroomText(listing)
    }
    viewHolder.address?.run {
      this.text = listing.fullAddress
    }
    bindListingViewHolder(viewHolder, listing, position, onClickListener)
  }

  protected open fun bindJobsViewHolder(viewHolder: JobsPrimaryViewHolder, listing: JobListing, position: Int,
                                        onClickListener: View.OnClickListener?) {
      // Job rows show the job title and company name.
      viewHolder.title?.run { this.text = FormatHelper.getListingText(listing.jobTitle) }
      viewHolder.companyName?.run { this.text = listing.companyName }

    bindListingViewHolder(viewHolder, listing, position, onClickListener)

  }

  /**
   * Services rows hide favorites and price, and bindListingViewHolder switches their image to
   * fit-center. Distance shows only when the item params allow it and the address is not hidden,
   * for example Distance from: 3.5 miles.
   */
  protected fun bindServicesViewHolder(viewHolder: ServicesPrimaryViewHolder, listing: ServiceListing,
                                       position: Int, onClickListener: View.OnClickListener?) {
      viewHolder.title?.run { this.text = FormatHelper.getListingText(listing.listingDetailTitle) }
      val detailText: TextView? = viewHolder.detailField
      detailText?.run { this.text = listing.listingDetailSubtitle }

      viewHolder.favoriteView?.run { this.visibility = View.GONE }
      viewHolder.favoriteKeyline?.run { this.visibility = View.GONE }

      bindListingViewHolder(viewHolder, listing, position, onClickListener)

      //star rating
      viewHolder.starRatings?.run { this.srpStyle = true }

      val distanceField: TextView? = viewHolder.distanceField

      val shouldShowDistance = listingsItemParams?.servicesShouldShowDistance() ?: false
      val shouldServiceZip = listingsItemParams?.servicesShouldServiceZip() ?: false

      if (shouldShowDistance && !listing.isHideAddress) {
          distanceField?.run { this.visibility = View.VISIBLE }
          distanceField?.run { this.text = "Distance from: " + listing.distance + " miles" }
      } else {
          distanceField?.run { this.visibility = View.GONE }
      }

      viewHolder.starRatings?.run { this.setRating(listing.rating, listing.numRatings) }

      // Default text
      detailText?.run { this.visibility = View.VISIBLE }
      detailText?.run { this.text = "" }

      // For a hidden address with service-zip display on, the detail line names the city, or the
      // zip when the city is empty. A hidden address without that setting hides the detail line.
      if (listing.isHideAddress && shouldServiceZip) {
          val city = listingsItemParams?.servicesDisplayCity()
          if (TextUtils.isEmpty(city)) {
              detailText?.run { this.text = "Service zip code: " + listingsItemParams?.servicesDisplayZipCode() }
          } else {
              detailText?.run { this.text = "We service $city" }
          }
      } else if (listing.isHideAddress && detailText != null) {
          detailText.visibility = View.GONE
      }

      viewHolder.priceWrapper?.run { this.visibility = View.GONE }

    }

  protected fun bindGeneralViewHolder(viewHolder: GeneralPrimaryViewHolder, listing: GeneralListing,
                                      position: Int, onClickListener: View.OnClickListener?) {
    viewHolder.title?.run { this.text = FormatHelper.getListingText(listing.title) }
    bindListingViewHolder(viewHolder, listing, position, onClickListener)
  }

  /**
   * Shared binding for every vertical: thumbnail, contact buttons, favorite state, featured
   * background, badges, minimum height and, for row 0, tutorial anchors. Every button gets the
   * adapter's click listener.
   */
  protected open fun bindListingViewHolder(viewHolder: PrimaryViewHolder, listing: Listing, position: Int,
                                           onClickListener: View.OnClickListener?) {
    viewHolder.image?.run {
      if (vertical === Vertical.Services) {
        this.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
      }

      var thumbUrl: String? = listing.thumbnailUrl

      // featured General listings past the featured slots show a random photo, kept per position
      if (vertical == Vertical.General &&
          position > ListingTypeMeta.numFeaturedAdsPerPage(vertical) &&
          listing.isFeatured &&
          listing.photos != null &&
          listing.photos!!.size > 1
      ) {
        // Example: a featured listing with 4 photos first gets a random index from 0 to 3, and
        // later binds of the same position reuse the cached index. The cache is keyed by position
        // rather than listing and is cleared on requery.
        val random = Random()
        var thumbnailIndex = random.nextInt(listing.photos!!.size)

        val thumbnailIndexCached = listingThumbIndexes[position]
        if (thumbnailIndexCached != null) {
          thumbnailIndex = thumbnailIndexCached
        }

        thumbUrl = ListingHelper.getThumbnailUrl(listing, thumbnailIndex)

        listingThumbIndexes[position] = thumbnailIndex
      }

      ImageLoader.getInstance().loadListingThumbImageCached(
          lifecycleActivity, thumbUrl, listing.placeholderImageId,
          viewHolder.image
      )
    }

    var callingAvailable = listing.callingAvailable()
    var textingAvailable = listing.textingAvailable()
    var emailingAvailable = listing.emailingAvailable()
    var showLoginToContact: Boolean = false
    var showMessageWrapper: Boolean = false

    // Contact rules under the showLoginToContact remote flag. A signed-out user on a listing that
    // needs login sees only the login-to-contact button. Otherwise, for message-center listings,
    // the message button appears only when call, text and email are all unavailable. With the flag
    // off, the three availability checks apply as they are.
    if (RemoteConfigManager.getBoolean("showLoginToContact")) {
      if (!AppData.getCurrentUser().isLoggedIn && ListingHelper.isLoginRequiredForContact(listing)) {
        callingAvailable = false
        textingAvailable = false
        emailingAvailable = false
        showLoginToContact = true
      } else if (ListingHelper.isMessageCenterContactOption(listing, vertical)) {
        if (!callingAvailable && !textingAvailable && !emailingAvailable) {
          showMessageWrapper = true
        }
      }
    }

    viewHolder.price?.run { this.text = listing.price }

    viewHolder.locationTimeText?.run { this.text = ListingHelper.getSrpDetailTimeText(listing) }

    viewHolder.buttonCallWrapper?.run { setVisible(callingAvailable) }

    viewHolder.buttonTextWrapper?.run { setVisible(textingAvailable) }

    viewHolder.buttonEmailWrapper?.run { setVisible(emailingAvailable) }

    viewHolder.buttonLoginToContactWrapper?.run { setVisible(showLoginToContact) }

    viewHolder.buttonMessageWrapper?.run { setVisible(showMessageWrapper) }

    viewHolder.buttonWebWrapper?.run { this.visibility = if (listing.websiteAvailable()) View.VISIBLE else View.GONE }

    viewHolder.buttonApplyWrapper?.run { this.visibility = if (listing is JobListing) View.VISIBLE else View.GONE }


    viewHolder.buttonSrpLoginToContact?.run { this.setOnClickListener(onClickListener) }
    viewHolder.buttonSrpCall?.run { this.setOnClickListener(onClickListener) }
    viewHolder.buttonSrpText?.run { this.setOnClickListener(onClickListener) }
    viewHolder.buttonSrpEmail?.run { this.setOnClickListener(onClickListener) }
    viewHolder.buttonSrpMessage?.run { this.setOnClickListener(onClickListener) }
    viewHolder.buttonSrpWeb?.run { this.setOnClickListener(onClickListener) }
    viewHolder.buttonSrpApply?.run { this.setOnClickListener(onClickListener) }

    viewHolder.favoriteContact?.run { this.visibility = View.VISIBLE }
    viewHolder.favoriteContactPlaceholder?.run { this.visibility = View.INVISIBLE }

    viewHolder.manageContainer?.run { this.visibility = View.GONE }

    // Loading is reset on every bind, and the favorited state is asked of the helper.
    // favoritesHelper must be set by this point.
    viewHolder.favoriteView?.run { this.isLoading = false }
    viewHolder.favoriteView?.run { this.isFavorited = favoritesHelper!!.isListingFavoritedAndMerge(listing) }
    viewHolder.favoriteView?.run { this.init(listing, this@ListingsFragment) }
    viewHolder.favoriteView?.run { this.updateFavoriteCount(listing.numFavorites) }

    // Non-services rows get the highlight background for featured listings only when
    // AppData.showFeaturedListings is on; all others are white.
    if (vertical !== Vertical.Services) {
      viewHolder.listingWrapper?.run { this.setBackgroundColor(ContextCompat.getColor(
          requireActivity(),
          if (AppData.showFeaturedListings && listing.isFeatured) R.color.background_featured_listings_debug else R.color.white
      ))}
    }

    // badges
    bindBadgesView(viewHolder.badgesContainer, listing)

    // min height to item view
    updateListingViewHeightLayout(viewHolder, position)

    // update tutorial anchors
    if (position == 0) {
      // Only row 0 feeds the tutorial anchors, so they follow whatever listing currently binds at
      // the top.
      updateTutorialListingAnchors(
          viewHolder.favoriteView,
          viewHolder.itemView
      )
    }
  }

  protected fun updateListingViewHeightLayout(viewHolder: PrimaryViewHolder, position: Int) {
    // The minimum height goes on the info wrapper, not the whole row view.
    val itemHeight = getListingMinHeight(position)
    viewHolder.listingInfoWrapper?.run { this.minimumHeight = itemHeight }
  }

  /**
   * Rebuilds badges from scratch on each bind because row views are recycled. Up to three badges
   * appear, in this order: for rent (when the job type name equals that text), sold, then the
   * rental ribbon text. The container stays hidden when none apply.
   */
  protected open fun bindBadgesView(badgesContainer: LinearLayout?, listing: Listing) {
    if (badgesContainer == null) return
    badgesContainer.removeAllViews()
    badgesContainer.visibility = View.GONE

    val badgeLayoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )
    badgeLayoutParams.setMargins(
        0, 0, 0, this.resources.getDimension(R.dimen.view_listing_badge_bottom_margin).toInt()
    )

    if (listing.adJobTypeName != null && listing.adJobTypeName == getString(R.string.ad_type_for_rent)) {
      val badgeView: ListingBadgeView =
          ListingBadgeView(requireContext())
      badgeView.setText(getString(R.string.ad_type_for_rent))
      badgeView.setType(ListingBadgeView.Type.Primary)
      badgesContainer.addView(badgeView, badgeLayoutParams)
      badgesContainer.visibility = View.VISIBLE
    }

    if (listing.isSold) {
      val badgeView: ListingBadgeView =
          ListingBadgeView(requireContext())
      badgeView.setText(getString(R.string.sold).uppercase())
      badgeView.setType(ListingBadgeView.Type.Sold)
      badgesContainer.addView(badgeView, badgeLayoutParams)
      badgesContainer.visibility = View.VISIBLE
    }

    if (listing is RentalHomeListing) {
      val rentalHomeListing =
          listing
      if (!TextUtils.isEmpty(rentalHomeListing.ribbonText)) {
        val badgeView: ListingBadgeView =
            ListingBadgeView(requireContext())
        badgeView.setText(rentalHomeListing.ribbonText)
        badgeView.setType(ListingBadgeView.Type.Secondary)
        badgesContainer.addView(badgeView, badgeLayoutParams)
        badgesContainer.visibility = View.VISIBLE
      }
    }
  }

  /**
   * Creates one inline ad per call when enabled. Its index is the number of ad slots so far, so
   * the first page gets 0 and the next 1, until a requery clears the slots. The view is also kept
   * for destruction in onDestroy, and the large banner is offered before the banner.
   */
  private fun loadNextInlineAd() {
    if (shouldLoadInlineAds()) {
      val position = publisherAdViews.size
      val adView = PublisherAdView(lifecycleActivity)
      val adViewAdapter = PublisherAdViewPreloadAdapter(adView)

      publisherAdsViewsToDestroy.add(adView)
      publisherAdViews.add(adViewAdapter)

      adView.setAdSizes(AdSize.LARGE_BANNER, AdSize.BANNER)
      val inlineAdUnitId =
          AdHelper.getAdUnitId(vertical, refineOptions, null)
      adView.adUnitId = inlineAdUnitId

      val adRequest = AdHelper.getAdRequest(
          lifecycleActivity, vertical, refineOptions, adView.adSize.height,
          AdHelper.AdPosition.ResultsInline, null, position,
          ListingsContentUrlBuilder.build(vertical, refineOptions), inlineAdUnitId
      )

      adView.loadAd(adRequest)
    }
  }

  /**
   * Returns false so the editor's default action handling runs.
   */
  override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
    return false
  }

  /**
   * Request codes must stay distinct because onActivityResult dispatches on them;
   * LISTING_ADAPTER_EMPTY_COUNT is the size of a list holding only the Loading row.
   */
  companion object {
    protected const val LISTING_ADAPTER_EMPTY_COUNT = 1
    protected const val ACTIVITY_REFINE = 2
    private const val ACTIVITY_ALERT_FREQUENCY = 12
    protected const val ACTIVITY_LOGIN_SAVE_SEARCH = 5
    protected const val ACTIVITY_LOGIN_EMAIL_SELLER = 3
    private const val ACTIVITY_LOGIN_CALL_SELLER = 9
    private const val ACTIVITY_LOGIN_TEXT_SELLER = 8
    private const val ACTIVITY_LOGIN_LISTING_DETAIL = 13
    private const val ACTIVITY_LOGIN_FLAG_AD = 10
    protected const val ACTIVITY_LOGIN_FAVORITING_AD = 4
    private const val ACTIVITY_LOGIN_REMOVE_FAVORITE_AD = 11

    protected const val ACTIVITY_SEARCH = 6
  }
}
