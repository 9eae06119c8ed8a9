/*
 * Handles home-listing requests that arrive as events on ApiBus. Each @Subscribe method takes a
 * request event, calls a Retrofit service (plain REST, or GraphQL through listingsForSearch), and
 * either posts a matching response event with ApiBus.postResponse or reports the failure through
 * handleRetrofitError. A single instance is created and registered by initInstance, and every
 * handler uses the context stored there. Some handlers write to Realm before posting completion:
 * categories, base options, filtered states and posted listings. The favorites search chains two
 * calls: it fetches favorite ids, then runs a paged listings search for those ids.
 */
package com.dranovan.classifieds.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.dranovan.classifieds.api.event.HomeDataLoadEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.HomeResponseEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.model.AddFavoriteHomeListingParams;
import com.dranovan.classifieds.api.model.HomeGraphQlParams;
import com.dranovan.classifieds.api.model.HomeListingDetailParams;
import com.dranovan.classifieds.api.model.RemoveFavoriteHomeListingParams;
import com.dranovan.classifieds.api.model.SearchHomeListingsParams;
import com.dranovan.classifieds.api.model.SearchHomeLocationListingsParams;
import com.dranovan.classifieds.api.service.HomeService;
import com.dranovan.classifieds.api.service.RentalHomeService;
import com.dranovan.classifieds.helper.BaseOptionHelper;
import com.dranovan.classifieds.helper.DeviceHelper;
import com.dranovan.classifieds.helper.JsonFromFileHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.HomeListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.ListingLocation;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.JsonResponse;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Bus subscriber for the Homes vertical. It stores no request state of its own and only uses the
 * inherited mContext, which is set once in the constructor. Every handler follows the same
 * pattern: a RetrofitError thrown while the call is being made and a failure delivered to the
 * callback both go to handleRetrofitError with a fresh response event of the matching type.
 */
public class HomeApi extends KslApi {

    /**
     * Stays null until initInstance runs, after which it holds the only instance this class
     * creates.
     */
    private static HomeApi sInstance = null;

