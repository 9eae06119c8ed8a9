/*
 * Turns community request events that arrive on the ApiBus into CommunityService calls, and posts
 * a matching response event for each one. initInstance creates one instance and registers it with
 * the bus. From then on each @Subscribe handler builds CommunityGraphQlParams or plain arguments,
 * sends the call, and walks the reply's Gson tree with JsonHelper in the callback. A reply is
 * first checked for an "errors" array; if one is found, its first message goes through
 * handleRetrofitError. Otherwise the parsed models go into a new response event, which is posted
 * with ApiBus.postResponse against the original request. The private helpers getCommunityDetails
 * and getFloorPlan report through Retrofit Callbacks, so handlers can chain one lookup after
 * another.
 */
package com.dranovan.classifieds.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.api.event.CommunityDataLoadEvents;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.CommunityResponseEvents;
import com.dranovan.classifieds.api.event.HomeResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.model.CommunityGraphQlParams;
import com.dranovan.classifieds.api.service.CommunityService;
import com.dranovan.classifieds.callback.GenericConsumer;
import com.dranovan.classifieds.helper.DeviceHelper;
import com.dranovan.classifieds.helper.JsonFromFileHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.CommunityListing;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FloorPlanListing;
import com.dranovan.classifieds.model.HomeListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.ListingLocation;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.JsonResponse;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommunityApi extends KslApi {
    public static String HOME_ENDPOINT = "https://homes.example/";

    /**
     * The single instance. Once it is set, initInstance does nothing more, so the bus has only one
     * registration and each request event is handled once.
     */
    private static CommunityApi sInstance;

    /**
     * Private so that instances come only from initInstance. The context is kept for reading asset
     * files and for the BaseOption storage calls.
     */
    private CommunityApi(Context context) {
        mContext = context;
    }

    /**
     * Must run before any community request event is posted. Until it runs, no subscriber on the
     * bus handles these events. Later calls, even with a different context, keep the first
     * instance and its context.
     */
    public static void initInstance(Context context) {
        if(sInstance == null) {
            sInstance = new CommunityApi(context);
            // Registering hands the @Subscribe methods below to the bus. Each request event type
            // is then routed to the handler whose parameter type matches it.
            ApiBus.register(sInstance);
        }
    }

    @Subscribe
    public void onGetBaseOptions(final CommunityRequestEvents.BaseOptions communityRequest) {
        // The defaults are read from the bundled asset file before any network call. They are
        // saved only if the request succeeds, together with the downloaded builder options. On
        // failure nothing is stored.
        final List<BaseOption> defaultOptions = BaseOption.buildOptionsFromJson(JsonFromFileHelper.loadJsonFromAssetsFile(mContext, "json/community_base_options.json"), Vertical.Communities);

        try {
            // The query-type code given here selects which GraphQL query CommunityGraphQlParams
            // builds for the base-options request.
            CommunityGraphQlParams params = new CommunityGraphQlParams(5);

            // The call takes only the query JSON, with no variables, unlike the listingsForSearch
            // calls below.
            getCommunityService().getBaseOptions(params.getQueryJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // Holds one "builder" filter option for each builder in the reply that has a
                    // name. It is empty if data.builders.list is missing.
                    List<BaseOption> newBaseOptions = new ArrayList<>();

                    // try to read builders dropdown values
                    JsonElement jsonElement = result.getJsonElement();
                    JsonObject dataJsonObject = JsonHelper.getJsonObjectUnderElement(jsonElement, "data");
                    JsonArray buildersListJsonObject = null;

                    if (dataJsonObject != null) {
                        JsonObject buildersJsonObject = JsonHelper.getJsonObjectUnderElement(dataJsonObject, "builders");

                        if (buildersJsonObject != null) {
                            buildersListJsonObject = JsonHelper.getJsonArrayUnderElement(buildersJsonObject, "list");
                        }
                    }

                    // If data, builders or list is missing, no builder options are built. Defaults
                    // are still saved and the success event is still posted.
                    if (buildersListJsonObject != null) {
                        // The sequence counts only the options actually built, so sequences stay
                        // contiguous. For example, if three builders come back and the second has
                        // no name, the other two get sequences 0 and 1.
                        int sequence = 0;
                        for (JsonElement builderElement : buildersListJsonObject) {
                            // Each list element is read as an object and its "name" is used as the
                            // option's value. A missing name gives null, and that element is
                            // skipped.
                            String value = JsonHelper.getStringFromObject(builderElement.getAsJsonObject(), "name", null);

                            if (value != null) {
                                String listingType = Vertical.Communities.toString();
                                String filterType = "builder";
                                String displayName = "Home Builder";

                                BaseOption baseOption = new BaseOption();
                                baseOption.setDisplayName(displayName);
                                baseOption.setType(filterType);
                                baseOption.setActive(true);
                                baseOption.setIsChild(false);
                                baseOption.setListingType(listingType);
                                // The id joins listing type, filter type and builder name with
                                // underscores. For a builder named Acme it reads "<listing
                                // type>_builder_Acme", so a repeated name yields the same id, and
                                // upserting it again overwrites the earlier option.
                                baseOption.setId(String.format("%s_%s_%s", listingType, filterType, value));
                                baseOption.setName(value);
                                baseOption.setKey(value);
                                baseOption.setSequence(sequence);

                                newBaseOptions.add(baseOption);

                                // Increment sequence data
                                sequence++;
                            }
                        }
                    }

                    // Mark old base options inactive
                    BaseOption.markInactiveFor(mContext, Vertical.Communities);

                    // Save defaults
                    BaseOption.upsertToRealm(mContext, defaultOptions);

                    // Save new options
                    BaseOption.upsertToRealm(mContext, newBaseOptions);

                    // Post Success
                    ApiBus.postResponse(communityRequest, new CommunityDataLoadEvents.BaseOptions());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    // A network or HTTP failure posts the same event type as success, routed
                    // through handleRetrofitError against this request.
                    handleRetrofitError(communityRequest, new CommunityDataLoadEvents.BaseOptions(), error);
                }
            });
        } catch(RetrofitError error) {
            handleRetrofitError(communityRequest, new CommunityDataLoadEvents.BaseOptions(), error);
        }
    }

    /**
     * Answers a map-style request for community ids and coordinates. It runs the listings search
     * with query type 1 and reduces each result node to a ListingLocation.
     */
    @Subscribe
    public void onLocationListingsIdsSearch(final CommunityRequestEvents.LocationListingIdsSearch locationListingIdsRequest) {
        // getListingsSearchQueryParams calls this consumer right away, on the same thread, with a
        // new empty JsonObject. The query value is not passed on to performListingsSearch, which
        // builds its own parameters from the request.
        getListingsSearchQueryParams(locationListingIdsRequest, new GenericConsumer<JsonElement>() {
            @Override
            public void accept(JsonElement query) {
                if(query == null) {
                    handleRetrofitError(locationListingIdsRequest, new CommunityResponseEvents.LocationListingIdsResponseEvent(), "Error with search");
                    return;
                }

                performListingsSearch(1, locationListingIdsRequest, new ApiCallback() {
                    @Override
                    public void callSuccess(JsonResponse result, Response response) {
                        // The request key is copied onto the response so subscribers can match it
                        // to the request they sent.
                        CommunityResponseEvents.LocationListingIdsResponseEvent locationListingsResponseEvent = new CommunityResponseEvents.LocationListingIdsResponseEvent();
                        locationListingsResponseEvent.requestKey = locationListingIdsRequest.requestKey;

                        // find errors
                        JsonElement jsonElement = result.getJsonElement();
                        // A GraphQL reply can arrive with a successful HTTP status and still carry
                        // an "errors" array. In that case only the first error's message is
                        // reported, or an empty string if it has none.
                        JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                        if(errorsJsonArray != null && errorsJsonArray.size() > 0) {
                            JsonElement errorElement = errorsJsonArray.get(0);
                            String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                            handleRetrofitError(locationListingIdsRequest, locationListingsResponseEvent, message);
                            return;
                        }

                        // get listing locations
                        JsonObject dataJsonObject = JsonHelper.getJsonObjectUnderElement(jsonElement, "data");

                        // Despite its name, this variable holds the data.builderCommunities object
                        // from the reply.
                        JsonObject featuredBannersJsonObject = null;
                        if(dataJsonObject != null) {
                            featuredBannersJsonObject = JsonHelper.getJsonObjectUnderElement(dataJsonObject, "builderCommunities");
                        }

                        JsonArray edgesJsonArray = null;
                        if (featuredBannersJsonObject != null) {
                            edgesJsonArray = JsonHelper.getJsonArrayUnderElement(featuredBannersJsonObject, "edges");
                        }

                        // If there are no edges, listings is never assigned here. The response is
                        // still posted as a success, with whatever default the event class gives.
                        if(edgesJsonArray != null) {
                            locationListingsResponseEvent.listings = new ArrayList<>(edgesJsonArray.size());

                            // idNum counts every edge, including skipped ones, so it matches the
                            // node's position in the edges array. For edges [valid, no slug,
                            // valid], the two kept locations get idNum 0 and 2.
                            int idNum = 0;
                            for (JsonElement builderCommunity : edgesJsonArray) {
                                JsonObject nodeJsonObject = JsonHelper.getJsonObjectUnderElement(builderCommunity, "node");

                                ListingLocation listingLocation = new ListingLocation();
                                // Each field falls back to a default when missing: slug to an
                                // empty string, lat and lon to 0.0. The filter below uses these
                                // defaults to drop incomplete nodes.
                                listingLocation.id = JsonHelper.getStringFromElement(nodeJsonObject, "slug", "");
                                listingLocation.idNum = idNum;
                                listingLocation.lat = JsonHelper.getDoubleFromElement(nodeJsonObject, "lat", 0.0D);
                                listingLocation.lon = JsonHelper.getDoubleFromElement(nodeJsonObject, "lon", 0.0D);

                                // A location is kept only if its slug is non-empty and both
                                // coordinates are non-zero. A point with a latitude or longitude
                                // of exactly 0.0 is dropped along with those missing coordinates.
                                if (!listingLocation.id.isEmpty() && listingLocation.lat != 0.0 && listingLocation.lon != 0.0) {
                                    locationListingsResponseEvent.listings.add(listingLocation);
                                }

                                idNum++;
                            }
                        }
                        // Post response
                        ApiBus.postResponse(locationListingIdsRequest, locationListingsResponseEvent);
                    }

                    @Override
                    public void callFailure(RetrofitError error) {
                        // Failure responses are new events without the request key. Matching then
                        // relies on the request passed to handleRetrofitError.
                        handleRetrofitError(locationListingIdsRequest, new CommunityResponseEvents.LocationListingIdsResponseEvent(), error);
                    }
                });
            }
        });
    }

    /**
     * Handles the paged community search with query type 0. It returns builder communities as
     * CommunityListing objects, together with the server's total count.
     */
    @Subscribe
    public void onListingsSearch(final CommunityRequestEvents.ListingsSearch listingsRequest) {
        // The event bus also delivers a subclass event to handlers registered for its superclass.
        // Without this early return, a LocationListingIdsSearch would run this search as well as
        // its own handler, and two responses would be posted.
        if(listingsRequest instanceof CommunityRequestEvents.LocationListingIdsSearch) {
            return;
        }

        getListingsSearchQueryParams(listingsRequest, new GenericConsumer<JsonElement>() {
            @Override
            public void accept(JsonElement query) {
                if(query == null) {
                    // A failure here is a ListingsSearch response with a null list and a count of
                    // 0, the same shape used for every failure in this handler.
                    handleRetrofitError(listingsRequest, new CommunityResponseEvents.ListingsSearch(null, 0), "Error with search");
                    return;
                }

                performListingsSearch(0, listingsRequest, new ApiCallback() {
                    @Override
                    public void callSuccess(JsonResponse result, Response response) {
                        JsonElement jsonElement = result.getJsonElement();

                        // find errors
                        JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                        if(errorsJsonArray != null && errorsJsonArray.size() > 0) {
                            JsonElement errorElement = errorsJsonArray.get(0);
                            String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                            handleRetrofitError(listingsRequest, new CommunityResponseEvents.ListingsSearch(null, 0), message);
                            return;
                        }

                        // get total listing count
                        int totalListingsCount = 0;
                        JsonObject dataJsonObject = JsonHelper.getJsonObjectUnderElement(jsonElement, "data");

                        JsonObject featuredBannersJsonObject = null;
                        if(dataJsonObject != null) {
                            featuredBannersJsonObject = JsonHelper.getJsonObjectUnderElement(dataJsonObject, "builderCommunities");
                        }

                        if(featuredBannersJsonObject != null) {
                            totalListingsCount = JsonHelper.getIntFromObject(featuredBannersJsonObject, "count", 0);
                        }

                        // build item list
                        List<CommunityListing> listings = CommunityListing.convertFromJsonResponse(DataStore.Companion.getRealm(), featuredBannersJsonObject);
                        if(listings != null) {
                            for(CommunityListing listing : listings) {
                                // Each listing from the search is flagged for an extra populate
                                // step, which lets other code tell search results apart from fully
                                // loaded records.
                                listing.setNeedsExtraPopulate(true);
                            }
                        }

                        // Post response
                        CommunityResponseEvents.ListingsSearch listingsResponseEvent = new CommunityResponseEvents.ListingsSearch(listings, totalListingsCount);
                        listingsResponseEvent.requestKey = listingsRequest.requestKey;
                        // The featured flag is copied from the request, so subscribers can tell
                        // featured-search replies from ordinary ones.
                        listingsResponseEvent.featured = listingsRequest.featured;
                        listingsResponseEvent.totalListingsCount = totalListingsCount;
                        listingsResponseEvent.totalListingsCountSet = true;
                        ApiBus.postResponse(listingsRequest, listingsResponseEvent);
                    }

                    @Override
                    public void callFailure(RetrofitError error) {
                        handleRetrofitError(listingsRequest, new CommunityResponseEvents.ListingsSearch(null, 0), error);
                    }
                });
            }
        });
    }

    @Subscribe
    public void onRequestListingDetail(final CommunityRequestEvents.ListingDetail listingDetailRequest) {
        // Delegates to getCommunityDetails. A reply with no builderCommunity still counts as
        // success, so the posted event can carry a null listing.
        getCommunityDetails(listingDetailRequest.listingId, new Callback<CommunityListing>() {
            @Override
            public void success(CommunityListing communityListing, Response response) {
                CommunityResponseEvents.ListingDetail listingDetail = new CommunityResponseEvents.ListingDetail();
                listingDetail.listing = communityListing;
                ApiBus.postResponse(listingDetailRequest, listingDetail);
            }

            @Override
            public void failure(RetrofitError error) {
                // Covers network failures and GraphQL errors alike, since getCommunityDetails
                // turns both into a RetrofitError.
                handleRetrofitError(listingDetailRequest, new CommunityResponseEvents.ListingDetail(), error);
            }
        });
    }

    @Subscribe
    public void onRequestFloorPlans(final CommunityRequestEvents.FloorPlans floorPlansRequest) {
        try {
            // Builds a query for the given listing id with query-type code 3, then sends it
            // through the shared listingsForSearch endpoint.
            CommunityGraphQlParams params = new CommunityGraphQlParams(floorPlansRequest.listingId, 3);

            getCommunityService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CommunityResponseEvents.FloorPlans floorPlansResponseEvent = new CommunityResponseEvents.FloorPlans();

                    // find errors
                    JsonElement jsonElement = result.getJsonElement();
                    // The check is made before any parsing, so an error reply never fills in
                    // plans.
                    JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                    if(errorsJsonArray != null && errorsJsonArray.size() > 0) {
                        JsonElement errorElement = errorsJsonArray.get(0);
                        String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                        handleRetrofitError(floorPlansRequest, floorPlansResponseEvent, message);
                        return;
                    }

                    // get floor plans
                    JsonObject dataJsonObject = JsonHelper.getJsonObjectUnderElement(jsonElement, "data");
                    if (dataJsonObject != null) {
                        // The whole data object goes to FloorPlanListing for conversion. If data
                        // is missing, plans stays unset and the event is still posted as a
                        // success.
                        floorPlansResponseEvent.plans = FloorPlanListing.Companion.convertFromJsonResponse(dataJsonObject);
                    }

                    // Post success
                    ApiBus.postResponse(floorPlansRequest, floorPlansResponseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(floorPlansRequest, new CommunityResponseEvents.FloorPlans(), error);
                }
            });
        } catch(RetrofitError error) {
            handleRetrofitError(floorPlansRequest, new CommunityResponseEvents.FloorPlans(), error);
        }
    }

    /**
     * Loads one floor plan by slug. When requestCommunity is set, the parent community is fetched
     * first so the floor plan can be built from the full CommunityListing, not just its id.
     */
    @Subscribe
    public void onRequestFloorPlan(final CommunityRequestEvents.FloorPlan floorPlanRequest) {
        try {
            if (floorPlanRequest.requestCommunity) {
                // The two calls run one after the other: the floor-plan request starts only after
                // the community lookup succeeds. A failure in either step posts a single FloorPlan
                // failure event.
                getCommunityDetails(floorPlanRequest.communityId, new Callback<CommunityListing>() {
                    @Override
                    public void success(final CommunityListing communityListing, Response response) {
                        // communityId is passed as null because getFloorPlan prefers the
                        // CommunityListing object when both are given. A null community from the
                        // first step makes getFloorPlan fall back to the null id.
                        getFloorPlan(floorPlanRequest.slug, null, communityListing, new Callback<FloorPlanListing>() {
                            @Override
                            public void success(FloorPlanListing floorPlanListing, Response response) {
                                // Post response
                                CommunityResponseEvents.FloorPlan floorPlanResponseEvent = new CommunityResponseEvents.FloorPlan();
                                floorPlanResponseEvent.listing = floorPlanListing;
                                ApiBus.postResponse(floorPlanRequest, floorPlanResponseEvent);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                handleRetrofitError(floorPlanRequest, new CommunityResponseEvents.FloorPlan(), error);
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleRetrofitError(floorPlanRequest, new CommunityResponseEvents.FloorPlan(), error);
                    }
                });
            } else{
                // Without a community lookup, the floor plan is tied to the parent only through
                // the id from the request.
                getFloorPlan(floorPlanRequest.slug, floorPlanRequest.communityId, null, new Callback<FloorPlanListing>() {
                    @Override
                    public void success(FloorPlanListing floorPlanListing, Response response) {
                        // Post response
                        CommunityResponseEvents.FloorPlan floorPlanResponseEvent = new CommunityResponseEvents.FloorPlan();
                        floorPlanResponseEvent.listing = floorPlanListing;
                        ApiBus.postResponse(floorPlanRequest, floorPlanResponseEvent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleRetrofitError(floorPlanRequest, new CommunityResponseEvents.FloorPlan(), error);
                    }
                });
            }
        } catch(RetrofitError error) {
            handleRetrofitError(floorPlanRequest, new CommunityResponseEvents.FloorPlan(), error);
        }
    }

    @Subscribe
    public void onRequestFavorites(final CommunityRequestEvents.UserFavoriteListingsSearch listingRequest) {
        try {
            // Favorites come from a separate account service, so this call builds its service
            // against that base URL instead of the default adapter.
            getCommunityService("https://myaccount.example").getHomeBuildFavorites(listingRequest.pageNum, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    JsonElement jsonElement = result.getJsonElement();
                    // This reply is not checked for an "errors" array. The favorites JSON goes
                    // straight to the converter.
                    List<Listing> listings = new CommunityFavoritesJsonConverter().convertFromFavoritesJsonResponse(jsonElement);

                    // Post response
                    CommunityResponseEvents.UserFavoriteListingsSearch listingsResponseEvent = new CommunityResponseEvents.UserFavoriteListingsSearch();
                    listingsResponseEvent.listings = listings;

                    JsonObject metaObject = JsonHelper.getJsonObjectUnderElement(jsonElement, "meta");

                    // The total comes from meta.totalFavorites, defaulting to 0. It is used for
                    // both listingsCount and totalListingsCount, so both reflect the server total
                    // rather than the size of this page.
                    int totalListingsCount = JsonHelper.getIntFromObject(metaObject, "totalFavorites", 0);

                    listingsResponseEvent.listingsCount = totalListingsCount;
                    listingsResponseEvent.totalListingsCount = totalListingsCount;
                    listingsResponseEvent.totalListingsCountSet = true;
                    ApiBus.postResponse(listingRequest, listingsResponseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(listingRequest, new CommunityResponseEvents.UserFavoriteListingsSearch(), error);
                }
            });
        } catch(RetrofitError error) {
            handleRetrofitError(listingRequest, new CommunityResponseEvents.UserFavoriteListingsSearch(), error);
        }
    }

    @Subscribe
    public void onRequestMoveInReadyListings(final CommunityRequestEvents.MoveInReadyListingsSearch moveInRequest) {
        try {
            // Builds a query for the community id with query-type code 4, then sends it through
            // the shared listingsForSearch endpoint.
            CommunityGraphQlParams params = new CommunityGraphQlParams(moveInRequest.listingId, 4);

            getCommunityService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    JsonElement jsonElement = result.getJsonElement();

                    // find errors
                    JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                    if(errorsJsonArray != null && errorsJsonArray.size() > 0) {
                        JsonElement errorElement = errorsJsonArray.get(0);
                        String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                        // Failures here post a HomeResponseEvents.ListingsSearch, because the
                        // results are home listings even though the request is a community event.
                        handleRetrofitError(moveInRequest, new HomeResponseEvents.ListingsSearch(null, 0), message);
                        return;
                    }

                    List<HomeListing> homes = new ArrayList<>();
                    int totalListingsCount = 0;

                    // get total listing count
                    JsonObject dataJsonObject = JsonHelper.getJsonObjectUnderElement(jsonElement, "data");
                    if(dataJsonObject != null) {
                        JsonObject communityJsonObject = JsonHelper.getJsonObjectUnderElement(dataJsonObject, "builderCommunity");
                        if (communityJsonObject != null) {
                            JsonArray moveInJsonArray = JsonHelper.getJsonArrayUnderElement(communityJsonObject, "moveinready");
                            // A missing moveinready array is replaced with an empty one, so the
                            // loop below simply adds nothing. A community with no move-in-ready
                            // homes still posts an empty success.
                            if (moveInJsonArray == null) {
                                moveInJsonArray = new JsonArray();
                            }
                            for (JsonElement moveInElement : moveInJsonArray) {
                                // Elements that cannot be converted come back as null and are
                                // skipped.
                                HomeListing home = HomeListing.convertFromMoveInReadyJson(DataStore.Companion.getRealm(), moveInElement);
                                if (home != null) {
                                    homes.add(home);
                                }
                            }

                            // The count is the number of homes actually converted, not a server
                            // figure. For five elements where one converts to null, the count is
                            // 4.
                            totalListingsCount = homes.size();
                        }
                    }

                    // Post response
                    HomeResponseEvents.ListingsSearch listingsResponseEvent = new HomeResponseEvents.ListingsSearch(homes, totalListingsCount);
                    listingsResponseEvent.requestKey = moveInRequest.requestKey;
                    listingsResponseEvent.featured = moveInRequest.featured;
                    listingsResponseEvent.totalListingsCount = totalListingsCount;
                    listingsResponseEvent.totalListingsCountSet = true;
                    ApiBus.postResponse(moveInRequest, listingsResponseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(moveInRequest, new HomeResponseEvents.ListingsSearch(null, 0), error);
                }
            });
        } catch(RetrofitError error) {
            handleRetrofitError(moveInRequest, new HomeResponseEvents.ListingsSearch(null, 0), error);
        }
    }

    @Subscribe
    public void onEmailSeller(final CommunityRequestEvents.EmailSeller emailSellerRequest) {
        try {
            // AppData.getCurrentUser() is called here, but its return value is not used by this
            // method.
            AppData.getCurrentUser();

            // The contact fields go to the service exactly as the request carries them. This reply
            // is not checked for an "errors" array, so any HTTP success posts an empty EmailSeller
            // event.
            getCommunityService()
                    .emailSellerOfListing(emailSellerRequest.listingId, emailSellerRequest.firstName, emailSellerRequest.lastName, emailSellerRequest.message, emailSellerRequest.email, emailSellerRequest.phone,
                            new ApiCallback() {
                        @Override
                        public void callSuccess(JsonResponse result, Response response) {
                            CommunityResponseEvents.EmailSeller emailSeller = new CommunityResponseEvents.EmailSeller();
                            ApiBus.postResponse(emailSellerRequest, emailSeller);
                        }

                        @Override
                        public void callFailure(RetrofitError error) {
                            handleRetrofitError(emailSellerRequest, new CommunityResponseEvents.EmailSeller(), error);
                        }
                    });
        } catch(RetrofitError error) {
            handleRetrofitError(emailSellerRequest, new CommunityResponseEvents.EmailSeller(), error);
        }
    }

    @Subscribe
    public void onFlagFloorPlanListing(final CommunityRequestEvents.FlagFloorPlanListing flagListingRequest) {
        try {
            // Sends a report for a floor-plan listing. It includes a fixed client label, the
            // reporter's details, the device IP address from DeviceHelper, the report time and
            // member id, and each report reason as an integer flag.
            getCommunityService()
                    .flagFloorPlanListing(flagListingRequest.listingId, "app - Android",
                            flagListingRequest.name, flagListingRequest.email,
                            flagListingRequest.explanation, DeviceHelper.getIPAddress(true),
                            flagListingRequest.reportTime, flagListingRequest.memberId,
                            flagListingRequest.fraud ? 1 : 0,
                            flagListingRequest.badInfo ? 1 : 0,
                            flagListingRequest.miscategorized ? 1 : 0,
                            flagListingRequest.inappropriate ? 1 : 0,
                            flagListingRequest.duplicate ? 1 : 0,
                            new ApiCallback() {
                        @Override
                        public void callSuccess(JsonResponse result, Response response) {
                            // find errors
                            JsonElement jsonElement = result.getJsonElement();
                            // The reply is checked for GraphQL-style errors even though this is a
                            // flag call. The first error message turns the result into a failure.
                            JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                            if(errorsJsonArray != null && errorsJsonArray.size() > 0) {
                                JsonElement errorElement = errorsJsonArray.get(0);
                                String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                                handleRetrofitError(flagListingRequest, new CommunityResponseEvents.FlagFloorPlanListing(), message);
                                return;
                            }

                            CommunityResponseEvents.FlagFloorPlanListing flagResponse = new CommunityResponseEvents.FlagFloorPlanListing();
                            ApiBus.postResponse(flagListingRequest, flagResponse);
                        }

                        @Override
                        public void callFailure(RetrofitError error) {
                            handleRetrofitError(flagListingRequest, new CommunityResponseEvents.FlagFloorPlanListing(), error);
                        }
                    });
        } catch(RetrofitError error) {
            handleRetrofitError(flagListingRequest, new CommunityResponseEvents.FlagFloorPlanListing(), error);
        }
    }

    @Subscribe
    public void onAddFavoriteFloorPlan(final CommunityRequestEvents.AddFavoriteFloorPlan addFavoriteRequest) {
        try {
            // The parameters are built from the whole request object, so the listing to favorite
            // and the mutation are defined by CommunityGraphQlParams, not by this method.
            CommunityGraphQlParams params = new CommunityGraphQlParams(addFavoriteRequest);

            getCommunityService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // find errors
                    JsonElement jsonElement = result.getJsonElement();
                    JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                    if (errorsJsonArray != null && errorsJsonArray.size() > 0) {
                        JsonElement errorElement = errorsJsonArray.get(0);
                        String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                        handleRetrofitError(addFavoriteRequest, new KslResponseEvents.AddFavorite(), message);
                        return;
                    }

                    KslResponseEvents.AddFavorite addFavoriteResponse = new KslResponseEvents.AddFavorite();
                    // The listing is echoed back from the request rather than read from the reply,
                    // so subscribers know which listing changed state.
                    addFavoriteResponse.listing = addFavoriteRequest.listing;
                    ApiBus.postResponse(addFavoriteRequest, addFavoriteResponse);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(addFavoriteRequest, new KslResponseEvents.AddFavorite(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(addFavoriteRequest, new KslResponseEvents.AddFavorite(), error);
        }
    }

    @Subscribe
    public void onRemoveFavoriteFloorPlan(final CommunityRequestEvents.RemoveFavoriteFloorPlan removeFavoriteRequest) {
        try {
            // Mirrors the add handler. The request object alone determines the mutation that
            // CommunityGraphQlParams builds.
            CommunityGraphQlParams params = new CommunityGraphQlParams(removeFavoriteRequest);

            getCommunityService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // find errors
                    JsonElement jsonElement = result.getJsonElement();
                    JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                    if(errorsJsonArray != null && errorsJsonArray.size() > 0) {
                        JsonElement errorElement = errorsJsonArray.get(0);
                        String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                        handleRetrofitError(removeFavoriteRequest, new KslResponseEvents.RemoveFavorite(), message);
                        return;
                    }

                    KslResponseEvents.RemoveFavorite removeFavoriteResponse = new KslResponseEvents.RemoveFavorite();
                    // The listing is echoed back from the request, as in the add handlers, so the
                    // listing's UI can update.
                    removeFavoriteResponse.listing = removeFavoriteRequest.listing;
                    ApiBus.postResponse(removeFavoriteRequest, removeFavoriteResponse);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(removeFavoriteRequest, new KslResponseEvents.RemoveFavorite(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(removeFavoriteRequest, new KslResponseEvents.RemoveFavorite(), error);
        }
    }

    /**
     * Works the same way as onAddFavoriteFloorPlan but takes the general AddFavorite request. Both
     * post KslResponseEvents.AddFavorite, so subscribers see one event type for either kind of
     * favorite.
     */
    @Subscribe
    public void onAddFavorite(final CommunityRequestEvents.AddFavorite addFavorite) {
        try {
            // The request's own fields decide the query and variables that are sent.
            CommunityGraphQlParams params = new CommunityGraphQlParams(addFavorite);

            getCommunityService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // find errors
                    final JsonElement jsonElement = result.getJsonElement();
                    JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                    if (errorsJsonArray != null && errorsJsonArray.size() > 0) {
                        JsonElement errorElement = errorsJsonArray.get(0);
                        String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                        handleRetrofitError(addFavorite, new KslResponseEvents.AddFavorite(), message);
                        return;
                    }

                    KslResponseEvents.AddFavorite addFavoriteResponse = new KslResponseEvents.AddFavorite();
                    addFavoriteResponse.listing = addFavorite.listing;
                    ApiBus.postResponse(addFavorite, addFavoriteResponse);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(addFavorite, new KslResponseEvents.AddFavorite(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(addFavorite, new KslResponseEvents.AddFavorite(), error);
        }
    }

    /**
     * The general-favorite counterpart of onRemoveFavoriteFloorPlan. It posts the same
     * KslResponseEvents.RemoveFavorite type.
     */
    @Subscribe
    public void onRemoveFavorite(final CommunityRequestEvents.RemoveFavorite removeFavorite) {
        try {
            CommunityGraphQlParams params = new CommunityGraphQlParams(removeFavorite);

            getCommunityService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // find errors
                    JsonElement jsonElement = result.getJsonElement();
                    JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                    if(errorsJsonArray != null && errorsJsonArray.size() > 0) {
                        JsonElement errorElement = errorsJsonArray.get(0);
                        String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                        handleRetrofitError(removeFavorite, new KslResponseEvents.RemoveFavorite(), message);
                        return;
                    }

                    KslResponseEvents.RemoveFavorite removeFavoriteResponse = new KslResponseEvents.RemoveFavorite();
                    removeFavoriteResponse.listing = removeFavorite.listing;
                    // The listing in the response is the request's listing, so it is the same
                    // object the caller passed in.
                    ApiBus.postResponse(removeFavorite, removeFavoriteResponse);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(removeFavorite, new KslResponseEvents.RemoveFavorite(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(removeFavorite, new KslResponseEvents.RemoveFavorite(), error);
        }
    }

    /**
     * Fetches one builder community by id with query-type code 2 and reports the result to a
     * Retrofit Callback instead of the bus, so handlers can chain it or wrap it in their own
     * events.
     */
    private void getCommunityDetails(String listingId, final Callback<CommunityListing> callback) {
        try {
            CommunityGraphQlParams params = new CommunityGraphQlParams(listingId, 2);

            getCommunityService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // find errors
                    JsonElement jsonElement = result.getJsonElement();
                    JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                    if(errorsJsonArray != null && errorsJsonArray.size() > 0) {
                        JsonElement errorElement = errorsJsonArray.get(0);
                        String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                        // GraphQL errors become a RetrofitError.unexpectedError with an empty URL
                        // that wraps the first message. Callers then handle network failures and
                        // server-reported errors through the same failure method.
                        Exception exception = new Exception(message);
                        callback.failure(RetrofitError.unexpectedError("", exception));
                        return;
                    }

                    // get community details
                    CommunityListing listing = null;
                    JsonObject dataJsonObject = JsonHelper.getJsonObjectUnderElement(jsonElement, "data");
                    if(dataJsonObject != null) {
                        JsonObject communityJsonObject = JsonHelper.getJsonObjectUnderElement(dataJsonObject, "builderCommunity");
                        if (communityJsonObject != null) {
                            listing = CommunityListing.convertFromJson(DataStore.Companion.getRealm(), communityJsonObject);
                        }
                    }
                    callback.success(listing, response);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    callback.failure(error);
                }
            });
        } catch(RetrofitError error) {
            // A RetrofitError thrown while setting up the call goes to the same callback, so the
            // caller hears back through exactly one of success or failure.
            callback.failure(error);
        }
    }

    /**
     * Fetches a floor plan by slug with query-type code 8. The result is tied to its parent
     * through either the full CommunityListing or just the community id.
     */
    private void getFloorPlan(String slug, final String communityId, final CommunityListing communityListing, final Callback<FloorPlanListing> callback) {
        try {
            CommunityGraphQlParams params = new CommunityGraphQlParams(slug, 8);

            getCommunityService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // find errors
                    JsonElement jsonElement = result.getJsonElement();
                    JsonArray errorsJsonArray = JsonHelper.getJsonArrayUnderElement(jsonElement, "errors");
                    if(errorsJsonArray != null && errorsJsonArray.size() > 0) {
                        JsonElement errorElement = errorsJsonArray.get(0);
                        String message = JsonHelper.getStringFromElement(errorElement, "message", "");
                        // Server-reported errors are wrapped the same way as in
                        // getCommunityDetails, as an unexpectedError with an empty URL and the
                        // first error message.
                        Exception exception = new Exception(message);
                        callback.failure(RetrofitError.unexpectedError("", exception));
                        return;
                    }

                    // get floor plan
                    FloorPlanListing floorPlanListing = null;
                    JsonObject dataJsonObject = JsonHelper.getJsonObjectUnderElement(jsonElement, "data");
                    if(dataJsonObject != null) {
                        // This lookup uses getJsonObjectUnderObject, unlike the
                        // getJsonObjectUnderElement calls used elsewhere in this class.
                        JsonObject floorPlanObject = JsonHelper.getJsonObjectUnderObject(dataJsonObject, "floorPlan");

                        // A non-null CommunityListing takes priority over communityId. If
                        // floorPlan is missing from the reply, floorPlanListing stays null and is
                        // still delivered through success.
                        if(floorPlanObject != null && communityListing != null) {
                            floorPlanListing = FloorPlanListing.Companion.convertFromJson(floorPlanObject, communityListing);
                        } else if(floorPlanObject != null) {
                            floorPlanListing = FloorPlanListing.Companion.convertFromJson(floorPlanObject, communityId);
                        }
                    }
                    callback.success(floorPlanListing, response);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    callback.failure(error);
                }
            });
        } catch(RetrofitError error) {
            callback.failure(error);
        }
    }

    /**
     * Invokes the consumer at once, on the calling thread, with a new empty JsonObject. The
     * listingsRequest argument is not read here.
     */
    private void getListingsSearchQueryParams(CommunityRequestEvents.ListingsSearch listingsRequest, GenericConsumer<JsonElement> callback) {
        JsonObject dummy = new JsonObject();

        callback.accept(dummy);
    }
    /**
     * Shared by both listing searches. queryType tells CommunityGraphQlParams which query to
     * build: the location-id handler passes 1 and the paged search passes 0. Replies go straight
     * to the caller's ApiCallback.
     */
    private void performListingsSearch(int queryType, CommunityRequestEvents.ListingsSearch listingsRequest, ApiCallback callback) {
        try {
            CommunityGraphQlParams params = new CommunityGraphQlParams(listingsRequest, queryType);
            getCommunityService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), callback);
        } catch(RetrofitError error) {
            // A RetrofitError thrown during setup is passed to the callback's failure method, so
            // both searches handle it in the same place as network failures.
            callback.failure(error);
        }
    }

    /**
     * Uses the default REST adapter. Only the favorites list asks for a specific base URL.
     */
    private CommunityService getCommunityService() {
        return getCommunityService(null);
    }

    private CommunityService getCommunityService(String url) {
        // A null url selects the default adapter; any other value builds an adapter for that base
        // URL. A new service is created from the adapter on every call.
        return (url == null ? getRestAdapter() : getRestAdapter(url)).create(CommunityService.class);
    }
}
