/*
 * Serves car-listing requests that arrive as events on an Otto bus. Each @Subscribe handler turns
 * a request event into a Retrofit CarService call and posts a matching response event through
 * ApiBus, or routes the error through handleRetrofitError. Reference-data handlers (base options,
 * makes, models, trims) also write their results into Realm. Listing searches are built with
 * Elasticsearch-style builders, may wait for a zip-to-coordinates lookup first, and are followed
 * by a second request for favorite counts. Posting a listing is a chain: create a stub when the
 * listing has no server id, upload photos, send the edit, then update the local Realm copy.
 * initInstance must run once before any request event is posted, since it creates the singleton,
 * stores its Context and registers it on the bus.
 */
package com.dranovan.classifieds.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.api.event.GeneralDataLoadEvents;
import com.dranovan.classifieds.api.event.KslRequestEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.api.model.CarsElasticSearchBuilder;
import com.dranovan.classifieds.api.model.CarsSearchBuilder;
import com.dranovan.classifieds.api.model.FeaturedCarsElasticSearchBuilder;
import com.dranovan.classifieds.api.service.CarService;
import com.dranovan.classifieds.callback.GenericConsumer;
import com.dranovan.classifieds.helper.BaseOptionHelper;
import com.dranovan.classifieds.helper.DeviceHelper;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.JsonFromFileHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.helper.LogHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.CarInfo;
import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.model.CarMake;
import com.dranovan.classifieds.model.CarModel;
import com.dranovan.classifieds.model.CarTrim;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.RemoteSavedSearch;
import com.dranovan.classifieds.model.SavedSearch;
import com.dranovan.classifieds.model.SearchLocation;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.JsonResponse;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Singleton handler for the Cars vertical; shared request plumbing such as handleRetrofitError,
 * updateListingPhotos and the featured-dates purchase flow comes from KslApi, while this class
 * supplies the car endpoints and response parsing.
 */
public class CarApi extends KslApi {

    /**
     * Holds the one registered instance; it is assigned only inside initInstance and is never
     * cleared.
     */
    private static CarApi sInstance;

    /**
     * Private so that the only way to get an instance is initInstance, which also wires up the bus
     * registration.
     */
    private CarApi() {
    }

    /**
     * Only the first call has any effect; a later call with a different Context keeps the first
     * instance and its original Context.
     */
    public static void initInstance(Context mContext) {
        if (sInstance == null) {
            sInstance = new CarApi();
            // The Context is stored before registration, so it is already set by the time the bus
            // can hand this object a request; handlers such as onGetBaseOptions read mContext.
            sInstance.mContext = mContext;
            ApiBus.register(sInstance); // attach otto event listeners in this class to bus
        }
    }