    /**
     * Private, so initInstance is the only way to get an instance. The context kept here is used
     * later for asset loading, the Realm helpers and the test-card setting.
     */
    private HomeApi(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates and registers the instance, so a context passed on any later
     * call is ignored. If this is never called, nothing is subscribed, and request events posted
     * on the bus for these handlers get no response.
     */
    public static void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HomeApi(context);
            ApiBus.register(sInstance);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetCategories(HomeRequestEvents.Categories request) {
        // The try catches a RetrofitError thrown while the call is being set up. Errors that
        // arrive later come through callFailure, and both paths post the same Categories load
        // event.
        try {
            getHomeService().getCategories(new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    List<Category> categories = Category.buildFromJson(response.getJsonElement(), Vertical.Homes);
                    // Existing Homes categories are marked inactive before the fresh list is
                    // upserted. The upsert is therefore the last write for every category in the
                    // response.
                    Category.markInactiveFor(Vertical.Homes);
                    Category.upsertToRealm(categories);
                    // The load event is posted only after the Realm writes finish, so a listener
                    // can read the stored categories straight away.
                    ApiBus.postResponse(request, new HomeDataLoadEvents.Categories());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeDataLoadEvents.Categories(), error);
                }
            });
        }
        catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeDataLoadEvents.Categories(), ex);
        }
    }

    @Subscribe
    public void onGetBaseOptions(final HomeRequestEvents.BaseOptions request) {
        // The bundled options are parsed from the assets file before the network call and captured
        // by the callback. They are written only if the server call succeeds; on failure nothing
        // is stored.
        final List<BaseOption> localOptions = BaseOption.buildOptionsFromJson(JsonFromFileHelper.loadJsonFromAssetsFile(mContext, "json/home_base_options.json"), Vertical.Homes);

        try {
            getHomeService().getBaseOptions(new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    List<BaseOption> newOptions = BaseOption.buildOptionsFromJson(response.getJsonElement(), Vertical.Homes);
                    // The order matters. Existing options are marked inactive, the bundled options
                    // are written, padMinMaxYears runs over that data, and the server options are
                    // upserted last. Where a server option and a bundled option share an id, the
                    // server values are the ones left in Realm.
                    BaseOption.markInactiveFor(mContext, Vertical.Homes);
                    BaseOption.upsertToRealm(mContext, localOptions);
                    BaseOptionHelper.padMinMaxYears(Vertical.Homes);
                    BaseOption.upsertToRealm(mContext, newOptions);
                    ApiBus.postResponse(request, new HomeDataLoadEvents.BaseOptions());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeDataLoadEvents.BaseOptions(), error);
                }
            });
        }
        catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeDataLoadEvents.BaseOptions(), ex);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetFilteredStates(HomeRequestEvents.FilteredStates request) {
        try {
            getHomeService().getFilteredStates(new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {

                    // The same response JSON is parsed three times, once for each of Homes,
                    // Communities and RentalHomes. In each pass, only options whose type is
                    // "state" (ignoring case) are kept.
                    List<BaseOption> states = BaseOption.buildOptionsFromJson(response.getJsonElement(), Vertical.Homes);
                    List<BaseOption> filteredStates = new ArrayList<>();
                    for (BaseOption filteredState : states) {
                        if (filteredState.getType().equalsIgnoreCase("state")) {
                            // The id is rebuilt as listingType_filteredState_key: listing type L
                            // with key K becomes "L_filteredState_K". Because the id differs from
                            // the original state option's id, the upsert adds filtered rows
                            // instead of overwriting the stored "state" options with the same key.
                            filteredState.setId(String.format("%s_%s_%s", filteredState.getListingType(), "filteredState", filteredState.getKey()));
                            filteredState.setType("filteredState");
                            filteredStates.add(filteredState);
                        }
                    }
                    // Each batch is written before the list is cleared and reused for the next
                    // vertical, so clearing it does not lose any rows.
                    BaseOption.upsertToRealm(mContext, filteredStates);

                    //for filtered states of communities
                    states = BaseOption.buildOptionsFromJson(response.getJsonElement(), Vertical.Communities);
                    filteredStates.clear();
                    for (BaseOption filteredState : states) {
                        if (filteredState.getType().equalsIgnoreCase("state")) {
                            filteredState.setId(String.format("%s_%s_%s", filteredState.getListingType(), "filteredState", filteredState.getKey()));
                            filteredState.setType("filteredState");
                            filteredStates.add(filteredState);
                        }
                    }
                    BaseOption.upsertToRealm(mContext, filteredStates);

                    //for filtered states of rentals
                    states = BaseOption.buildOptionsFromJson(response.getJsonElement(), Vertical.RentalHomes);
                    filteredStates.clear();
                    for (BaseOption filteredState : states) {
                        if (filteredState.getType().equalsIgnoreCase("state")) {
                            filteredState.setId(String.format("%s_%s_%s", filteredState.getListingType(), "filteredState", filteredState.getKey()));
                            filteredState.setType("filteredState");
                            filteredStates.add(filteredState);
                        }
                    }
                    BaseOption.upsertToRealm(mContext, filteredStates);

                    // A single FilteredStates event is posted only after all three verticals are
                    // written. A failure at any earlier point posts nothing here.
                    ApiBus.postResponse(request, new HomeDataLoadEvents.FilteredStates());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeDataLoadEvents.FilteredStates(), error);
                }
            });
        }
        catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeDataLoadEvents.FilteredStates(), ex);
        }
    }

    @Subscribe
    public void onPostListing(final HomeRequestEvents.PostListing request) {
        try {
            // The request body is built synchronously, before the endpoint is chosen. Any
            // exception other than RetrofitError raised during conversion is not caught by this
            // handler.
            String json = HomeListing.convertToJsonForPost(request.listing, request.photos).toString();

            // An edit needs an id, a phase other than DRAFT, and no draft listing id. For example,
            // a new listing with a null id is posted, a POSTED listing with an id is edited, and a
            // DRAFT listing is posted even if it already has an id.
            boolean isEdit = (request.listing.getId() != null && request.listing.getPhase() != Listing.Phase.DRAFT && !request.listing.hasDraftListingId());
            ApiCallback callback = new ApiCallback() {
                @Override
                public void callSuccess(final JsonResponse jsonResponse, final Response retrofitResponse) {
                    // skip post processing for error responses
                    if (jsonResponse.hasErrorStatus()) {
                        return;
                    }

                    // oldId is set only for a DRAFT that carries a draft listing id. It lets the
                    // local draft row be removed once the server assigns the posted listing's id.
                    String oldId = (request.listing.getPhase() == Listing.Phase.DRAFT && request.listing.hasDraftListingId() ? request.listing.getId() : null);
                    // With an empty default, a response without an "id" leaves the listing's
                    // current id unchanged at the check below.
                    String newId = JsonHelper.getStringFromElement(jsonResponse.getJsonElement(), "id", "");
                    Realm realm = DataStore.Companion.getRealm();
                    // All local changes happen in one Realm transaction: new id, POSTED phase,
                    // posted date, copy or update, and removal of the old draft row. Either all of
                    // them are committed together or none are. The listing object is changed in
                    // place, and that same object is later placed in the response event.
                    realm.beginTransaction();
                    if (!newId.isEmpty()) {
                        request.listing.setId(newId);
                    }
                    request.listing.setPhase(Listing.Phase.POSTED);
                    request.listing.setPostedDate(new Date());
                    realm.copyToRealmOrUpdate(request.listing);
                    if (oldId != null) {
                        // delete old listing
                        RealmResults<HomeListing> foundOldListings = realm.where(HomeListing.class).equalTo("id", oldId).findAll();
                        if (foundOldListings != null) {
                            foundOldListings.deleteAllFromRealm();
                        }
                    }
                    realm.commitTransaction();

                    // Photos are processed only after the listing row is committed. The
                    // PostListing event waits for that step, and its last argument is true when
                    // not all photos were processed.
                    updateListingPhotos(request.listing, request.photos, new Callback<Boolean>() {
                        @Override
                        public void success(Boolean hasProcessedAllPhotos, Response response) {
                            ApiBus.postResponse(request, new HomeResponseEvents.PostListing(jsonResponse, request.listing, !hasProcessedAllPhotos));
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            handleRetrofitError(request, new HomeResponseEvents.PostListing(null, null, false), retrofitError);
                        }
                    });

                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeResponseEvents.PostListing(null, null, false), error);
                }
            };

            // Both the edit and post endpoints receive the same JSON together with the current
            // user's member id and persistent value.
            if (isEdit) {
                getHomeService().editListing(json, AppData.INSTANCE.getCurrentUser().getMemberId(), AppData.INSTANCE.getCurrentUser().getPersistent(), callback);
            } else {
                getHomeService().postListing(json, AppData.INSTANCE.getCurrentUser().getMemberId(), AppData.INSTANCE.getCurrentUser().getPersistent(), callback);
            }

        } catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeResponseEvents.PostListing(null, null, false), ex);
            }

    }

    @Subscribe
    public void onPurchaseFeaturedDates(final HomeRequestEvents.PurchaseFeaturedDates request) {

        try {
            // request.listing is cast to HomeListing, so it must be one. The endpoint constants
            // come from RentalHomeApi, and the app's test-card setting picks the test charge
            // endpoint instead of the normal one.
            JsonObject json = HomeListing.convertToJsonForPurchaseFeaturedDates((HomeListing) request.listing, request.dates);
            String rentEndpoint = AppData.INSTANCE.isUseTestCardsForFeaturedListings(mContext) ?
                    RentalHomeApi.RENT_TEST_CHARGE_ENDPOINT : RentalHomeApi.RENT_ENDPOINT;
            getRentalHomeService(rentEndpoint).purchaseFeaturedDates(json, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    ApiBus.postResponse(request, new KslResponseEvents.PurchaseFeaturedDates());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    // On failure, the handler tries to read the error body as JSON and pull out
                    // its "message". A non-empty message is reported instead of the generic error.
                    Response response = error.getResponse();
                    if (response != null && response.getBody() != null) {
                        try {
                            TypedInput body = response.getBody();
                            InputStream in = body.in();
                            String responseString = IOUtils.toString(in);
                            final JsonParser parser = new JsonParser();
                            JsonElement responseJson = parser.parse(responseString);
                            String message = JsonHelper.getStringFromElement(responseJson, "message", "");
                            if (!TextUtils.isEmpty(message)) {
                                handleRetrofitError(request, new KslResponseEvents.PurchaseFeaturedDates(), message);
                                return;
                            }
                        } catch (Exception ex) {
                        }
                    }
                    handleRetrofitError(request, new KslResponseEvents.PurchaseFeaturedDates(), error);
                }
            });

        } catch (RetrofitError ex) {
            handleRetrofitError(request, new KslResponseEvents.PurchaseFeaturedDates(), ex);
        }
    }

    @Subscribe
    public void onAddFavorite(final HomeRequestEvents.AddFavorite request) {
        // Both favorite handlers send a GraphQL mutation through performGraphQLCall. A successful
        // HTTP reply can still contain an "errors" array; when it does, only the first entry's
        // "message" is reported, with an empty string if that entry has none.
        performGraphQLCall(new AddFavoriteHomeListingParams(request), new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse response, Response retrofitResponse) {
                JsonArray errors = JsonHelper.getJsonArrayUnderElement(response.getJsonElement(), "errors");
                if (errors != null && errors.size() > 0) {
                    String message = JsonHelper.getStringFromElement(errors.get(0), "message", "");
                    // The listing is attached on the error path as well as the success path, so
                    // subscribers can tell which listing the AddFavorite result belongs to.
                    KslResponseEvents.AddFavorite responseEvent = new KslResponseEvents.AddFavorite();
                    responseEvent.listing = request.listing;
                    handleRetrofitError(request, responseEvent, message);
                } else {
                    KslResponseEvents.AddFavorite responseEvent = new KslResponseEvents.AddFavorite();
                    responseEvent.listing = request.listing;
                    ApiBus.postResponse(request, responseEvent);
                }
            }

            @Override
            public void callFailure(RetrofitError error) {
                KslResponseEvents.AddFavorite responseEvent = new KslResponseEvents.AddFavorite();
                responseEvent.listing = request.listing;
                handleRetrofitError(request, responseEvent, error);
            }
        });
    }

    @Subscribe
    public void onRemoveFavorite(final HomeRequestEvents.RemoveFavorite request) {
        performGraphQLCall(new RemoveFavoriteHomeListingParams(request), new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse response, Response retrofitResponse) {
                JsonArray errors = JsonHelper.getJsonArrayUnderElement(response.getJsonElement(), "errors");
                if (errors != null && errors.size() > 0) {
                    String message = JsonHelper.getStringFromElement(errors.get(0), "message", "");
                    // On this error path the RemoveFavorite event is posted without a listing.
                    // Only the success path below sets one.
                    handleRetrofitError(request, new KslResponseEvents.RemoveFavorite(), message);
                } else {
                    KslResponseEvents.RemoveFavorite responseEvent = new KslResponseEvents.RemoveFavorite();
                    responseEvent.listing = request.listing;
                    ApiBus.postResponse(request, responseEvent);
                }
            }

            @Override
            public void callFailure(RetrofitError error) {
                handleRetrofitError(request, new KslResponseEvents.RemoveFavorite(), error);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onLocationListingsIdsSearch(final HomeRequestEvents.LocationListingIdsSearch request) {
        // Reads data.existingHomes.list from the reply and turns each entry into a
        // ListingLocation. If "data" or "list" is missing, the event's listings are left
        // unassigned rather than set to an empty list. This handler does not check the "errors"
        // array.
        performGraphQLCall(new SearchHomeLocationListingsParams(request), new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse response, Response retrofitResponse) {
                JsonArray listings = null;
                JsonObject data = JsonHelper.getJsonObjectUnderElement(response.getJsonElement(), "data");
                if (data != null) {
                    JsonObject searchData = JsonHelper.getJsonObjectUnderObject(data, "existingHomes");
                    listings = JsonHelper.getJsonArrayUnderElement(searchData, "list");
                }

                HomeResponseEvents.LocationListingIdsResponseEvent responseEvent = new HomeResponseEvents.LocationListingIdsResponseEvent();
                responseEvent.requestKey = request.requestKey;

                if (listings != null) {
                    responseEvent.listings = new ArrayList<>(listings.size());
                    for (JsonElement listingElement : listings) {
                        ListingLocation listing = new ListingLocation();
                        listing.id = JsonHelper.getStringFromElement(listingElement, "id", "");
                        // The same "id" field is read twice: once as a string, and once as an int
                        // that defaults to -1 when it cannot be read.
                        listing.idNum = JsonHelper.getIntFromElement(listingElement, "id", -1);
                        listing.lat = JsonHelper.getDoubleFromElement(listingElement, "lat", 0.0);
                        listing.lon = JsonHelper.getDoubleFromElement(listingElement, "lon", 0.0);
                        // An entry is dropped if its id is empty or either coordinate is exactly
                        // 0.0. For example, an entry at lat 40.5, lon 0.0 is skipped, as is any
                        // entry missing "lat" or "lon", since those default to 0.0.
                        if (!listing.id.isEmpty() && listing.lat != 0.0 && listing.lon != 0.0) {
                            responseEvent.listings.add(listing);
                        }
                    }
                }

                ApiBus.postResponse(request, responseEvent);
            }

            @Override
            public void callFailure(RetrofitError error) {
                handleRetrofitError(request,
                        new HomeResponseEvents.LocationListingIdsResponseEvent(), error);
            }
        });
    }


    @SuppressWarnings("unused")
    @Subscribe
    public void onListingsSearch(final HomeRequestEvents.ListingsSearch request) {

        if (request instanceof HomeRequestEvents.LocationListingIdsSearch) {
            // Otto also delivers an event to subscribers of its supertypes. Without this return, a
            // LocationListingIdsSearch would run both this search and its own handler.
            return;  // this case has been handled separately in onLocationListingsIdsSearch()
        }
        // A non-empty memberId selects the paged REST search restricted to that member's listings.
        // Otherwise the request becomes a GraphQL search built from the request by
        // SearchHomeListingsParams.
        if (!TextUtils.isEmpty(request.memberId)) {

            // The REST query is a JSON string made of returnFields, q, sort and options. q always
            // includes "Active" in the status list, adds "Sold" unless forceNoSold is set, and
            // passes the displayTime range "[* TO NOW]" exactly as written.
            JsonObject qObj = new JsonObject();
            JsonObject params = new JsonObject();
            params.add("returnFields", getListingReturnParams());
            params.add("q", qObj);
            params.addProperty("sort", ListingTypeMeta.defaultSortKey(Vertical.Homes));
            JsonObject optionsObj = new JsonObject();
            optionsObj.add("favorited", new JsonPrimitive(1));
            optionsObj.add("pageviews", new JsonPrimitive(1));
            params.add("options", optionsObj);

            JsonArray statusArray = new JsonArray();
            statusArray.add(new JsonPrimitive("Active"));
            if (!request.forceNoSold) {
                statusArray.add(new JsonPrimitive("Sold"));
            }
            qObj.add("status", statusArray);
            qObj.addProperty("memberId", request.memberId);
            qObj.addProperty("displayTime", "[* TO NOW]");

            // The request's page number is reduced by one before it is sent. For example, pageNum
            // 1 is sent as page 0 and pageNum 3 as page 2.
            int pageForQuery = request.pageNum - 1;
            // member listings are searched with the paged listings search
            performListingsSearch(params.toString(), pageForQuery, request.perPage,
                    new ApiCallback() {
                        @Override
                        public void callSuccess(JsonResponse response, Response retrofitResponse) {
                            JsonElement responseJson = response.getJsonElement();
                            // The total comes from the whole response through the inherited count
                            // helper, while the listings are converted from the same element.
                            // Member results are always reported with featured set to false.
                            int totalAvailable = getListingsCountFromJsonResponse(responseJson);
                            List<HomeListing> listings = HomeListing.convertFromJsonResponse(mContext, response.getJsonElement());
                            for (Listing listing : listings) {
                                listing.setNeedsExtraPopulate(true);
                            }

                            HomeResponseEvents.ListingsSearch responseEvent = new HomeResponseEvents.ListingsSearch(listings, totalAvailable);
                            responseEvent.requestKey = request.requestKey;
                            responseEvent.featured = false;
                            responseEvent.totalListingsCount = totalAvailable;
                            responseEvent.totalListingsCountSet = true;
                            ApiBus.postResponse(request, responseEvent);
                        }

                        @Override
                        public void callFailure(RetrofitError error) {
                            handleRetrofitError(request, new HomeResponseEvents.ListingsSearch(null, 0), error);
                        }
                    });
        } else {
            // GraphQL call
            performGraphQLCall(new SearchHomeListingsParams(request), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    JsonElement root = response.getJsonElement();

                    // The GraphQL path checks "errors" first. If the array is non-empty, only the
                    // first message is reported and no listings are converted.
                    JsonArray errors = JsonHelper.getJsonArrayUnderElement(root, "errors");
                    if (errors != null && errors.size() > 0) {
                        String message = JsonHelper.getStringFromElement(errors.get(0), "message", "");
                        handleRetrofitError(request, new HomeResponseEvents.ListingsSearch(null, 0), message);
                    } else {
                        JsonObject data = JsonHelper.getJsonObjectUnderElement(root, "data");
                        JsonObject searchResult = null;
                        if (data != null) {
                            searchResult = JsonHelper.getJsonObjectUnderObject(data, "existingHomes");
                        }
                        // Both the count and the listings are read from data.existingHomes. The
                        // count defaults to 0 when the "count" field is absent.
                        int totalAvailable = JsonHelper.getIntFromObject(searchResult, "count", 0);
                        List<HomeListing> listings = HomeListing.convertFromJsonResponse(mContext, searchResult);
                        for (Listing listing : listings) {
                            listing.setNeedsExtraPopulate(true);
                        }

                        // mark featured listings based on featured data return
                        for (HomeListing listing : listings) {
                            // The featured flag on each listing is reset from that listing's own
                            // active featured dates. This overwrites whatever the conversion set.
                            // Separately, the event's featured field copies the request's flag.
                            listing.setFeatured(listing.hasActiveFeaturedDate(true));
                        }

                        HomeResponseEvents.ListingsSearch responseEvent = new HomeResponseEvents.ListingsSearch(listings, totalAvailable);
                        responseEvent.requestKey = request.requestKey;
                        responseEvent.featured = request.featured;
                        responseEvent.totalListingsCount = totalAvailable;
                        responseEvent.totalListingsCountSet = true;
                        ApiBus.postResponse(request, responseEvent);
                    }

                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeResponseEvents.ListingsSearch(null, 0), error);
                }
            });
        }
    }

    /**
     * Sends a GraphQL body through the listingsForSearch overload that takes a single body. A
     * RetrofitError thrown synchronously is handed to the callback's failure method, so callers
     * get the same failure path as for asynchronous errors.
     */
    private void performGraphQLCall(HomeGraphQlParams params, ApiCallback callback) {
        try {
            getHomeService().listingsForSearch(params.getBody(), callback);
        } catch (RetrofitError ex) {
            callback.failure(ex);
        }
    }

    /**
     * Same pattern as performGraphQLCall, but uses the listingsForSearch overload that takes a
     * page, page size and query string, for the REST searches.
     */
    private void performListingsSearch(String qString, int firstPage, int perPage, ApiCallback callback) {
        try {
            getHomeService().listingsForSearch(firstPage, perPage, qString, callback);
        } catch (RetrofitError ex) {
            callback.failure(ex);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onRequestListingDetail(final HomeRequestEvents.ListingDetail request) {
        try {

            performGraphQLCall(new HomeListingDetailParams(request), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    HomeResponseEvents.ListingDetail responseEvent = new HomeResponseEvents.ListingDetail();
                    JsonElement root = response.getJsonElement();
                    JsonArray errors = JsonHelper.getJsonArrayUnderElement(root, "errors");
                    if (errors != null && errors.size() > 0) {
                        String message = JsonHelper.getStringFromElement(errors.get(0), "message", "");
                        handleRetrofitError(request, responseEvent, message);
                    } else {
                        JsonObject data = JsonHelper.getJsonObjectUnderElement(root, "data");
                        JsonObject listingJson = null;
                        if (data != null) {
                            listingJson = JsonHelper.getJsonObjectUnderObject(data, "existingHome");
                        }
                        // listingJson stays null when "data" or "existingHome" is missing, and
                        // whatever HomeListing.convertFromJson returns for that is posted as the
                        // listing.
                        responseEvent.listing = HomeListing.convertFromJson(DataStore.Companion.getRealm(), listingJson);
                        ApiBus.postResponse(request, responseEvent);
                    }

                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeResponseEvents.ListingDetail(), error);
                }
            });

        } catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeResponseEvents.ListingDetail(), ex);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onRequestListingRecordStats(final HomeRequestEvents.ListingRecordStats request) {
        try {
            // Records a view statistic for the listing using two fixed literal arguments plus the
            // listing id. Nothing from the reply is read; success only posts an empty
            // ListingRecordStats event.
            getHomeService().getListingRecordStats("ui.hdp.view", "ad", request.listingId, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    HomeResponseEvents.ListingRecordStats responseEvent = new HomeResponseEvents.ListingRecordStats();
                    ApiBus.postResponse(request, responseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeResponseEvents.ListingRecordStats(), error);
                }
            });
        } catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeResponseEvents.ListingRecordStats(), ex);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDeleteListing(final HomeRequestEvents.DeleteListing request) {
        try {
            CurrentUser user = AppData.INSTANCE.getCurrentUser();
            // The listing id is passed as both of the first two arguments, followed by the current
            // user's member id and persistent value.
            getHomeService().deleteListing(request.listingId, request.listingId, user.getMemberId(), user.getPersistent(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    HomeResponseEvents.DeleteListing responseEvent = new HomeResponseEvents.DeleteListing();
                    ApiBus.postResponse(request, responseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeResponseEvents.DeleteListing(), error);
                }
            });
        } catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeResponseEvents.DeleteListing(), ex);
        }
    }


    @SuppressWarnings("unused")
    @Subscribe
    public void onEmailSeller(final HomeRequestEvents.EmailSeller request) {
        try {

            AppData.INSTANCE.getCurrentUser();
            // The sender's name, message, email and phone all come from the request, and the
            // seller is identified by request.listingMemberId.
            getHomeService().emailSellerOfListing(request.listingMemberId, request.listingId, request.firstName, request.lastName, request.message, request.email, request.phone, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    HomeResponseEvents.EmailSeller responseEvent = new HomeResponseEvents.EmailSeller();
                    ApiBus.postResponse(request, responseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeResponseEvents.EmailSeller(), error);
                }
            });
        } catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeResponseEvents.EmailSeller(), ex);
        }
    }


    @SuppressWarnings("unused")
    @Subscribe
    public void onFlagListing(final HomeRequestEvents.FlagListing request) {
        try {
            // Each boolean reason on the request is sent as 1 or 0. The device IP from
            // DeviceHelper.getIPAddress(true) is sent along with the reporter's details and the
            // report time.
            getHomeService().flagListing(
                    request.listingId,
                    request.name,
                    request.email,
                    request.explanation,
                    DeviceHelper.getIPAddress(true),
                    request.reportTime,
                    request.memberId,
                    request.fraud ? 1 : 0,
                    request.badInfo ? 1 : 0,
                    request.miscategorized ? 1 : 0,
                    request.inappropriate ? 1 : 0,
                    request.duplicate ? 1 : 0,
                    new ApiCallback() {
                        @Override
                        public void callSuccess(JsonResponse response, Response retrofitResponse) {

                            HomeResponseEvents.FlagListing responseEvent = new HomeResponseEvents.FlagListing();
                            ApiBus.postResponse(request, responseEvent);
                        }

                        @Override
                        public void callFailure(RetrofitError error) {

                            handleRetrofitError(request, new HomeResponseEvents.FlagListing(), error);
                        }
                    });
        } catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeResponseEvents.FlagListing(), ex);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUserFavorites(final HomeRequestEvents.UserFavoriteListingsSearch request) {
        try {
            CurrentUser user = AppData.INSTANCE.getCurrentUser();
            String memberId = user.getMemberId();
            HashMap<String, String> searchOpts = new HashMap<>();
            searchOpts.put("member_id", memberId);
            searchOpts.put("persistent", user.getPersistent());
            // per_page is never below 12. For example, perPage 5 is sent as "12" and perPage 20 as
            // "20".
            searchOpts.put("per_page", Integer.toString(request.perPage > 12 ? request.perPage : 12));
            // A negative pageNum leaves "page" out of the favorites request entirely. Otherwise
            // pageNum 0 is sent as "1".
            if (request.pageNum >= 0) {
                searchOpts.put("page", String.valueOf(request.pageNum + 1));    // this favorites endpoint starts counting pages at 1, so add 1 to our base-0 page number
            }
            getHomeService().getFavoriteListingsForUser(memberId, searchOpts, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {

                    // This is the same query shape as the member search, but with no memberId. The
                    // ids of the favorites are added to q only once they are known.
                    JsonObject qObj = new JsonObject();
                    JsonObject params = new JsonObject();
                    params.add("returnFields", getListingReturnParams());
                    params.add("q", qObj);
                    params.addProperty("sort", ListingTypeMeta.defaultSortKey(Vertical.Homes));
                    JsonObject optionsObj = new JsonObject();
                    optionsObj.add("favorited", new JsonPrimitive(1));
                    optionsObj.add("pageviews", new JsonPrimitive(1));
                    params.add("options", optionsObj);

                    JsonArray statusArray = new JsonArray();
                    statusArray.add(new JsonPrimitive("Active"));
                    if (!request.forceNoSold) {
                        statusArray.add(new JsonPrimitive("Sold"));
                    }
                    qObj.add("status", statusArray);

                    qObj.addProperty("displayTime", "[* TO NOW]");

                    // This mutates the request itself, so any later reader of request.pageNum sees
                    // at least 0.
                    if (request.pageNum < 0) {
                        request.pageNum = 0;
                    }

                    // Gson's getAsJsonObject throws IllegalStateException when the root is not a
                    // JSON object, so the null check below only applies after a successful cast.
                    JsonObject responseObj = response.getJsonElement().getAsJsonObject();
                    JsonArray idsArray = new JsonArray();
                    if (responseObj != null) {
                        JsonArray favoritesFromServer = JsonHelper.getJsonArrayUnderObject(responseObj, "ads");
                        if (favoritesFromServer != null) {
                            int numIds = 0;
                            // The "sid" of each favorite in "ads" is collected, and entries
                            // without one are skipped. The counter grows only when an id is added,
                            // so the loop stops right after the 1024th id.
                            for (JsonElement favoriteFromServer : favoritesFromServer) {
                                JsonElement idNumElem = JsonHelper.getJsonElementUnderElement(favoriteFromServer, "sid");
                                if (idNumElem != null) {
                                    idsArray.add(idNumElem);
                                    if (++numIds >= 1024) {
                                        break;  // cap at limit for looking up listings, if for some reason there are more favorites than that
                                    }
                                }
                            }
                        }
                    }

                    // if we have any actual Ids for returned favorites, do a
                    // (paginated) search on received Id's, else return empty
                    // list
                    if (idsArray.size() > 0) {

                        qObj.add("id", idsArray);
                        // The favorites endpoint already applied the page and per_page, so the id
                        // search starts from the first page defined for the Homes vertical rather
                        // than from request.pageNum.
                        int pageForQuery = ListingTypeMeta.getFirstListingPageNumberForFavorites(Vertical.Homes);

                        // if ID's received, do the (paginated) query based on
                        // those ID's to get full listing info
                        performListingsSearch(params.toString(), pageForQuery, request.perPage, new ApiCallback() {

                            @Override
                            public void callSuccess(JsonResponse response,
                                                    Response retrofitResponse) {
                                response.getJsonElement();
                                // The total is taken from responseObj, the favorites reply
                                // captured by the enclosing callback, not from this search's
                                // response.
                                int totalAvailable = getListingsCountFromJsonResponse(responseObj);
                                List<HomeListing> listings = HomeListing.convertFromJsonResponse(mContext, response.getJsonElement());

                                HomeResponseEvents.UserFavoriteListingsSearch responseEvent = new HomeResponseEvents.UserFavoriteListingsSearch();
                                responseEvent.listings = listings;
                                // listingsCount is the size of the converted page, while
                                // totalListingsCount is the total read above. A null listing list
                                // gives a count of 0.
                                responseEvent.listingsCount = listings != null ? listings.size() : 0;
                                responseEvent.totalListingsCount = totalAvailable;
                                responseEvent.totalListingsCountSet = true;
                                responseEvent.requestKey = request.requestKey;

                                if (listings != null) {
                                    for (Listing listing : listings) {
                                        listing.setNeedsExtraPopulate(true);
                                    }
                                }

                                ApiBus.postResponse(request, responseEvent);
                            }

                            @Override
                            public void callFailure(RetrofitError error) {
                                handleRetrofitError(request, new HomeResponseEvents.UserFavoriteListingsSearch(), error);
                            }
                        });
                    } else {
                        // With no ids, an empty list is posted without a second call. On this path
                        // totalListingsCount and totalListingsCountSet are left unset.
                        HomeResponseEvents.UserFavoriteListingsSearch responseEvent = new HomeResponseEvents.UserFavoriteListingsSearch();
                        responseEvent.listings = new ArrayList<>();
                        responseEvent.listingsCount = 0;
                        responseEvent.requestKey = request.requestKey;
                        ApiBus.postResponse(request, responseEvent);
                    }

                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeResponseEvents.UserFavoriteListingsSearch(), error);
                }
            });
        } catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeResponseEvents.UserFavoriteListingsSearch(), ex);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onRenewListing(final HomeRequestEvents.RenewListing request) {
        try {
            CurrentUser user = AppData.INSTANCE.getCurrentUser();
            // Only the listing id and the user's credentials are sent. The same listing object
            // from the request is returned in the response event, unchanged.
            getHomeService().renewListing(request.listing.getId(), user.getMemberId(), user.getPersistent(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    HomeResponseEvents.RenewListing responseEvent = new HomeResponseEvents.RenewListing();
                    responseEvent.listing = request.listing;



                    ApiBus.postResponse(request, responseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeResponseEvents.RenewListing(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(request, new HomeResponseEvents.RenewListing(), error);

        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onCheckAdamaticStatus(final HomeRequestEvents.AdamaticStatus request) {
        try {
            getHomeService().getAdamaticStatus(new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response retrofitResponse) {
                    HomeResponseEvents.AdamaticStatus responseEvent = new HomeResponseEvents.AdamaticStatus();
                    JsonElement responseJson = response.getJsonElement();
                    if (responseJson != null) {
                        // active is true only when the root is a JSON primitive that Gson reads as
                        // true; a JSON object gives false. When the root is null, the event's
                        // default value for active is posted.
                        responseEvent.active = responseJson.isJsonPrimitive() && responseJson.getAsBoolean();
                    }
                    ApiBus.postResponse(request, responseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(request, new HomeResponseEvents.AdamaticStatus(), error);
                }
            });
        } catch (RetrofitError ex) {
            handleRetrofitError(request, new HomeResponseEvents.AdamaticStatus(), ex);
        }
    }


    /**
     * Builds a fresh JsonArray of 43 field names on every call. Both REST searches send it as
     * "returnFields".
     */
    private static JsonArray getListingReturnParams() {
        String[] listingPropertyNames = {
                "id", "category", "sellerType", "bed", "bath", "price", "buildYear",
                "homePhone", "cellPhone", "workPhone", "address1", "address2", "city",
                "state", "zip", "displayTime", "photo", "description", "schoolDistrict",
                "squareFoot", "acre", "heating", "cooling", "memberId",
                "parkingAttachedGarage", "parkingDetachedGarage", "parkingCarport",
                "parkingDriveway", "parkingStreet", "parkingOther", "parkingNone",
                "yard", "basementType", "email", "openHouseDate", "includedAppliance",
                "floorCovering", "exteriorMaterial", "specialFeature", "name", "status",
                "mlsNumber", "agencyName"};
        JsonArray returnFieldsArray = new JsonArray();
        for (String propName : listingPropertyNames) {
            returnFieldsArray.add(new JsonPrimitive(propName));
        }
        return returnFieldsArray;
    }

    /**
     * Creates a new HomeService proxy from the inherited rest adapter on every call. Nothing is
     * cached between requests.
     */
    private HomeService getHomeService() {
        return getRestAdapter().create(HomeService.class);
    }

    /**
     * Builds the rental service against the endpoint the caller passes in, which is chosen by the
     * test-card setting.
     */
    private RentalHomeService getRentalHomeService(String endpoint) {
        return getRestAdapter(endpoint).create(RentalHomeService.class);
    }
}
