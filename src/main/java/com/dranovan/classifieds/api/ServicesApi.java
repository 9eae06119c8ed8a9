/*
 * Bridges app request events on the ApiBus to the services REST backend and turns each reply into
 * a matching response event. A single instance, created and registered by initInstance, receives
 * each request through an @Subscribe handler that builds query parameters or a request object and
 * fires an asynchronous call on a freshly built ServicesService. Success callbacks convert the
 * JSON (sometimes writing to Realm) and post a response with ApiBus.postResponse; network failures
 * and server-reported errors go through handleRetrofitError. The chosen endpoint and the token
 * stored in AccountManager are read every time a service is built. A client error clears that
 * token and posts a refresh request, whose handler fetches and stores a new token.
 */
package com.dranovan.classifieds.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dranovan.classifieds.api.builder.RestAdapterBuilder;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.api.event.ResponseEvent;
import com.dranovan.classifieds.api.event.ServiceRequestEvents;
import com.dranovan.classifieds.api.event.ServiceResponseEvents;
import com.dranovan.classifieds.api.service.ServicesService;
import com.dranovan.classifieds.helper.BuildHelper;
import com.dranovan.classifieds.helper.DeviceHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.helper.LocationHelper;
import com.dranovan.classifieds.helper.LogHelper;
import com.dranovan.classifieds.helper.RetrofitErrorExtensionsKt;
import com.dranovan.classifieds.model.AccountManager;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.feature.coupons.data.models.Coupon;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.LocationSearchItem;
import com.dranovan.classifieds.model.Review;
import com.dranovan.classifieds.model.SearchLocation;
import com.dranovan.classifieds.model.ServiceListing;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.model.api.ServiceEmailSellerRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Handlers only receive events after initInstance has registered the single instance on the
 * ApiBus; before that, no request sent to the bus reaches this class.
 */
public class ServicesApi extends KslApi {
    private static final String TAG = "ServicesApi";

    /**
     * Picks which base URL getBaseAdapterBuilder uses; Stage selects the rc host and every other
     * value falls to the production host.
     */
    public enum ApiEndpoint {
        Stage, // rc
        Production
    }

    /**
     * Read each time an adapter is built, so a change takes effect on the next request without
     * re-creating the instance.
     */
    private ApiEndpoint mApiEndpoint = ApiEndpoint.Production;

    /**
     * Null until initInstance runs; the static endpoint accessors check it and do nothing or
     * return null before then.
     */
    private static ServicesApi sInstance;

    /**
     * Private so initInstance is the only way to create the instance.
     */
    private ServicesApi() {
        // blank to prevent instances
    }

    /**
     * Only the first call creates, stores the context and registers; later calls are ignored, so
     * the context from the first call is kept even if a different one is passed.
     */
    public static void initInstance(Context context) {
        if(sInstance == null) {
            sInstance = new ServicesApi();

            // Set before registering so handlers that read mContext, such as the track-lead
            // handler, find it filled in.
            sInstance.mContext = context;

            ApiBus.register(sInstance);
        }
    }

    /**
     * Silently ignored before initInstance; once set, it changes the URL for the next service
     * built.
     */
    public static void setServicesApiEndpoint(ApiEndpoint endpoint) {
        if(sInstance != null) {
            sInstance.mApiEndpoint = endpoint;
        }
    }

    /**
     * Returns null, not a default, when initInstance has not run, so callers must handle null.
     */
    public static ApiEndpoint getServicesApiEndpoint() {
        if (sInstance != null) {
            return sInstance.mApiEndpoint;
        } else {
            return null;
        }
    }