    // General Data Events
    @Subscribe
    public void onGetBaseOptions(final CarRequestEvents.BaseOptions e) {
        // The bundled asset is parsed synchronously on the posting thread before the network call
        // starts, and the callback captures the result, so local defaults are written even though
        // the remote fetch runs later.
        List<BaseOption> localOptions = BaseOption.buildOptionsFromJson(JsonFromFileHelper.loadJsonFromAssetsFile(mContext, "json/car_base_options.json"), Vertical.Cars);
        try {
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // Parsed on success only, so a failed fetch leaves the stored options
                    // unchanged instead of marking them inactive.
                    List<BaseOption> remoteOpts = BaseOption.buildOptionsFromJson(result.getJsonElement(), Vertical.Cars);
                    // All stored Cars options are marked inactive first, so any option that is not
                    // re-upserted by one of the two lists below stays inactive.
                    BaseOption.markInactiveFor(mContext, Vertical.Cars);
                    // Local options are written before the remote ones, so when both lists hold
                    // the same option the remote write comes last.
                    BaseOption.upsertToRealm(mContext, localOptions);
                    // Runs after the local options are stored and before the remote ones are
                    // written.
                    BaseOptionHelper.padMinMaxYears(Vertical.Cars);
                    BaseOption.upsertToRealm(mContext, remoteOpts);
                    ApiBus.postResponse(e, new CarResponseEvents.BaseOptions());
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.BaseOptions(), error);
                }
            };
            // Network and HTTP failures arrive through callFailure; the surrounding catch handles
            // only a RetrofitError thrown synchronously while the call is being set up.
            getCarService().getBaseOptions(cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.BaseOptions(), error);
        }
    }

    @Subscribe
    public void onGetMakes(final CarRequestEvents.Makes e) {
        try {
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // Same pattern as base options: mark every stored make inactive, then upsert
                    // what the server returned, so makes missing from the response end up
                    // inactive.
                    List<CarMake> makes = CarMake.buildFromJson(result.getJsonElement());
                    CarMake.markInactiveFor(mContext);
                    CarMake.upsertToRealm(mContext, makes);

                    ApiBus.postResponse(e, new CarResponseEvents.Makes());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.Makes(), error);
                }
            };
            getCarService().getCarMakes(cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.Makes(), error);
        }
    }

    @Subscribe
    public void onGetModelsForMake(final CarRequestEvents.ModelsForMake e) {
        try {
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    List<CarModel> models = CarModel.buildFromJson(result.getJsonElement());
                    // The inactive marking is limited to the requested make, so models of other
                    // makes stored earlier are left alone.
                    CarModel.markInactiveFor(mContext, e.make);
                    CarModel.upsertToRealm(mContext, models);

                    // Unlike makes, the parsed models go back on the response event as well, so
                    // the subscriber can use them without querying Realm; failures carry null.
                    ApiBus.postResponse(e, new CarResponseEvents.ModelsForMake(models));
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.ModelsForMake(null), error);
                }
            };
            getCarService().getModelsForMake(e.make, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.ModelsForMake(null), error);
        }
    }

    @Subscribe
    public void onGetTrimsForMake(final CarRequestEvents.TrimsForMakeModel e) {
        try {
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // Trims are built with the make and model taken from the request, and only
                    // that make/model pair is marked inactive before the upsert.
                    List<CarTrim> trims = CarTrim.buildFromJson(e.make, e.model, result.getJsonElement());
                    CarTrim.markInactiveFor(mContext, e.make, e.model);
                    CarTrim.upsertToRealm(mContext, trims);

                    ApiBus.postResponse(e, new CarResponseEvents.TrimsForMakeModel(trims));
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.TrimsForMakeModel(null), error);
                }
            };
            getCarService().getTrimsForMakeModel(e.make, e.model, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.TrimsForMakeModel(null), error);
        }
    }

    @Subscribe
    public void onGetCarInfoForVin(final CarRequestEvents.CarInfoForVin e) {
        try {
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.CarInfoForVin event = new CarResponseEvents.CarInfoForVin();
                    // The response status is copied next to the parsed info, so the subscriber
                    // sees the server's status even when carInfo could not be built from the body.
                    event.status = result.getResponseStatus();
                    event.carInfo = CarInfo.buildFromJson(result.getJsonElement());
                    ApiBus.postResponse(e, event);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.CarInfoForVin(), error);
                }
            };
            getCarService().getCarInfoForVin(e.vin, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.CarInfoForVin(), error);
        }
    }

    @Subscribe
    public void onPurchaseFeaturedDates(CarRequestEvents.PurchaseFeaturedDates e) {
        // The shared purchase logic lives in the base class; the car-specific listing edit after
        // payment is supplied by the editListingWithFeaturedDatesAfterPayment override below.
        super.purchaseFeaturedDates(e);
    }

    // Posting listing
    @Subscribe
    public void onPostListing(final CarRequestEvents.PostListing e) {
        // A listing with a real server id is edited in place. A listing with no id, or whose id is
        // a local draft id, first needs a stub on the server to get an id. Example: a new listing
        // with getId() null goes through createSubForListing, while an already posted listing with
        // id "123" goes straight to editListing.
        if (e.listing.getId() != null && !e.listing.hasDraftListingId()) {
            editListing(e);
        } else {
            createSubForListing(e.listing, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // The "" default means a response without an id is treated as a failure rather
                    // than passing null along.
                    String id = JsonHelper.getStringFromElement(result.getJsonElement(), "id", "");
                    // When the server returned no id, its adStatus text, if present, replaces the
                    // generic message shown to the user.
                    if (id.length() == 0) {
                        String errorText = "Couldn't create new listing.";
                        if (result != null) {
                            JsonElement jsonElement = result.getJsonElement();
                            if (jsonElement != null && jsonElement instanceof JsonObject) {
                                JsonObject object = (JsonObject) jsonElement;
                                JsonElement adStatus = object.get("adStatus");
                                if (adStatus != null) {
                                    errorText = adStatus.getAsString();
                                }
                            }
                        }
                        handleRetrofitError(e, new CarResponseEvents.PostListing(null, null, false, e.isStub), errorText);
                    } else {
                        // The draft id is saved before the listing takes its new server id, so
                        // editListing can still delete the local draft row after a successful
                        // post.
                        String draftId = e.listing.getId();
                        e.listing.setId(id);
                        editListing(e, draftId);
                    }
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.PostListing(null, null, false, e.isStub), error);
                }
            });
        }
    }

    @Subscribe
    public void onCreateStub(final CarRequestEvents.CreateStub e) {
        // A stub needs nothing but the VIN, so a bare CarListing carrying only the VIN is sent.
        CarListing l = new CarListing();
        l.setVin(e.vin);
        createSubForListing(l, new ApiCallback() {

            @Override
            public void callSuccess(JsonResponse result, Response response) {
                String id = JsonHelper.getStringFromElement(result.getJsonElement(), "id", "");
                if (id.length() == 0) {
                    // vinError becomes true whenever the failure response has an adStatus field,
                    // which lets the subscriber tell that case apart from a generic creation
                    // failure.
                    boolean vinError = false;
                    if (result != null) {
                        JsonElement jsonElement = result.getJsonElement();
                        if (jsonElement != null && jsonElement instanceof JsonObject) {
                            JsonObject object = (JsonObject) jsonElement;
                            JsonElement adStatus = object.get("adStatus");
                            if (adStatus != null) {
                                vinError = true;
                            }
                        }
                    }
                    handleRetrofitError(e, new CarResponseEvents.CreateStub(null, vinError), "Couldn't create new listing.");
                } else {
                    // On success only the new server id is returned; nothing is written to Realm
                    // here.
                    ApiBus.postResponse(e, new CarResponseEvents.CreateStub(id, false));
                }
            }

            @Override
            public void callFailure(RetrofitError error) {
                handleRetrofitError(e, new CarResponseEvents.CreateStub(null, false), error);
            }
        });
    }

    /**
     * Shared by onPostListing and onCreateStub. The wrapper forwards through success/failure, the
     * Retrofit Callback entry points of ApiCallback, so createCb is handled exactly as if Retrofit
     * had called it directly.
     */
    public void createSubForListing(CarListing listing, final ApiCallback createCb) {
        try {
            AppData.INSTANCE.getCurrentUser();

            ApiCallback cb2 = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    createCb.success(result, response);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    createCb.failure(error);
                }
            };
            // Only the VIN of the given listing is sent; every other field is ignored at this
            // step.
            getCarService().createListingStub(listing.getVin(), cb2);
        }
        catch (RetrofitError error) {
            // This method is not given the originating request event, so a synchronous failure is
            // reported as a PostListing response against a fresh RequestEvent, with the stub flag
            // set to true.
            handleRetrofitError(new RequestEvent(), new CarResponseEvents.PostListing(null, null, false, true), error);
        }
    }

    /**
     * Used for listings that already exist on the server: the listing's own id is passed as
     * draftId, and since it fails the draft-id check no local row is deleted after posting.
     */
    public void editListing(final CarRequestEvents.PostListing e) {
        editListing(e, e.listing.getId());
    }

    /**
     * The order of steps is fixed: photos are uploaded first, and the listing JSON is built and
     * sent only in the upload callback. A failed upload therefore means the edit is never sent.
     */
    private void editListing(final CarRequestEvents.PostListing e, final String draftId) {
        try {
            AppData.INSTANCE.getCurrentUser();

            Callback<Boolean> cb = new Callback<Boolean>() {
                @Override
                public void success(Boolean imageSuccess, Response response) {
                    // Built inside the upload callback, so the JSON is serialized only after the
                    // upload has finished.
                    JsonObject obj = CarListing.convertToJsonForPost(e.listing, e.photos, e.isStub);
                    // Fixed metadata attached under "extra" on every post from this path.
                    JsonObject extraObj = new JsonObject();
                    extraObj.addProperty("host", "live");
                    extraObj.addProperty("siftScienceMethod", "post");
                    extraObj.addProperty("origin", "mobile");
                    obj.add("extra", extraObj);

                    String postData = obj.toString();
                    ApiCallback apiCb = new ApiCallback() {
                        @Override
                        public void callSuccess(JsonResponse result, Response response) {
                            // This must be computed before setPhase(POSTED) below; afterwards the
                            // phase check would never pass and the draft row would stay in Realm.
                            boolean needToDeleteDraft = e.listing.getPhase() == Listing.Phase.DRAFT && ListingHelper.hasDraftListingId(draftId);
                            String idToDelete = null;
                            if (needToDeleteDraft) {
                                idToDelete = draftId;
                            }
                            // update listing locally
                            e.listing.setStatus(e.isStub ? "Stub" : "Active"); // need to ensure it's not a draft
                            e.listing.setPhase(Listing.Phase.POSTED);
                            e.listing.setPostedDate(new Date());
                            // Saving the posted listing and deleting the old draft happen in one
                            // transaction, so subscribers never see both rows or neither. The
                            // draft is found by its old id, which differs from the new server id
                            // set in onPostListing.
                            Realm realm = DataStore.Companion.getRealm();
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(e.listing);
                            // clear out old listing - if present
                            if (idToDelete != null) {
                                RealmResults<CarListing> results = realm.where(CarListing.class).equalTo("id", idToDelete).findAll();
                                if (results != null) {
                                    results.deleteAllFromRealm();
                                }
                            }
                            realm.commitTransaction();
                            // The third argument is true when the photo upload reported a problem,
                            // so the subscriber can warn about images even though the listing
                            // itself was posted.
                            ApiBus.postResponse(e, new CarResponseEvents.PostListing(result, e.listing, !imageSuccess, e.isStub));
                        }

                        @Override
                        public void callFailure(RetrofitError error) {
                            // An edit failure still passes along the image-upload flag, so both
                            // problems can be reported together.
                            handleRetrofitError(e, new CarResponseEvents.PostListing(null, null, !imageSuccess, e.isStub), error);
                        }
                    };
                    getCarService().editListing(postData, apiCb);
                }

                @Override
                public void failure(RetrofitError error) {
                    // this is the call to upload images
                    handleRetrofitError(e, new CarResponseEvents.PostListing(null, null, false, e.isStub), error);
                }
            };

            // upload images first, then post the listing in the callback
            updateListingPhotos(e.listing, e.photos, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.PostListing(null, null, false, e.isStub), error);
        }
    }

    @Override
    protected void editListingWithFeaturedDatesAfterPayment(KslRequestEvents.PurchaseFeaturedDates e, boolean success, final JsonResponse resp, RetrofitError err) {
        // The gateway description is read whenever a response exists, so it is available for the
        // error message even when success is false.
        String paymentResponseErrorDesc = "";
        JsonObject paymentResponseObj = null;
        if (resp != null) {
            paymentResponseObj = JsonHelper.jsonObjectFromElement(resp.getJsonElement());
            paymentResponseErrorDesc = JsonHelper.getStringFromObject(paymentResponseObj, "gateway_response_desc", "");
        }

        // Both a failed payment and a missing response count as errors. A Retrofit error is
        // forwarded as is; otherwise a message is built, e.g. description "Declined" gives
        // "Payment Error - Declined", and an empty description gives "Payment Error - ".
        if (!success || resp == null) {
            if (err != null) {
                handleRetrofitError(e, new KslResponseEvents.PurchaseFeaturedDates(), err);
            } else {
                handleRetrofitError(e, new KslResponseEvents.PurchaseFeaturedDates(), "Payment Error - " + paymentResponseErrorDesc);
            }
        }
        else {
            // Requires the event's listing to be a CarListing; any other Listing subtype throws
            // ClassCastException here.
            CarListing listing = (CarListing) e.listing;
            // The payment response object goes into the edit payload together with the chosen
            // dates.
            String postData = CarListing.convertToJsonForEditFeaturedDates(listing, e.dates, paymentResponseObj).toString();
            JsonObject extraData = new JsonObject();
            // Marks the edit as an upgrade purchase; sessionId is always sent as an empty string.
            extraData.addProperty("action", "purchaseUpgradeAction");
            extraData.addProperty("sessionId", "");
            getCarService().editListingWithExtra(postData, extraData, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse response, Response response2) {
                    KslResponseEvents.PurchaseFeaturedDates response3 = new KslResponseEvents.PurchaseFeaturedDates();
                    ApiBus.postResponse(e, response3);
                }

                @Override
                public void callFailure(RetrofitError error2) {
                    handleRetrofitError(e, new KslResponseEvents.PurchaseFeaturedDates(), error2);
                }
            });
        }
    }

    // Listing detail
    @Subscribe
    public void onRequestListingDetail(final CarRequestEvents.ListingDetail e) {
        try {
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.ListingDetail event = new CarResponseEvents.ListingDetail();
                    // Parsing takes a Realm instance from DataStore, so it must run on a thread
                    // where that Realm may be used.
                    event.listing = CarListing.convertFromJson(DataStore.Companion.getRealm(), result.getJsonElement());
                    ApiBus.postResponse(e, event);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.ListingDetail(), error);
                }
            };
            // The second argument is always 1; the viewed counter is incremented only when the
            // request asks for it, sent as 1 or 0.
            getCarService().getListingDetail(e.listingId, 1, e.incrementViewed ? 1 : 0, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.ListingDetail(), error);
        }
    }

    /**
     * Any body that is not a number gives 0 instead of an error. Example: a primitive "57" gives
     * 57, a primitive "abc" throws NumberFormatException and gives 0, and an object gives 0
     * without being read.
     */
    private int getViewsCountFromViewsForListingJson(JsonResponse result) {
        int viewCount = 0;
        JsonElement element = result.getJsonElement();
        if (element.isJsonPrimitive()) {
            try {
                viewCount = element.getAsInt();
            } catch (NumberFormatException ignored) { }
        }
        return viewCount;
    }

    @Subscribe
    public void onRequestListingViews(final CarRequestEvents.ListingViews e) {
        try {
            ApiCallback cb = new ApiCallback() {

                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    int count = getViewsCountFromViewsForListingJson(result);
                    CarResponseEvents.ListingViews event = new CarResponseEvents.ListingViews();
                    event.numViews = count;
                    // The request's listing id is copied back, because the server body holds only
                    // the count.
                    event.listingId = e.listingId;
                    ApiBus.postResponse(e, event);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.ListingViews(), error);
                }
            };
            getCarService().getViewsForListingId(e.listingId, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.ListingViews(), error);
        }
    }

    // Listings search
    @Subscribe
    public void onListingsSearch(final CarRequestEvents.ListingsSearch e) {
        // Otto also delivers an event to handlers for its supertypes, so a
        // FeaturedListingIdsSearch would reach this handler as well as
        // onFeaturedListingsIdsSearch; returning here keeps featured searches from also running
        // the regular search.
        if (e instanceof CarRequestEvents.FeaturedListingIdsSearch) {
            return;
        }
        // The params may come back later (after a zip lookup) or right away; null means the zip
        // lookup failed.
        getListingsSearchQueryParams(e, new GenericConsumer<JsonElement>() {
            @Override
            public void accept(JsonElement params) {
                if (params == null) {
                    handleRetrofitError(e, new CarResponseEvents.ListingsSearch(null, 0), "Error with search");
                    return;
                }

                performListingsSearch(e, params);
            }
        });
    }

    @Subscribe
    public void onFeaturedListingsIdsSearch(final CarRequestEvents.FeaturedListingIdsSearch e) {
        getFeaturedListingsSearchQueryParams(e, new GenericConsumer<JsonElement>() {
            @Override
            public void accept(JsonElement params) {
                if (params == null) {
                    handleRetrofitError(e, new CarResponseEvents.FeaturedListingIdsSearch(), "Error with search");
                    return;
                }

                // Logs the final query at verbose level before sending it.
                LogHelper.logVerbose("apiParams", params.toString());
                performGetFeaturedListingsSearch(params, e, new ApiCallback() {
                    @Override
                    public void callSuccess(JsonResponse result, Response response) {
                        // Only the ids of the featured items are kept. An item without an id adds
                        // an empty string, and when "items" is missing the event's listings field
                        // is left unset.
                        JsonArray itemsArray = JsonHelper.getJsonArrayUnderElement(result.getJsonElement(), "items");
                        CarResponseEvents.FeaturedListingIdsSearch event = new CarResponseEvents.FeaturedListingIdsSearch();
                        event.requestKey = e.requestKey;
                        if (itemsArray != null) {
                            event.listings = new ArrayList<>(itemsArray.size());
                            for (JsonElement el : itemsArray) {
                                String id = JsonHelper.getStringFromElement(el, "id", "");
                                event.listings.add(id);
                            }
                        }
                        ApiBus.postResponse(e, event);
                    }

                    @Override
                    public void callFailure(RetrofitError error) {
                        handleRetrofitError(e, new CarResponseEvents.FeaturedListingIdsSearch(), error);
                    }
                });
            }
        });
    }

    /**
     * The featured query uses the refine options when there are any; otherwise it limits results
     * by display time up to now. Active status, requested ids and member id are applied either
     * way.
     */
    private void getFeaturedListingsSearchQueryParams(CarRequestEvents.ListingsSearch e, GenericConsumer<JsonElement> consumerCallback) {
        FeaturedCarsElasticSearchBuilder b = new FeaturedCarsElasticSearchBuilder();
        if (e.refineOptions != null && !e.refineOptions.isEmpty()) {
            b.setQueryFromRefineOptions(e.refineOptions);
        }
        else {
            b.setDisplayTimeToNow();
        }
        b.setActiveStatus().setIds(e.requestIds).setMemberId(e.memberId);
        // A true result means the location step now owns the consumer and will call it after the
        // lookup; this method calls it directly only on false, so the consumer is called exactly
        // once on each path.
        boolean canBuildLocation = buildSearchLocationForQuery(b, e, consumerCallback);
        if (!canBuildLocation) {
            consumerCallback.accept(b.build());
        }
    }

    private void getListingsSearchQueryParams(CarRequestEvents.ListingsSearch e, GenericConsumer<JsonElement> consumerCallback) {
        CarsElasticSearchBuilder b = new CarsElasticSearchBuilder();
        // Id-only requests ask the server for just the "id" field, keeping the response small.
        if (e.onlyQueryIds) {
            b.setProjections(new String[] { "id" });
        }
        else {
            b.setProjections(getListingReturnParams());
        }

        // A search counts as the user's own listings only when a user is signed in and the member
        // id matches theirs, compared without regard to case.
        boolean isCurrentUserSearch = false;
        if (!TextUtils.isEmpty(e.memberId) && (AppData.INSTANCE.getCurrentUser() != null)) {
            isCurrentUserSearch = AppData.INSTANCE.getCurrentUser().getMemberId().equalsIgnoreCase(e.memberId);
        }

        // Refine options replace the default display-time limit; the user's own listings get no
        // display-time limit when there are no refine options.
        if (e.refineOptions != null && !e.refineOptions.isEmpty()) {
            b.setQueryFromRefineOptions(e.refineOptions);
        }
        else if (!isCurrentUserSearch) {
            b.setDisplayTimeToNow();
        }

        // An unknown sort key is replaced by the Cars default, so an invalid sort never reaches
        // the server.
        b.setNav(e.pageNum, e.perPage).setIds(e.requestIds)
                .setMemberId(e.memberId).setSortKey(ListingTypeMeta.validateSortKeyOrDefault(Vertical.Cars, e.sort));
        // The active-status filter is left out for the user's own listings, so those results are
        // not limited to active ones.
        if (!isCurrentUserSearch) {
            b.setActiveStatus();
        }

        boolean canBuildLocation = buildSearchLocationForQuery(b, e, consumerCallback);
        if (!canBuildLocation) {
            // No async location lookup is pending, so the finished query is handed over right
            // away.
            consumerCallback.accept(b.build());
        }
    }

    // Returns true when the query will be passed to the consumer asynchronously after a zip lookup
    private boolean buildSearchLocationForQuery(CarsSearchBuilder builder, CarRequestEvents.ListingsSearch e, GenericConsumer<JsonElement> consumerCallback) {
        // Stays false unless an async zip lookup is started; callers depend on this to know who
        // calls the consumer.
        boolean canBuildLocation = false;
        SearchLocation location;
        if (e.refineOptions != null) {
            // A lat/lng location with coordinates set takes priority. Radius 0 with a zip searches
            // by zip only; any other radius searches around the coordinates. Example: radius 0 and
            // zip "12345" calls setZip("12345"); radius 25 calls setLatLon(lat, lon, 25).
            if ((location = e.refineOptions.getSearchLocation()) != null && location.isTypeLatLng() && location.isLatLngSet()) {
                if (location.getRadiusMiles() == 0 && !TextUtils.isEmpty(location.getZip())) {
                    builder.setZip(location.getZip());
                }
                else {
                    builder.setLatLon(location.getLatitude(), location.getLongitude(), location.getRadiusMiles());
                }
            }
            else {
                // fallback to form values
                String zipString = null, distanceString = null;
                // Without usable coordinates, a zip on the location that matches the zip format is
                // used together with its radius.
                if (location != null && !TextUtils.isEmpty(location.getZip()) && FormatHelper.matchesZipCodeFormat(location.getZip(), false)) {
                    zipString = location.getZip();

                    if (location.getRadiusMiles() >= 0) {
                        // The radius is truncated to whole miles, e.g. 25.7 becomes "25". A
                        // negative radius leaves distanceString null, which skips the whole
                        // location filter below.
                        distanceString = "" + (int)location.getRadiusMiles();
                    }
                }
                else {
                    // Without a usable location zip, values come from the form items "zip" and
                    // "distance", falling back to the refine options' stored zip, then distance,
                    // then location distance.
                    FormItemValue zipValue = e.refineOptions.getValueWithKey("zip");
                    FormItemValue distanceValue = e.refineOptions.getValueWithKey("distance");
                    zipString = zipValue != null ? zipValue.getSingleValue() : null;
                    if (zipString == null || zipString.isEmpty()) {
                        zipString = e.refineOptions.getZipValue();
                    }
                    distanceString = distanceValue != null ? distanceValue.getSingleValue() : null;
                    if (distanceString == null || distanceString.isEmpty()) {
                        distanceString = e.refineOptions.getDistanceValue();
                        if (distanceString == null) {
                            distanceString = e.refineOptions.getLocationDistance();
                        }
                    }
                }

                // With no distance there is no location filter at all, even if a zip is known.
                if (distanceString != null) {
                    // Distance "0" means an exact-zip search, which needs no lookup.
                    if (distanceString.equals("0")) {
                        if (!TextUtils.isEmpty(zipString)) builder.setZip(zipString);
                    }
                    else if (zipString != null && FormatHelper.matchesZipCodeFormat(zipString)) {
                        // perform mapping to lat lon then do search
                        canBuildLocation = true;
                        performLocationMapThenConsume(zipString, distanceString, builder, e, consumerCallback);
                    }
                    else if (zipString != null && !TextUtils.isEmpty(zipString)) {
                        // A zip that fails the format check is still sent as a plain zip filter,
                        // without any radius.
                        builder.setZip(zipString);
                    }
                }
            }
        }

        return canBuildLocation;
    }

    /**
     * Resolves the zip to coordinates, then adds a lat/lon radius filter with the given distance
     * string and hands the finished query to the consumer. Every failure hands over null, which
     * the search handlers report as "Error with search".
     */
    private void performLocationMapThenConsume(final String zip, final String distance, final CarsSearchBuilder builder, CarRequestEvents.ListingsSearch e, final GenericConsumer<JsonElement> consumerCallback) {
        try {
            ApiCallback callback = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // Missing fields default to 0, so a response without coordinates gives a
                    // search centred on 0,0 rather than a failure.
                    double lat = JsonHelper.getDoubleFromElement(result.getJsonElement(), "lat", 0);
                    double lon = JsonHelper.getDoubleFromElement(result.getJsonElement(), "lon", 0);
                    SearchLocation location = new SearchLocation();
                    location.setZip(zip);
                    location.setLatLng(lat, lon);
                    builder.setLatLon(lat, lon, distance);
                    consumerCallback.accept(builder.build());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    consumerCallback.accept(null);
                }
            };

            getKslService().locationDataForZip(zip, callback);
        } catch (RetrofitError error) {
            consumerCallback.accept(null);
        }
    }

    /**
     * Resolves the zip to coordinates, then puts the location's query string into data as the only
     * "fq" entry and removes the raw zip and distance keys from q before searching. A distance
     * that is not a whole number is ignored, and the location keeps its default radius.
     */
    private void performLocationMapThenListingsSearch(final String zip, final String distance, final JsonObject data, final JsonObject q, final CarRequestEvents.ListingsSearch e) {
        try {
            ApiCallback callback = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    String filter;
                    double lat = JsonHelper.getDoubleFromElement(result.getJsonElement(), "lat", 0);
                    double lon = JsonHelper.getDoubleFromElement(result.getJsonElement(), "lon", 0);
                    SearchLocation location = new SearchLocation();
                    location.setZip(zip);
                    location.setLatLng(lat, lon);
                    try {
                        int dist = Integer.parseInt(distance);
                        location.setRadiusMiles(dist);
                    } catch (Exception ignored) {}
                    filter = location.getApiQueryString();

                    JsonArray arr = new JsonArray();
                    arr.add(new JsonPrimitive(filter));
                    // add replaces any existing "fq" value, so earlier filter queries in data are
                    // discarded.
                    data.add("fq", arr);

                    q.remove("zip");
                    q.remove("distance");
                    performListingsSearch(e, data);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.ListingsSearch(null, 0), error);
                }
            };

            getKslService().locationDataForZip(zip, callback);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.ListingsSearch(null, 0), error);
        }
    }

    /**
     * Posts the search results first, then starts a separate request for favorite counts. The
     * counts arrive later as a ChangedListings event against the same request, so subscribers must
     * handle both.
     */
    private void performListingsSearch(final CarRequestEvents.ListingsSearch e, JsonElement params) {
        LogHelper.logVerbose("apiParams", params.toString());
        ApiCallback cb = new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse result, Response response) {
                JsonElement data = result.getJsonElement();
                // The total comes from the response's "count" field, while listingsCount below is
                // only the size of this page; e.g. count 340 with 20 listings on the page.
                int totalc = getListingsCountFromJsonResponse(data);
                List<CarListing> listings = CarListing.convertFromJsonResponse(mContext, result.getJsonElement());
                final CarResponseEvents.ListingsSearch searchEvent = new CarResponseEvents.ListingsSearch(listings, totalc);
                // Featured searches flag every returned listing before posting, so the subscriber
                // need not track which request produced them.
                if (e.featured) {
                    for (CarListing l : listings) {
                        l.setFeatured(true);
                    }
                }
                searchEvent.requestKey = e.requestKey;
                searchEvent.listingsCount = (listings != null) ? listings.size() : 0;
                searchEvent.totalListingsCount = totalc;
                searchEvent.totalListingsCountSet = true;
                searchEvent.featured = e.featured;
                ApiBus.postResponse(e, searchEvent);

                JsonObject obj = new JsonObject();
                JsonArray arr = new JsonArray();
                for (CarListing listing : listings) {
                    try {
                        // The favorites endpoint takes numeric ids, so a listing whose id does not
                        // parse as an integer is left out of that request.
                        JsonPrimitive p = new JsonPrimitive(Integer.valueOf(listing.getId()));
                        arr.add(p);
                    } catch (NumberFormatException ignored) {}
                }

                obj.add("ids", arr);
                getFavoritesForListings(e, listings, obj);
            }
            @Override
            public void callFailure(RetrofitError error) {
                handleRetrofitError(e, new CarResponseEvents.ListingsSearch(null, 0), error);
            }
        };
        getCarService().listingsForSearch(params, cb);
    }

    /**
     * Applies favorite counts, returned as a map from listing id to count, to the matching
     * listings in place. Only listings that got a count are re-posted, and no event is sent when
     * none matched.
     */
    private void getFavoritesForListings(final CarRequestEvents.ListingsSearch request, final List<CarListing> listings, JsonElement params) {
        if (listings == null) {
            return;
        }
        ApiCallback cb = new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse result, Response response) {
                List<CarListing> changedListings = new ArrayList<>();
                JsonElement data = result.getJsonElement();
                for (Map.Entry<String, JsonElement> entry : JsonHelper.getEntrySetFromElement(data)) {
                    String id = entry.getKey();
                    int favorites = 0;
                    try {
                        // A count that is not a number is stored as 0 rather than skipping the
                        // listing.
                        favorites = entry.getValue().getAsInt();
                    } catch (NumberFormatException ignored) {}
                    for (CarListing listing : listings) {
                        // Matching is a plain string comparison of ids, so a map key must use
                        // exactly the same format as the listing's id.
                        if (listing.getId().equals(id)) {
                            listing.setNumFavorites(favorites);
                            changedListings.add(listing);
                            break;
                        }
                    }
                }

                if (!changedListings.isEmpty()) {
                    CarResponseEvents.ChangedListings changedListingsEvent = new CarResponseEvents.ChangedListings(changedListings, changedListings.size());
                    ApiBus.postResponse(request, changedListingsEvent);
                }
            }
            @Override
            public void callFailure(RetrofitError error) {
                handleRetrofitError(request, new CarResponseEvents.ChangedListings(null, 0), error);
            }
        };
        getCarService().getListingFavoriteMap(params, cb);
    }

    @Override
    public int getListingsCountFromJsonResponse(JsonElement el) {
        if (el == null) {
            return 0;
        }
        JsonObject obj = JsonHelper.jsonObjectFromElement(el);
        if (obj != null) {
            return JsonHelper.getIntFromObject(obj, "count", 0);
        }
        return 0;
    }

    /**
     * Featured searches send the page size as a string and pass false for the third parameter; a
     * synchronous error is sent to the same callback as a network error.
     */
    private void performGetFeaturedListingsSearch(JsonElement params, final ListingsSearchRequestEvent e, ApiCallback cb) {
        try {
            Log.i("cbj", params.toString());
            getCarService().getFeaturedListings(params, String.valueOf(e.perPage), false, cb);
        } catch (RetrofitError error) {
            cb.failure(error);
        }
    }

    /**
     * Overload taking a caller-supplied callback, used by the favorites flow. Unlike the
     * two-argument version, it routes a synchronous RetrofitError to the callback's failure path.
     */
    private void performListingsSearch(JsonElement params, final ListingsSearchRequestEvent e, ApiCallback cb) {
        try {
            Log.i("cbj", params.toString());
            getCarService().listingsForSearch(params, cb);
        }
        catch(RetrofitError error) {
            cb.failure(error);
        }
    }

    @Subscribe
    public void onDeleteListing(final CarRequestEvents.DeleteListing e) {
        try {
            AppData.INSTANCE.getCurrentUser();
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.DeleteListing event = new CarResponseEvents.DeleteListing();
                    ApiBus.postResponse(e, event);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.DeleteListing(), error);
                }
            };
            // The listing id fills both parameters that CarService.deleteListing expects.
            getCarService().deleteListing(e.listingId, e.listingId, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.DeleteListing(), error);
        }
    }

    @Subscribe
    public void onEmailSeller(final CarRequestEvents.EmailSeller e) {
        try {
            AppData.INSTANCE.getCurrentUser();
            // The device IP address is sent along with the sender's contact details and message.
            getCarService().emailSellerOfListing(e.listingId, e.listingMemberId, e.email, e.firstName, e.lastName, e.message, e.phone, DeviceHelper.getIPAddress(true), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.EmailSeller event = new CarResponseEvents.EmailSeller();
                    ApiBus.postResponse(e, event);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.EmailSeller(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.EmailSeller(), error);
        }
    }

    @Subscribe
    public void onFlagListing(final CarRequestEvents.FlagListing e) {
        try {
            // The reason flags go to the service as 1/0 integers in a fixed order: fraud, bad
            // info, miscategorized, inappropriate, duplicate.
            getCarService().flagListing(e.listingId, e.name, e.email, e.explanation,
                    DeviceHelper.getIPAddress(true), e.reportTime, e.fraud ? 1 : 0,
                    e.badInfo ? 1 : 0, e.miscategorized ? 1 : 0, e.inappropriate ? 1 : 0, e.duplicate ? 1 : 0,
                        new ApiCallback() {
                            @Override
                            public void callSuccess(JsonResponse result, Response response) {
                                CarResponseEvents.FlagListing event = new CarResponseEvents.FlagListing();
                                ApiBus.postResponse(e, event);
                            }
                            @Override
                            public void callFailure(RetrofitError error) {
                                handleRetrofitError(e, new CarResponseEvents.FlagListing(), error);
                            }
                        });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.FlagListing(), error);
        }
    }

    @Subscribe
    public void onUserFavorites(final CarRequestEvents.UserFavoriteListingsSearch e) {
        try {
            // Requires a signed-in user; getCurrentUser() is dereferenced here, and the member id
            // selects whose favorites are fetched.
            String memberId = AppData.INSTANCE.getCurrentUser().getMemberId();
            HashMap<String, String> query = new HashMap<>();
            // The favorites page size never goes below 12: perPage 5 sends "12", perPage 20 sends
            // "20". The page is sent only when pageNum is 0 or more.
            query.put("per_page", Integer.toString(e.perPage > 12 ? e.perPage : 12));
            if (e.pageNum >= 0) {
                query.put("page", String.valueOf(e.pageNum));
            }
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    // A negative page number is changed to 0 on the request event itself before
                    // the follow-up search uses it in setNav.
                    if (e.pageNum < 0) {
                        e.pageNum = 0;
                    }
                    JsonObject topObj = result.getJsonElement().getAsJsonObject();
                    List<String> ids = new ArrayList<>();
                    if (topObj != null) {
                        JsonArray items = JsonHelper.getJsonArrayUnderObject(topObj, "items");
                        if (items != null) {
                            int count = 0;
                            for (JsonElement el : items) {
                                String id = JsonHelper.getStringFromElement(el, "adId", null);
                                if (id != null) {
                                    ids.add(id);
                                    // At most 1024 ids are gathered, which bounds the id filter of
                                    // the follow-up search.
                                    if (++count >= 1024) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Favorites give only ad ids, so a second search fetches the full listings for
                    // those ids. It uses the same projections as normal searches, the default
                    // sort, active status and display time up to now.
                    if (ids.size() > 0) {
                        CarsElasticSearchBuilder builder = new CarsElasticSearchBuilder();
                        builder.setProjections(getListingReturnParams())
                                .setSortKey(ListingTypeMeta.defaultSortKey(Vertical.Cars))
                                .setOptions(1, 1)
                                .setActiveStatus().setDisplayTimeToNow()
                                .setNav(e.pageNum, e.perPage)
                                .setIds(ids);
                        performListingsSearch(builder.build(), e, new ApiCallback() {
                            @Override
                            public void callSuccess(JsonResponse result, Response response) {
                                JsonElement data = result.getJsonElement();
                                List<CarListing> listings = CarListing.convertFromJsonResponse(mContext, result.getJsonElement());
                                CarResponseEvents.UserFavoriteListingsSearch searchEvent = new CarResponseEvents.UserFavoriteListingsSearch();
                                searchEvent.listings = listings;
                                searchEvent.requestKey = e.requestKey;
                                searchEvent.listingsCount = (listings != null) ? listings.size() : 0;
                                // The total comes from this second search's "count", so favorites
                                // that are no longer active or displayed are not counted.
                                searchEvent.totalListingsCount = JsonHelper.getIntFromElement(result.getJsonElement(), "count", 0);
                                searchEvent.totalListingsCountSet = true;
                                if (listings != null) {
                                    for (Listing l : listings) {
                                        l.setNeedsExtraPopulate(false);
                                    }
                                }
                                ApiBus.postResponse(e, searchEvent);
                            }
                            @Override
                            public void callFailure(RetrofitError error) {
                                handleRetrofitError(e, new CarResponseEvents.UserFavoriteListingsSearch(), error);
                            }
                        });
                    }
                    else {
                        // With no favorites, an empty list is posted at once without a second
                        // request; totalListingsCountSet is not set on this path.
                        CarResponseEvents.UserFavoriteListingsSearch searchEvent = new CarResponseEvents.UserFavoriteListingsSearch();
                        searchEvent.listings = new ArrayList<>();
                        searchEvent.listingsCount = 0;
                        searchEvent.requestKey = e.requestKey;
                        ApiBus.postResponse(e, searchEvent);
                    }
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.UserFavoriteListingsSearch(), error);
                }
            };
            getCarService().getFavoriteListingsForUser(memberId, query, cb);
        } catch (RetrofitError err) {
            handleRetrofitError(e, new CarResponseEvents.UserFavoriteListingsSearch(), err);
        }
    }

    @Subscribe
    public void onAlertListingSearch(final CarRequestEvents.AlertListingsSearch e) {
        try {
            HashMap<String, String> query = new HashMap<>();
            // Alerts are fetched by saved search id with page and perPage sent as decimal strings.
            query.put("vertical", "cars");
            query.put("savedSearchId", e.savedSearchId);
            query.put("page", Integer.toString(e.pageNum));
            query.put("perPage", Integer.toString(e.perPage));
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.AlertListingsSearch event = new CarResponseEvents.AlertListingsSearch();
                    JsonElement dataObject = result.getJsonElement();
                    event.requestKey = e.requestKey;
                    // Alert responses use their own parser, which differs from the one for normal
                    // search results.
                    event.listings = CarListing.convertFromAlertsJsonResponse(dataObject);
                    event.listingsCount = (event.listings != null) ? event.listings.size() : 0;
                    ApiBus.postResponse(e, event);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.AlertListingsSearch(), error);
                }
            };
            getCarService().getAlertsForSavedSearch(query, cb);
        } catch (RetrofitError err) {
            handleRetrofitError(e, new CarResponseEvents.AlertListingsSearch(), err);
        }
    }

    @Subscribe
    public void onRenewListing(final CarRequestEvents.RenewListing e) {
        try {
            AppData.INSTANCE.getCurrentUser();
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.RenewListing event = new CarResponseEvents.RenewListing();
                    event.listing = e.listing;
                    ApiBus.postResponse(e, event);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.RenewListing(), error);
                }
            };
            getCarService().renewListing(e.listing.getId(), cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.RenewListing(), error);
        }
    }

    @Subscribe
    public void onCheckAdamaticStatus(final CarRequestEvents.AdamaticStatus e) {
        try {
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.AdamaticStatus event = new CarResponseEvents.AdamaticStatus();
                    JsonElement element = result.getJsonElement();
                    if (element != null) {
                        // active is true only for a primitive body that reads as boolean true; a
                        // non-primitive body gives false, and a null body leaves the event's
                        // default.
                        event.active = element.isJsonPrimitive() && element.getAsBoolean();
                    }
                    ApiBus.postResponse(e, event);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.AdamaticStatus(), error);
                }
            };
            getCarService().getAdamaticStatus(cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.AdamaticStatus(), error);
        }
    }

    @Subscribe
    public void onSavedSearches(final CarRequestEvents.SavedSearches e) {
        try {
            HashMap<String, String> query = new HashMap<>();
            query.put("vertical", "cars");
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(final JsonResponse result, Response response) {

                    // Converting saved searches is done on a new background thread. The result is
                    // posted back through a main-looper Handler, so subscribers still receive it
                    // on the main thread.
                    new Thread(() -> {
                        final CarResponseEvents.SavedSearches event = new CarResponseEvents.SavedSearches();
                        final ArrayList<RemoteSavedSearch> searches = RemoteSavedSearch.fromJsonResult(result.getJsonElement());
                        final ArrayList<SavedSearch> ndSearches = new ArrayList<>();
                        for (RemoteSavedSearch search : searches) {
                            SavedSearch savedSearch = search.toLocalSavedSearch(Vertical.Cars);
                            // Remote searches that cannot be converted to a local Cars search are
                            // dropped, so results may be shorter than the server list.
                            if (savedSearch != null) {
                                ndSearches.add(savedSearch);
                            }
                        }

                        event.vertical = Vertical.Cars;
                        event.results = ndSearches;
                        new Handler(Looper.getMainLooper()).post(() -> ApiBus.postResponse(e, event));
                    }).start();
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.SavedSearches(), error);
                }
            };
            getCarService().getSavedSearches(query, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.SavedSearches(), error);
        }
    }

    @Subscribe
    public void onSavedSearch(final CarRequestEvents.SavedSearch e) {
        try {
            HashMap<String, String> query = new HashMap<>();
            query.put("id", e.id);
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.SavedSearch event = new CarResponseEvents.SavedSearch(e.id, Vertical.Cars);
                    JsonElement dataObject = result.getJsonElement();
                    // A null body posts the event with savedSearch unset; otherwise the parsed
                    // search replaces it.
                    if (dataObject != null) {
                        RemoteSavedSearch remoteSearch = RemoteSavedSearch.fromJson(dataObject);
                        SavedSearch localSearch = remoteSearch.toLocalSavedSearch(Vertical.Cars);
                        event.savedSearch = localSearch;
                    }
                    ApiBus.postResponse(e, event);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.SavedSearch(e.id, Vertical.Cars), error);
                }
            };
            getCarService().getSavedSearch(query, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.SavedSearch(e.id, Vertical.Cars), error);
        }
    }

    @Subscribe
    public void onCreateSavedSearch(final CarRequestEvents.CreateSavedSearch e) {
        try {
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    JsonElement dataObject = result.getJsonElement();
                    CarResponseEvents.CreateSavedSearch event = new CarResponseEvents.CreateSavedSearch();
                    if (dataObject != null) {
                        // The new saved search id is read from the body; it stays null when the
                        // body or its "id" field is missing.
                        event.id = JsonHelper.getStringFromElement(dataObject, "id", null);
                    }
                    ApiBus.postResponse(e, event);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.CreateSavedSearch(), error);
                }
            };
            // The query map holds the vertical plus the search's name and parameter JSON; a null
            // savedSearch fails here.
            getCarService().addSavedSearch(getQueryMapForSavedSearch(e), cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.CreateSavedSearch(), error);
        }
    }

    @Subscribe
    public void onCreateSavedSearchWithAlerts(final CarRequestEvents.CreateSavedSearchWithAlerts e) {
        // One response event is shared by every step of this flow, so the name, the new id and any
        // alert results all reach the subscriber together in a single post.
        final CarResponseEvents.CreateSavedSearchWithAlerts responseEvent = new CarResponseEvents.CreateSavedSearchWithAlerts();
        if (e.savedSearch != null) {
            responseEvent.name = e.savedSearch.getName();
        }
        // Runs only after the saved search exists. Success and failure both copy the requested
        // alert settings into the response; failure also marks them as an error with the HTTP
        // status and message.
        final ApiCallback alertsCallback = new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse result, Response response) {
                CarResponseEvents.UpdateAlertSettings alertEvent = new CarResponseEvents.UpdateAlertSettings();
                alertEvent.savedSearchId = e.alertSettings.savedSearchId;
                alertEvent.emailActive = e.alertSettings.emailActive;
                alertEvent.emailFrequency = e.alertSettings.emailFrequency;
                alertEvent.pushActive = e.alertSettings.pushActive;
                alertEvent.pushFrequency = e.alertSettings.pushFrequency;
                responseEvent.alertSettings = alertEvent;
                ApiBus.postResponse(e, responseEvent);
            }
            @Override
            public void callFailure(RetrofitError error) {
                CarResponseEvents.UpdateAlertSettings settings = new CarResponseEvents.UpdateAlertSettings();
                // The status is set only when an HTTP response exists; errors without a response,
                // such as network failures, leave it unset.
                if(error.getResponse() != null) settings.setStatus(error.getResponse().getStatus());
                settings.savedSearchId = e.alertSettings.savedSearchId;
                settings.emailActive = e.alertSettings.emailActive;
                settings.emailFrequency = e.alertSettings.emailFrequency;
                settings.pushActive = e.alertSettings.pushActive;
                settings.pushFrequency = e.alertSettings.pushFrequency;
                settings.setError(true);
                settings.setErrorText(error.getMessage());
                responseEvent.alertSettings = settings;
                ApiBus.postResponse(e, responseEvent);
            }
        };
        ApiCallback cb = new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse result, Response response) {
                JsonElement dataObject = result.getJsonElement();
                if (dataObject != null) {
                    responseEvent.id = JsonHelper.getStringFromElement(dataObject, "id", null);
                    // The new id is written into the request's alert settings so the setAlert
                    // query built next refers to the saved search just created.
                    if (e.alertSettings != null) {
                        e.alertSettings.savedSearchId = responseEvent.id;
                    }
                }
                // Exactly one post happens on each path: from the alert callback, from the
                // missing-id branch, or from the final check below when no alert step runs.
                boolean responseLastStep = true;
                // if it needs to, update alert settings
                if (e.alertSettings != null && e.alertSettings.savedSearchId != null && (e.alertSettings.pushActive || e.alertSettings.emailActive)) {
                    getCarService().setAlert(getQueryMapForSetAlert(e.alertSettings), alertsCallback);
                    responseLastStep = false;
                }
                else if (e.alertSettings != null && e.alertSettings.savedSearchId == null) {
                    // if needs alert settings and there is no saved search id we have to error out
                    CarResponseEvents.UpdateAlertSettings alertEvent = new CarResponseEvents.UpdateAlertSettings();
                    alertEvent.setError(true);
                    alertEvent.savedSearchId = e.alertSettings.savedSearchId;
                    alertEvent.emailActive = e.alertSettings.emailActive;
                    alertEvent.emailFrequency = e.alertSettings.emailFrequency;
                    alertEvent.pushActive = e.alertSettings.pushActive;
                    alertEvent.pushFrequency = e.alertSettings.pushFrequency;
                    responseEvent.alertSettings = alertEvent;
                    ApiBus.postResponse(e, responseEvent);
                    responseLastStep = false;
                }

                if (responseLastStep) {
                    ApiBus.postResponse(e, responseEvent);
                }
            }
            @Override
            public void callFailure(RetrofitError error) {
                // Failing to create the saved search ends the flow; no alert request is made.
                handleRetrofitError(e, responseEvent, error);
            }
        };
        try {
            getCarService().addSavedSearch(getQueryMapForSavedSearch(e), cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, responseEvent, error);
        }
    }

    @Subscribe
    public void onUpdateSavedSearch(final CarRequestEvents.UpdateSavedSearch e) {
        try {
            HashMap<String, String> query = new HashMap<>();
            query.put("vertical", "cars");
            // Unlike creation, an update also carries the saved search id so the server knows
            // which search to change.
            query.put("searchName", e.savedSearch.getName());
            query.put("searchParams", e.savedSearch.getParamsJson());
            query.put("savedSearchId", e.savedSearch.getId());

            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.UpdateSavedSearch event = new CarResponseEvents.UpdateSavedSearch();
                    ApiBus.postResponse(e, event);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.UpdateSavedSearch(), error);
                }
            };
            getCarService().updateSavedSearch(query, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.UpdateSavedSearch(), error);
        }
    }

    @Subscribe
    public void onDeleteSavedSearch(final CarRequestEvents.DeleteSavedSearch e) {
        try {
            HashMap<String, String> query = new HashMap<>();
            query.put("vertical", "cars");
            query.put("savedSearchId", e.id);
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.DeleteSavedSearch event = new CarResponseEvents.DeleteSavedSearch();
                    // The id is copied back so the subscriber can remove that search locally.
                    event.id = e.id;
                    ApiBus.postResponse(e, event);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.DeleteSavedSearch(), error);
                }
            };
            getCarService().removeSavedSearch(query, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.DeleteSavedSearch(), error);
        }
    }

    @Subscribe
    public void onDeleteListingAlert(final CarRequestEvents.RemoveListingAlert e) {
        try {
            HashMap<String, String> query = new HashMap<>();
            query.put("vertical", "cars");
            query.put("savedSearchId", e.savedSearchId);
            query.put("listingId", e.listingId);
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.RemoveListingAlert event = new CarResponseEvents.RemoveListingAlert();
                    // Both ids are echoed back, so the subscriber can tell which alert was
                    // removed.
                    event.savedSearchId = e.savedSearchId;
                    event.listingId = e.listingId;
                    ApiBus.postResponse(e, event);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.RemoveListingAlert(), error);
                }
            };
            getCarService().removeAlert(query, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.RemoveListingAlert(), error);
        }
    }

    @Subscribe
    public void onSetAlert(final CarRequestEvents.UpdateAlertSettings e) {
        try {
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.UpdateAlertSettings event = new CarResponseEvents.UpdateAlertSettings();
                    ApiBus.postResponse(e, event);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.UpdateAlertSettings(), error);
                }
            };
            // The query is built from the request's alert settings by the inherited
            // getQueryMapForSetAlert.
            getCarService().setAlert(getQueryMapForSetAlert(e), cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.UpdateAlertSettings(), error);
        }
    }

    @Subscribe
    public void onUpdateViewedAlerts(final CarRequestEvents.UpdatedViewedAlerts e) {
        try {
            HashMap<String, String> query = new HashMap<>();
            query.put("vertical", "cars");
            ArrayList<String> ids = new ArrayList<>();
            // The ids are copied into a new ArrayList; a null list sends an empty one.
            if (e.ids != null) {
                for (int i = 0; i < e.ids.size(); ++i) {
                    ids.add(e.ids.get(i));
                }
            }
            ApiCallback cb = new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse result, Response response) {
                    CarResponseEvents.UpdatedViewedAlerts event = new CarResponseEvents.UpdatedViewedAlerts();
                    ApiBus.postResponse(e, event);
                }
                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new CarResponseEvents.UpdatedViewedAlerts(), error);
                }
            };
            getCarService().updateViewedAlerts(query, ids, cb);
        } catch (RetrofitError error) {
            handleRetrofitError(e, new CarResponseEvents.UpdatedViewedAlerts(), error);
        }
    }

    /**
     * Field list requested for full listing searches and for the favorites follow-up search; a new
     * array is returned on every call.
     */
    private static String[] getListingReturnParams() {
        return new String[] { "id", "make", "model", "makeYear", "status", "memberId", "trim",
                "sellerType", "newUsed", "price", "body", "titleType", "mileage", "interiorColor",
                "displayTime", "interiorCondition", "exteriorColor", "exteriorCondition", "transmission",
                "engine", "fuel", "drive", "numberDoors", "description", "primaryImage", "photo",
                "dealerName", "dealerLicense", "address1", "city", "state", "zip",
                "primaryPhone", "mobilePhone", "msrp", "reducedPriceStartDate", "vin",
                "email", "firstName", "lastName", "liters", "cylinders", "favorited", "pageViews", "featuredDates"};
    }

    /**
     * Takes the base CreateSavedSearch type so both the plain and the with-alerts create requests
     * can share it.
     */
    private HashMap<String, String> getQueryMapForSavedSearch(KslRequestEvents.CreateSavedSearch e) {
        HashMap<String, String> query = new HashMap<>();
        query.put("vertical", "cars");
        query.put("searchName", e.savedSearch.getName());
        query.put("searchParams", e.savedSearch.getParamsJson());
        return query;
    }

    /**
     * A new RestAdapter and service proxy are created for every call; no instance is cached.
     */
    private CarService getCarService() {
        return getRestAdapter().create(CarService.class);
    }

    @Override
    protected RestAdapter getRestAdapter() {
        // Every car request uses the shared endpoint URL with the Cars vertical, through the
        // adapter built by KslApi.
        return KslApi.Companion.buildRestAdapter(KslApi.Companion.getApiEndpointUrl(), 10, 10, Vertical.Cars);
    }

}