    /**
     * Builds the listings query from paging, fixed flags and the refine options, then posts a
     * ListingsSearch response. The featured flag comes from the raw sort: "relevance_descending"
     * gives featured=1, any other value or null gives 0, because equals is called on the literal.
     */
    @Subscribe
    public void onListingsRequest(final ServiceRequestEvents.ListingsSearch request) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("page", Integer.toString(request.pageNum));
            params.put("limit", Integer.toString(request.perPage));
            boolean sortOnRelevance = "relevance_descending".equals(request.sort);
            params.put("featured", sortOnRelevance ? "1" : "0");
            params.put("includeDistance", "1");
            params.put("subscriptionTypeId", "3");

            // All filters and the location and radius defaults sit inside this block, so with null
            // refineOptions only paging, the fixed flags and sort are sent.
            if(request.refineOptions != null) {
                FormItemValue searchValue = request.refineOptions.getValueWithKey("search");
                if(searchValue != null) {
                    params.put("query", searchValue.getSingleValue());
                }

                FormItemValue categoryValue = request.refineOptions.getValueWithKey("category");
                if(categoryValue != null) {
                    params.put("catIds", categoryValue.getSingleValue());
                }

                // search location
                SearchLocation searchLocation = request.refineOptions.getSearchLocation();
                // Falls back to the user's current location (with its own default) when the refine
                // options carry none.
                if(searchLocation == null) {
                    searchLocation = LocationHelper.getInstance().getCurrentUserLocationWithDefault();
                }
                if(searchLocation != null) {
                    // The first matching type wins: a point or the center of a bounds box gives
                    // lat/lon, while a search name or a zip gives the location text.
                    if(searchLocation.isTypeLatLng()) {
                        params.put("lat", String.valueOf(searchLocation.getLatitude()));
                        params.put("lon", String.valueOf(searchLocation.getLongitude()));
                    } else if (searchLocation.isTypeLatLngBox()) {
                        LatLng center = searchLocation.getLatLngBoundsCenter();
                        params.put("lat", String.valueOf(center.latitude));
                        params.put("lon", String.valueOf(center.longitude));
                    } else if (searchLocation.isTypeSearchName()) {
                        params.put("location", String.valueOf(searchLocation.getSearchName()));
                    } else if (searchLocation.isTypeCityStateZip()) {
                        params.put("location", searchLocation.getZip());
                    }
                    // Sent whenever a search location exists, even if none of the four type checks
                    // matched; the int cast truncates, so 12.9 miles becomes "12".
                    params.put("radius", Integer.toString((int) searchLocation.getRadiusMiles()));
                }

                // defaults for location
                if(!params.containsKey("lat") && !params.containsKey("lon") && !params.containsKey("location")) {
                    // use default of SLC
                    params.put("location", "84101");
                }
                // The radius default of 25 only applies when no search location was resolved,
                // because a resolved one always puts its own radius.
                if(!params.containsKey("radius")) {
                    // use default number of miles
                    params.put("radius", Integer.toString(25));
                }

                // The rating value is passed through unchanged as the server filter.
                FormItemValue ratingValue = request.refineOptions.getValueWithKey("rating");
                if(ratingValue != null) {
                    params.put("rating", ratingValue.getSingleValue());
                }

                // Converts the display labels into a comma-joined tag list and skips unknown
                // labels; for example ["Has Photos", "Other", "Has Website"] gives
                // "images,website".
                FormItemValue featuresValue = request.refineOptions.getValueWithKey("features");
                if(featuresValue != null) {
                    StringBuilder taglist = new StringBuilder(16);
                    for(String feature : featuresValue.getMultipleValues()) {
                        String value = null;
                        if(feature.equals("Has Coupons")) {
                            value = "coupons";
                        } else if(feature.equals("Has Photos")) {
                            value = "images";
                        } else if(feature.equals("Has Video")) {
                            value = "videos";
                        } else if(feature.equals("Has Website")) {
                            value = "website";
                        }
                        if(value == null) {
                            continue;
                        }
                        if(taglist.length() > 0) {
                            taglist.append(",");
                        }
                        taglist.append(value);
                    }

                    // Put even when no label matched, so an empty tag value is still sent.
                    params.put("tag", taglist.toString());
                }
            }

            // The server gets the key validated for the Services vertical, not request.sort
            // itself, while the featured flag above was taken from the raw value.
            String sortKey = ListingTypeMeta.validateSortKeyOrDefault(Vertical.Services, request.sort);
            params.put("sort", sortKey);

            // A new adapter per request picks up the current endpoint and whether an auth token is
            // stored at this moment.
            ServicesService service = getServicesService();
            service.getListings(params, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonData, Response response) {
                    // Listings are converted using the Realm instance from DataStore, on the
                    // callback's thread.
                    List<ServiceListing> listings = ServiceListing.convertFromJsonResponse(DataStore.Companion.getRealm(), jsonData);
                    // The count starts as this page's size and is replaced by meta.totalItems when
                    // meta exists; for example 20 listings on the page with totalItems 340 gives
                    // 340.
                    ServiceResponseEvents.ListingsSearch resonse = new ServiceResponseEvents.ListingsSearch(listings, listings.size());

                    // total number of listings
                    JsonElement meta = JsonHelper.getJsonElementUnderElement(jsonData, "meta");
                    if(meta != null) {
                        // A meta object without totalItems yields 0 but still marks the count as
                        // set.
                        resonse.totalListingsCount = JsonHelper.getIntFromElement(meta, "totalItems", 0);
                        resonse.totalListingsCountSet = true;
                    }

                    // Copies the request key so subscribers can match this response to the search
                    // that produced it.
                    resonse.requestKey = request.requestKey;
                    ApiBus.postResponse(request, resonse);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failures post an empty response with null listings and a count of 0.
                    handleRetrofitError(request, new ServiceResponseEvents.ListingsSearch(null, 0), error);
                }
            });

        } catch (RetrofitError error) {
            // Also covers a RetrofitError thrown while building the service or starting the call,
            // rather than in the callback.
            handleRetrofitError(request, new ServiceResponseEvents.ListingsSearch(null, 0), error);
        }
    }

    /**
     * Fetches one listing; if the reply has no data element the response is still posted as a
     * success, with listing left null.
     */
    @Subscribe
    public void onListingDetailRequest(final ServiceRequestEvents.ListingDetail request) {
        try {
            ServicesService service = getServicesService();
            service.getListing(request.listingId, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonData, Response response) {
                    ServiceResponseEvents.ListingDetail resonse = new ServiceResponseEvents.ListingDetail();

                    // data attribute (info about listing)
                    JsonElement data = JsonHelper.getJsonElementUnderElement(jsonData, "data");
                    // metadata
                    JsonElement meta = JsonHelper.getJsonElementUnderElement(jsonData, "meta");
                    if(data != null) {
                        // Meta is passed along with data so the conversion can use both.
                        resonse.listing = ServiceListing.convertFromJson(DataStore.Companion.getRealm(), data, meta);
                    }

                    ApiBus.postResponse(request, resonse);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(request, new ServiceResponseEvents.ListingDetail(), error);
                }
            });

        } catch (RetrofitError error) {
            handleRetrofitError(request, new ServiceResponseEvents.ListingDetail(), error);
        }
    }

    /**
     * Requests one page of reviews for a listing; the listing id, page and limit are sent as
     * strings.
     */
    @Subscribe
    public void onReviewsRequest(final ServiceRequestEvents.Reviews request) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("listingId", request.listingId);
            params.put("page", Integer.toString(request.page));
            params.put("limit", Integer.toString(request.limit));

            ServicesService service = getServicesService();
            service.getReviews(params, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonData, Response response) {
                    // data attribute (info about reviews)
                    JsonElement data = JsonHelper.getJsonElementUnderElement(jsonData, "data");
                    // Data may be null here and is handed to the converter as is.
                    List<Review> reviews = Review.convertFromJsonList(data);
                    ServiceResponseEvents.Reviews resonse = new ServiceResponseEvents.Reviews(reviews);
                    // Request key copied so the subscriber can tie the page to its request.
                    resonse.requestKey = request.requestKey;
                    ApiBus.postResponse(request, resonse);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(request, new ServiceResponseEvents.Reviews(null), error);
                }
            });

        } catch (RetrofitError error) {
            handleRetrofitError(request, new ServiceResponseEvents.Reviews(null), error);
        }
    }

    /**
     * Author is the first name plus the last initial, such as "Jane" and "Doe" giving "Jane D";
     * with no user it is empty, and with only a last name it becomes " D" with a leading space.
     */
    @Subscribe
    public void onCreateReviewRequest(final ServiceRequestEvents.CreateReview request) {
        try {
            // current user
            String author = "";
            CurrentUser user = AppData.getCurrentUser();
            if(user != null) {
                if (!TextUtils.isEmpty(user.getFirstName())) {
                    author += user.getFirstName();
                }
                if (!TextUtils.isEmpty(user.getLastName())) {
                    // substring(0, 1) only runs after isEmpty has ruled out an empty last name.
                    author += " " + user.getLastName().substring(0, 1);
                }
            }

            HashMap<String, String> params = new HashMap<>();
            // The listing id goes out under the key locationId, not listingId.
            params.put("locationId", request.listingId);
            params.put("headline", request.headline);
            params.put("rating", String.valueOf(request.rating));
            params.put("author", author);
            params.put("review", request.body);
            // The device IP is reported as the review author's address.
            params.put("authorIp", DeviceHelper.getIPAddress(true));

            ServicesService service = getServicesService();
            service.createReview(params, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonData, Response response) {
                    // data attribute (info about review)
                    JsonElement data = JsonHelper.getJsonElementUnderElement(jsonData, "data");

                    // The server can answer with success while carrying an errors array; that case
                    // is routed as a failure. Only primitive entries are appended, via toString,
                    // so strings keep their JSON quotes: ["Bad"] gives the prefix followed by
                    // "Bad" in quotes and a trailing space.
                    JsonElement errors = JsonHelper.getJsonElementUnderElement(jsonData, "errors");
                    if(errors != null && errors.isJsonArray()) {
                        // has error
                        String error = "There was an error processing this request. ";
                        JsonArray jsonMessages = errors.getAsJsonArray();
                        StringBuilder sb = new StringBuilder(error);
                        for (JsonElement jsonMessage : jsonMessages) {
                            if (jsonMessage.isJsonPrimitive()) {
                                String msg = jsonMessage.toString();
                                sb.append(msg + " ");
                            }
                        }

                        // Uses the message overload, which skips the auth-token check in the
                        // RetrofitError override below.
                        handleRetrofitError(request, new ServiceResponseEvents.CreateReview(), sb.toString());
                    } else {
                        // success
                        ServiceResponseEvents.CreateReview resonse = new ServiceResponseEvents.CreateReview();
                        ApiBus.postResponse(request, resonse);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(request, new ServiceResponseEvents.CreateReview(), error);
                }
            });

        } catch (RetrofitError error) {
            handleRetrofitError(request, new ServiceResponseEvents.CreateReview(), error);
        }
    }

    /**
     * Fetches coupons for one listing; unlike listings and reviews, no request key is copied onto
     * the response.
     */
    @Subscribe
    public void onCouponsRequest(final ServiceRequestEvents.Coupons request) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("listingId", request.listingId);

            ServicesService service = getServicesService();
            service.getCoupons(params, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonData, Response response) {
                    // data attribute (info about coupons)
                    JsonElement data = JsonHelper.getJsonElementUnderElement(jsonData, "data");
                    List<Coupon> coupons = Coupon.convertFromJsonList(data);
                    ServiceResponseEvents.Coupons resonse = new ServiceResponseEvents.Coupons(coupons);
                    ApiBus.postResponse(request, resonse);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(request, new ServiceResponseEvents.Coupons(null), error);
                }
            });

        } catch (RetrofitError error) {
            handleRetrofitError(request, new ServiceResponseEvents.Coupons(null), error);
        }
    }

    /**
     * Sends a typed request object instead of a parameter map and fills the member id and
     * persistent values from the current user. The viewport sizes are only set when nonzero, so a
     * zero leaves those fields at their defaults.
     */
    @Subscribe
    public void onEmailSeller(final ServiceRequestEvents.EmailSeller request) {
        try {
            // current user
            CurrentUser user = AppData.getCurrentUser();

            // build request (for json)
            ServiceEmailSellerRequest requestObject = new ServiceEmailSellerRequest();
            requestObject.listingId = request.listingId;
            requestObject.kslMemberId = user.getMemberId();
            requestObject.persistent = user.getPersistent();
            requestObject.first = request.firstName;
            requestObject.last = request.lastName;
            requestObject.email = request.email;
            requestObject.phone = request.phone;
            requestObject.message = request.message;
            if(request.viewportWidth != 0) {
                requestObject.viewportWidth = Integer.toString(request.viewportWidth);
            }
            if(request.viewportHeight != 0) {
                requestObject.viewportHeight = Integer.toString(request.viewportHeight);
            }


            ServicesService service = getServicesService();
            service.emailSellerOfListing(requestObject, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonData, Response response) {
                    // data attribute (info about response)
                    JsonElement data = JsonHelper.getJsonElementUnderElement(jsonData, "data");
                    // Checks the key "error" (singular), whereas the create-review handler checks
                    // "errors"; the message is built the same way.
                    JsonElement error = JsonHelper.getJsonElementUnderElement(jsonData, "error");
                    if(error != null && error.isJsonArray()) {
                        // has error
                        String initialErrorMsg = "There was an error processing this request. ";
                        JsonArray jsonMessages = error.getAsJsonArray();
                        StringBuilder sb = new StringBuilder(initialErrorMsg);
                        for (JsonElement jsonMessage : jsonMessages) {
                            if (jsonMessage.isJsonPrimitive()) {
                                String msg = jsonMessage.toString();
                                sb.append(msg + " ");
                            }
                        }
                        handleRetrofitError(request, new ServiceResponseEvents.EmailSeller(), sb.toString());
                    } else {
                        // success
                        ServiceResponseEvents.EmailSeller resonse = new ServiceResponseEvents.EmailSeller();
                        ApiBus.postResponse(request, resonse);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(request, new ServiceResponseEvents.EmailSeller(), error);
                }
            });

        } catch (RetrofitError error) {
            handleRetrofitError(request, new ServiceResponseEvents.EmailSeller(), error);
        }
    }

    /**
     * Fetches up to 1000 featured categories. On success, every stored Services category is marked
     * inactive before the fresh list is upserted, so categories missing from the reply stay
     * inactive; the response carries no data, and subscribers read the store.
     */
    @Subscribe
    public void onTopCategoriesRequest(final ServiceRequestEvents.TopCategories request) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("featured", "true");
            params.put("limit", "1000");
            ServicesService service = getServicesService();
            service.getCategories(params, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonData, Response response) {
                    List<Category> list = Category.buildFromJson(jsonData, Vertical.Services);
                    Category.markInactiveFor(Vertical.Services);
                    Category.upsertToRealm(list);
                    ApiBus.postResponse(request, new ServiceResponseEvents.TopCategories());
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(request, new ServiceResponseEvents.TopCategories(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(request, new ServiceResponseEvents.TopCategories(), error);
        }
    }

    /**
     * Searches locations by free text, capped at 50 results.
     */
    @Subscribe
    public void onLocationsRequest(final ServiceRequestEvents.LocationsSearch request) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("q", request.query);
            params.put("limit", "50");
            ServicesService service = getServicesService();
            service.getLocations(params, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonData, Response response) {
                    List<LocationSearchItem> list = LocationSearchItem.buildFromJson(jsonData);
                    // remove dupes (by name)
                    Map<String, LocationSearchItem> cache = new LinkedHashMap<>();
                    for (LocationSearchItem item : list) {
                        String name = item.getName();
                        if(!cache.containsKey(name)) {
                            cache.put(name, item);
                        }
                    }
                    ServiceResponseEvents.LocationsSearch searchResponse = new ServiceResponseEvents.LocationsSearch();
                    searchResponse.locations = new ArrayList<>(cache.values());
                    ApiBus.postResponse(request, searchResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(request, new ServiceResponseEvents.LocationsSearch(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(request, new ServiceResponseEvents.LocationsSearch(), error);
        }
    }

    // auth token
    @Subscribe
    public void onAuthTokenRequest(final ServiceRequestEvents.RefreshAuthToken request) {
        // A logged-in user sends memberId and persistent to the member token endpoint; otherwise
        // the params stay empty and the anonymous endpoint is used.
        HashMap<String, String> params = new HashMap<>();
        boolean useAnonymousToken = true;
        CurrentUser user = AppData.getCurrentUser();
        if(user != null && user.isLoggedIn()) {
            useAnonymousToken = false;
            params.put("memberId", user.getMemberId());
            params.put("persistent", user.getPersistent());
        }

        // One callback serves both endpoints. It stores the token only when data.authToken is
        // present, and it posts the response even when the token is null.
        Callback<JsonElement> callback = new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonData, Response response) {
                // data attribute (info about auth token)
                ServiceResponseEvents.RefreshAuthToken tokenResponse = new ServiceResponseEvents.RefreshAuthToken();

                JsonObject data = JsonHelper.getJsonObjectUnderElement(jsonData, "data");

                if(data != null) {
                    tokenResponse.authToken = JsonHelper.getStringFromObject(data, "authToken", null);
                    if(tokenResponse.authToken != null) {
                        // save
                        AccountManager.getInstance().setServicesAuthToken(tokenResponse.authToken);
                    }
                }

                ApiBus.postResponse(request, tokenResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                // clear, something bad happened
                AccountManager.getInstance().clearServicesAuthToken();
                handleRetrofitError(request, new ServiceResponseEvents.RefreshAuthToken(), error);
            }
        };


        // Both branches handle errors the same way; only the service method differs.
        if(useAnonymousToken) {
            // anon token
            try {
                ServicesService service = getServicesService();
                service.getAnonymousAuthToken(params, callback);

            } catch (RetrofitError error) {
                // clear, something bad happened
                AccountManager.getInstance().clearServicesAuthToken();
                handleRetrofitError(request, new ServiceResponseEvents.RefreshAuthToken(), error);
            }

        } else {
            // user token
            try {
                ServicesService service = getServicesService();
                service.getAuthToken(params, callback);

            } catch (RetrofitError error) {
                // clear, something bad happened
                AccountManager.getInstance().clearServicesAuthToken();
                handleRetrofitError(request, new ServiceResponseEvents.RefreshAuthToken(), error);
            }

        }
    }

    // Track lead
    @Subscribe
    public void onTrackLeadRequest(final ServiceRequestEvents.TrackLead request) {
        // Fire-and-forget: no response event is posted on success or failure, and results are only
        // logged at verbose level. The map holds Object values, so isTest stays a boolean and the
        // viewport sizes stay ints.
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("leadTypeId", request.type);
            params.put("listingId", request.listingId);
            params.put("ipAddress", DeviceHelper.getIPAddress(true));
            if(request.screenType != null) {
                params.put("pageUrl", request.screenType);
            }
            if(request.listingUrl != null) {
                params.put("destinationUrl", request.listingUrl);
            }
            // Yields a string like "android-" plus the OS release, then "-Version:" plus the app's
            // version text.
            params.put("userAgent", "android-" + Build.VERSION.RELEASE
                    + "-Version:" + BuildHelper.getVersionText(mContext));
            // isTest is true for any build that BuildHelper does not report as a release.
            params.put("isTest", !BuildHelper.isReleaseVersion(mContext));
            if(request.viewportWidth != 0) {
                params.put("viewportWidth", (Object)request.viewportWidth);
            }
            if(request.viewportHeight != 0) {
                params.put("viewportHeight", (Object)request.viewportHeight);
            }

            ServicesService service = getServicesService();
            service.trackLead(params, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonData, Response response) {
                    // no data returned
                    LogHelper.logVerbose(TAG, "onTrackLeadRequest success: " + jsonData);
                }

                @Override
                public void failure(RetrofitError error) {
                    // no data returned
                    LogHelper.logVerbose(TAG, "onTrackLeadRequest failure: " + error.toString());
                }
            });
        } catch (RetrofitError error) {
            // no data returned
            LogHelper.logVerbose(TAG, "onTrackLeadRequest failure: " + error.toString());
        }
    }

    // utility methods
    @Override
    public void handleRetrofitError(RequestEvent request, final ResponseEvent response, RetrofitError error) {
        // try to find a specific error message sent from server part
        Response errorResponse = error.getResponse();
        // Without an HTTP response, such as on a network failure, control goes straight to the
        // generic handler. A client error clears the token and posts a refresh, except when the
        // failing request was itself a refresh, which would otherwise repeat. It then also falls
        // through to the generic handler with the original error.
        if(errorResponse != null) {
            if(RetrofitErrorExtensionsKt.isClientError(error)) {
                // if not already refrshing Auth Token
                if(!(response instanceof ServiceResponseEvents.RefreshAuthToken)) {
                    // a client error, possibility that auth token is expired
                    AccountManager.getInstance().clearServicesAuthToken();
                    // Posted without a request id, so nothing waits for this refresh's response.
                    ApiBus.postRequestWithoutId(new ServiceRequestEvents.RefreshAuthToken());
                }

            } else {
                // For other statuses, reads the body and joins the strings of its errors array
                // with newlines; for example ["A", "B"] gives "A\nB", which goes to the message
                // overload.
                TypedInput body = errorResponse.getBody();
                if (body != null) {
                    try {
                        JsonParser parser = new JsonParser();
                        // The whole body stream is read into a string before it is parsed.
                        JsonArray errors = JsonHelper.getJsonArrayUnderElement(parser.parse(IOUtils.toString(body.in())), "errors");
                        if (errors != null) {
                            StringBuilder errorBuilder = new StringBuilder();
                            for (JsonElement error1 : errors) {
                                if(error1.getAsString() != null) {
                                    errorBuilder.append((errorBuilder.length() > 0 ? "\n" : "") + error1.getAsString());
                                }
                            }
                            // An empty or absent errors list, or any exception while parsing,
                            // falls through to the generic handler below.
                            if (errorBuilder.length() > 0) {
                                super.handleRetrofitError(request, response, errorBuilder.toString());
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        super.handleRetrofitError(request, response, error);
    }

    /**
     * The base URL follows mApiEndpoint, and the token is attached only when AccountManager holds
     * one at build time.
     */
    private RestAdapterBuilder getBaseAdapterBuilder() {
        String restUrl;
        if (mApiEndpoint == ApiEndpoint.Stage) {
            restUrl = "https://services-api-rc.classifieds.example/";
        } else {
            restUrl = "https://services-api.classifieds.example";
        }

        RestAdapterBuilder builder = new RestAdapterBuilder(restUrl);
        if(AccountManager.getInstance().hasServicesAuthToken()) {
            builder.useServiceAuthToken();
        }

        return builder;
    }

    /**
     * Builds a new adapter and service on every call, so endpoint and token changes are picked up
     * on the very next request.
     */
    private ServicesService getServicesService() {
        RestAdapter restAdapter = getBaseAdapterBuilder().build();
        return restAdapter.create(ServicesService.class);
    }

}
