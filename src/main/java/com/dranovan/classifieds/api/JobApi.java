/*
 * Handles the job vertical's request events from ApiBus and answers each with a matching
 * JobResponseEvents object. initInstance creates one registered instance; most handlers then build
 * form maps or GraphQL query and variable JSON through the GraphQlParams classes, call a
 * JobService built from the inherited rest adapter, parse the JSON reply with JsonHelper and pass
 * the result to ApiBus.postResponse together with the request. Most failures, whether thrown while
 * issuing a call or delivered to a callback, go through handleRetrofitError with a fresh response
 * event. Posting, promo validation and saving a search with alerts each chain a second call once
 * the first succeeds.
 */
package com.dranovan.classifieds.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.api.model.AlertsJobGraphQlParams;
import com.dranovan.classifieds.api.model.JobGraphQlParams;
import com.dranovan.classifieds.api.model.PostingJobGraphQlParams;
import com.dranovan.classifieds.api.model.SavedSearchJobGraphQlParams;
import com.dranovan.classifieds.api.service.JobService;
import appcontext.AppContextProvider;
import com.dranovan.classifieds.helper.DeviceHelper;
import com.dranovan.classifieds.helper.JsonFromFileHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.CartCalculation;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.JobListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.data.location.models.Location;
import com.dranovan.classifieds.model.PostingContract;
import com.dranovan.classifieds.model.RemoteSavedSearch;
import com.dranovan.classifieds.model.SavedSearch;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.JsonResponse;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

public class JobApi extends KslApi {

    private static final String TAG = "JobApi";

    /**
     * Holds the one instance. It stays null until initInstance runs, and no handler receives
     * events before that call registers it.
     */
    private static JobApi sInstance;

    /**
     * The constructor is private, so initInstance is the only way an instance is created.
     */
    private JobApi() {
    }

    /**
     * Only the first call does anything: it creates the instance, stores the context and registers
     * on the bus. Later calls change nothing, even if they pass a different context, so mContext
     * keeps the context from the first call.
     */
    public static void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JobApi();
            // mContext is assigned before ApiBus.register. onGetBaseOptions reads it, and this
            // order means it never runs on an instance that has no context.
            sInstance.mContext = context;
            ApiBus.register(sInstance);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetCategories(final JobRequestEvents.Categories e) {
        try {
            getJobService().getCategories(new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    List<Category> categories = Category.buildFromJson(apiResponse.getJsonElement(), Vertical.Jobs);
                    // Existing job categories are marked inactive before the fresh list is
                    // upserted. A stored category missing from the server reply therefore stays
                    // inactive, while every returned category is upserted again.
                    Category.markInactiveFor(Vertical.Jobs);
                    Category.upsertToRealm(categories);
                    ApiBus.postResponse(e, new JobResponseEvents.Categories());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.Categories(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.Categories(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onPostListing(final JobRequestEvents.PostListing e) {
        try {
            HashMap<String, String> params = new HashMap<>(5);
            // A new nonce and a signature over it are generated for each request. Together with
            // the API key string they fill the t, n and s form fields.
            final KslUriTool mKslUriTool = new KslUriTool(KslUriTool.ApiType.Default);
            String nonce = mKslUriTool.generateNonce();
            String sig = mKslUriTool.generateSignature(nonce, AppContextProvider.getContext());

            params.put("t", AppContextProvider.getContext().getString(R.string.ksl_api_key));
            params.put("n", nonce);
            params.put("s", sig);

            // The mutation declares every checkout argument as a GraphQL variable. Only jobData,
            // acceptedTerms and lineItems are non-null (marked with !), so the variables JSON must
            // supply those three; the others may be absent or null.
            String query = "mutation ($jobData: JobDataInput!," +
                    "$acceptedTerms: Boolean!," +
                    "$billingInfo: BillingInput," +
                    "$stripeToken: String," +
                    "$lineItems: LineItemsInput!," +
                    "$contractId: ID," +
                    "$promocode: String," +
                    "$useFeaturedAllotment: Boolean," +
                    "$useTopJobAllotment: Boolean" +
                    ") { checkout( jobData: $jobData acceptedTerms: $acceptedTerms billingInfo: $billingInfo stripeToken: $stripeToken lineItems: $lineItems contractId: $contractId promocode: $promocode useFeaturedAllotment: $useFeaturedAllotment useTopJobAllotment: $useTopJobAllotment ) { transactionId jobId "+
                    "}"+
                    "}";

            params.put("query", query);
            // The variables come entirely from the listing's own post serialisation, so which
            // checkout fields are sent depends on JobListing.toJsonForPost.
            params.put("variables", JobListing.toJsonForPost(e.listing).toString());

            AppData.getCurrentUser();

            getJobService().postListingGraphQL(params, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    // When the wrapped response carries no parsed element, the raw body is read
                    // and parsed instead. Any failure during that step is swallowed and leaves
                    // responseElement null for the checks below.
                    JsonElement responseElement = apiResponse.getJsonElement();
                    try {
                        if (responseElement == null)
                            responseElement = new JsonParser().parse(IOUtils.toString(apiOriginalResponse.getBody().in()));
                    }
                    catch (Exception ignored) {}

                    // A GraphQL errors array takes precedence over any data. Entries without a
                    // message are skipped, and the rest are joined one per line, so messages A and
                    // B become A, a line break, then B. If no entry has a message, the error text
                    // is empty.
                    JsonArray errorsArray = JsonHelper.getJsonArrayUnderElement(responseElement, "errors");
                    if (errorsArray != null) {
                        StringBuilder sb = new StringBuilder();
                        for (JsonElement el : errorsArray) {
                            String message = JsonHelper.getStringFromElement(el, "message", null);
                            if (message != null)
                                sb.append((sb.length()>0 ? "\n" : "")+message);
                        }
                        handleRetrofitError(e, new JobResponseEvents.PostListing(null, null, false), sb.toString());
                    }
                    else {
                        // If there are no errors and no data object, a generic error text is
                        // reported.
                        JsonObject dataObject = JsonHelper.getJsonObjectUnderElement(responseElement, "data");
                        if (dataObject == null) {
                            handleRetrofitError(e, new JobResponseEvents.PostListing(null, null, false), "Unknown error occurred");
                        } else {
                            JsonObject listingObject = JsonHelper.getJsonObjectUnderObject(dataObject, "checkout");
                            if (listingObject != null) {
                                // The draft id must be read before setId below replaces it. It is
                                // kept only when the listing is in the DRAFT phase and holds a
                                // draft listing id; otherwise oldId is null and no stored row is
                                // removed.
                                String oldId = e.listing.getPhase() == Listing.Phase.DRAFT && e.listing.hasDraftListingId() ? e.listing.getId() : null;

                                // The posting path continues only when checkout returned a jobId.
                                String newId = JsonHelper.getStringFromObject(listingObject, "jobId", null);
                                if (newId != null) {
                                    // The id, the POSTED phase and the current time are set on the
                                    // same listing object that is then stored and later placed in
                                    // the response.
                                    e.listing.setId(newId);
                                    e.listing.setPhase(Listing.Phase.POSTED);
                                    e.listing.setPostedDate(new Date());
                                    // The upsert of the posted listing and the deletion of rows
                                    // keyed by the old draft id run inside one Realm transaction,
                                    // so both changes are committed together.
                                    Realm realm = DataStore.Companion.getRealm();
                                    realm.beginTransaction();
                                    realm.copyToRealmOrUpdate(e.listing);
                                    if (oldId != null) {
                                        RealmResults<JobListing> matchingListings = realm.where(JobListing.class).equalTo("id", oldId).findAll();
                                        if (matchingListings != null)
                                            matchingListings.deleteAllFromRealm();
                                    }
                                    realm.commitTransaction();

                                    // Photos are uploaded only after the listing is saved under
                                    // its server id. The PostListing response is posted from this
                                    // callback, and its third constructor argument is the inverse
                                    // of the boolean the photo update reports.
                                    JobApi.this.updateListingPhotos(e.listing, e.photos, new Callback<Boolean>() {
                                        @Override
                                        public void success(Boolean aBoolean, Response response) {
                                            ApiBus.postResponse(e, new JobResponseEvents.PostListing(apiResponse, e.listing, !aBoolean));
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            handleRetrofitError(e, new JobResponseEvents.PostListing(null, null, false), error);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void callFailure(RetrofitError error) {
                    // A failed checkout call is reported as a PostListing error with no listing.
                    handleRetrofitError(e, new JobResponseEvents.PostListing(null, null, false), error);
                }
            });
        }
        catch (RetrofitError error) {

        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetBaseOptions(final JobRequestEvents.BaseOptions e) {
        final List<BaseOption> options = BaseOption.buildOptionsFromJson(JsonFromFileHelper.loadJsonFromAssetsFile(mContext, "json/job_base_options.json"),Vertical.Jobs);
        BaseOption.markInactiveFor(mContext, Vertical.Jobs);
        BaseOption.upsertToRealm(mContext, options);
        ApiBus.postResponse(e, new JobResponseEvents.BaseOptions());
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onListingsSearch(final JobRequestEvents.ListingsSearch e) {
        if (e instanceof JobRequestEvents.FeaturedListingIdsSearch)
            return;
        performListingsSearch(e);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFeaturedListingsIdsSearch(final JobRequestEvents.FeaturedListingIdsSearch e) {
        try {
            JsonObject jsonRequest = new JsonObject();
            // Without refine options no target key is sent, so the request body is {}. With
            // options but no category value, target is an empty array.
            if (e.refineOptions != null) {
                JsonArray categories = new JsonArray();
                FormItemValue refinedCategory = e.refineOptions.getValueWithKey("category");
                if (refinedCategory != null) {
                    // A multi-value category becomes one JSON string per value, so values x and y
                    // give target ["x","y"]. A single value gives a one-element array.
                    if (refinedCategory.isMultiple()) {
                        categories = new JsonArray();
                        for (String category : refinedCategory.getMultipleValues())
                            categories.add(new JsonPrimitive(category));
                    }
                    else {
                        categories.add(new JsonPrimitive(refinedCategory.getSingleValue()));
                    }
                }
                jsonRequest.add("target", categories);
            }
            getJobService().callModel(jsonRequest.toString(), "getFeaturedToday", new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    // A null or non-array reply leaves listings unset rather than empty. Each
                    // array element adds its id, or an empty string when it has none, so the list
                    // keeps one entry per returned element.
                    JsonArray jsonArray = jsonElement != null && jsonElement.isJsonArray() ? jsonElement.getAsJsonArray() : null;
                    JobResponseEvents.FeaturedListingIdsSearch updateEvent = new JobResponseEvents.FeaturedListingIdsSearch();
                    updateEvent.requestKey = e.requestKey;
                    if (jsonArray != null) {
                        updateEvent.listings = new ArrayList<>(jsonArray.size());
                        for (JsonElement el : jsonArray) {
                            updateEvent.listings.add(JsonHelper.getStringFromElement(el, "id", ""));
                        }
                    }
                    ApiBus.postResponse(e, updateEvent);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.FeaturedListingIdsSearch(), error);
                }
            });
        }
        catch (Exception error) {
            handleRetrofitError(e, new JobResponseEvents.FeaturedListingIdsSearch(), error.toString());
        }
    }

    /**
     * This is the default search path. It reads data.jobs from the GraphQL reply, converts it into
     * regular and featured listings, and posts both with the total count.
     */
    private void performListingsSearch(final JobRequestEvents.ListingsSearch e) {
        performListingsSearch(e, new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                JsonElement responseElement = apiResponse.getJsonElement();
                JsonObject resultsObject = JsonHelper.getJsonObjectUnderElement(responseElement, "data");
                JsonObject listingsObject = resultsObject != null ? JsonHelper.getJsonObjectUnderElement(resultsObject, "jobs") : null;
                // The total is read from jobs.count and falls back to 0 when data or jobs is
                // absent; data.jobs.count of 57 gives 57.
                int totalResultCount = listingsObject != null ? JsonHelper.getIntFromObject(listingsObject, "count", 0) : 0;
                List<JobListing> results = JobListing.convertFromJsonResponse(DataStore.Companion.getRealm(),listingsObject);
                // Regular results take their featured flag from the request, so a search issued
                // with featured set marks every returned listing featured.
                if (results != null) {
                    for (JobListing result : results)
                        result.setFeatured(e.featured);
                }
                List<JobListing> featuredListings = JobListing.convertFeaturedFromJsonResponse(DataStore.Companion.getRealm(),listingsObject);
                // Listings from the separate featured part of the reply are always flagged
                // featured, whatever the request said.
                if (featuredListings != null) {
                    for (JobListing featuredListing : featuredListings)
                        featuredListing.setFeatured(true);
                }

                JobResponseEvents.ListingsSearch searchResults = new JobResponseEvents.ListingsSearch(results, totalResultCount);
                searchResults.featuredListings = featuredListings;
                searchResults.requestKey = e.requestKey;
                // The count is passed to the constructor and also set on the field, and
                // totalListingsCountSet records that a total was supplied.
                searchResults.totalListingsCount = totalResultCount;
                searchResults.totalListingsCountSet = true;
                ApiBus.postResponse(e, searchResults);
            }

            @Override
            public void callFailure(RetrofitError error) {
                // On failure a ListingsSearch event with null results and a count of 0 is
                // reported.
                handleRetrofitError(e, new JobResponseEvents.ListingsSearch(null, 0), error);
            }
        });
    }

    /**
     * Builds the query and variables from the request with JobGraphQlParams, logs them at verbose
     * level, and sends them with the given callback. A synchronous RetrofitError is routed to the
     * same callback's failure method, so the caller handles both failure paths in one place.
     */
    private void performListingsSearch(final JobRequestEvents.ListingsSearch e, ApiCallback apiCallback) {
        try {
            JobGraphQlParams params = new JobGraphQlParams(e);

            Log.v("apiParams", "variables="+params.getVariablesJson()+" query="+params.getQueryJson());

            // Variables are passed before the query here, the reverse of the savedSearches and
            // setAlert calls below. Each call must follow the parameter order of its own
            // JobService method.
            getJobService().listingsForSearch(params.getVariablesJson(), params.getQueryJson(), apiCallback);
        }
        catch (RetrofitError error) {
            apiCallback.failure(error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSubmitApplication(final JobRequestEvents.SubmitApplication e) {
        TreeMap<String, String> data = new TreeMap<>();
        // The IP address, listing id, names, email and zip are always put into the map, whatever
        // their values.
        data.put("ipaddr", DeviceHelper.getIPAddress(true));
        data.put("jid", e.application.getListingId());
        data.put("firstname", e.application.getFirstName());
        data.put("lastname", e.application.getLastName());
        data.put("email", e.application.getEmail());
        data.put("zip", e.application.getZip());

        // Optional fields are added only when they are non-empty. An empty string and null are
        // treated alike and the key is left out.
        if (e.application.getEducationLevel() != null && e.application.getEducationLevel().length()>0)
            data.put("education", e.application.getEducationLevel());
        if (e.application.getYearsExperience() != null && e.application.getYearsExperience().length()>0)
            data.put("experience", e.application.getYearsExperience());
        // For the resume, a name wins over pasted text: with both a name such as cv.pdf and some
        // text, only resume_name is sent. resume_text is used only when no name is given, and the
        // cover letter follows the same rule.
        if (e.application.getResumeName() != null && e.application.getResumeName().length()>0)
            data.put("resume_name", e.application.getResumeName());
        else if (e.application.getResumeText() != null && e.application.getResumeText().length()>0)
            data.put("resume_text", e.application.getResumeText());
        if (e.application.getCoverLetterName() != null && e.application.getCoverLetterName().length()>0)
            data.put("cover_name", e.application.getCoverLetterName());
        else if (e.application.getCoverLetterText() != null && e.application.getCoverLetterText().length()>0)
            data.put("cover_text", e.application.getCoverLetterText());

        // The whole data map is serialised into one JSON string, which is sent as the single data
        // form field.
        JSONObject dataJson = new JSONObject(data);

        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("data", dataJson.toString());

        TreeMap<String, TypedInput> files = new TreeMap<>();
        // Files are attached independently of the name-or-text choice above, each as a TypedFile
        // with the multipart/form-data type.
        if (e.application.getResumeFile() != null)
            files.put("resume_file", new TypedFile("multipart/form-data", e.application.getResumeFile()));
        if (e.application.getCoverLetterFile() != null)
            files.put("cover_file", new TypedFile("multipart/form-data", e.application.getCoverLetterFile()));

        // This upload uses an adapter built by getNewRestAdapter(60, 60) instead of the shared one
        // from getRestAdapter.
        getJobService(getNewRestAdapter(60, 60)).submitApplication(fields, files, new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                ApiBus.postResponse(e, new JobResponseEvents.SubmitApplication(apiResponse));
            }

            @Override
            public void callFailure(RetrofitError error) {
                handleRetrofitError(e, new JobResponseEvents.SubmitApplication(null), error);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDeleteListing(final JobRequestEvents.DeleteListing e) {
        try {
            CurrentUser currentUser = AppData.getCurrentUser();
            // The listing id fills the first two parameters of deleteListing.
            getJobService().deleteListing(e.listingId, e.listingId, currentUser.getMemberId(), currentUser.getPersistent(), new Callback<JsonElement>() {

                @Override
                public void success(JsonElement jsonElement, Response response) {
                    JobResponseEvents.DeleteListing remoteReply = new JobResponseEvents.DeleteListing();
                    ApiBus.postResponse(e, remoteReply);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.DeleteListing(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.DeleteListing(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEmailSeller(final JobRequestEvents.EmailSeller e) {
        try {
            AppData.getCurrentUser();
            getJobService().emailSellerOfListing(e.listingMemberId, e.listingId, e.firstName, e.lastName, e.message, e.email, e.phone, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    JobResponseEvents.EmailSeller remoteReply = new JobResponseEvents.EmailSeller();
                    ApiBus.postResponse(e, remoteReply);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.EmailSeller(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.EmailSeller(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFlagListing(final JobRequestEvents.FlagListing e) {
        try {
            // Each flag boolean is sent as 1 or 0, so fraud true with the others false gives 1, 0,
            // 0. The device IP address and the request's reportTime go in the same call.
            getJobService().flagListing(e.listingId, e.name, e.email, e.explanation, DeviceHelper.getIPAddress(true), e.reportTime, e.memberId, (e.fraud ? 1 : 0), (e.miscategorized ? 1 : 0), (e.inappropriate ? 1 : 0), new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    JobResponseEvents.FlagListing remoteReply = new JobResponseEvents.FlagListing();
                    ApiBus.postResponse(e, remoteReply);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.FlagListing(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.FlagListing(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onValidatePromoCode(final JobRequestEvents.ValidatePromoCode e) {
        try {
            getJobService().validatePromoCode(e.promoCode, "0", new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JsonElement responseElement = apiResponse.getJsonElement();
                    JsonObject couponObject = JsonHelper.getJsonObjectUnderElement(responseElement, "coupon");

                    CurrentUser curUser = AppData.getCurrentUser();
                    Map<String, String> params = new TreeMap<>();
                    if (couponObject != null) {
                        // Each coupon field becomes a coupon[key] form field, so key code becomes
                        // coupon[code].
                        for (Map.Entry<String, JsonElement> entry : couponObject.entrySet()) {
                            String key = entry.getKey();
                            // toString on a JSON string keeps its quotes, and the regex strips one
                            // at each end, so a string value ABC is sent as ABC while the number
                            // 10 stays 10.
                            String val = entry.getValue().toString().replaceAll("^\"|\"$", "");
                            params.put("coupon[" + key + "]", val);
                        }
                    }
                    // Float.toString(75f) sends the amount as "75.0". The params are built before
                    // the error check, but only the applyCoupon branch uses them.
                    params.put("amount", Float.toString(75f));

                    // memberId is added only when a current user exists.
                    if (curUser != null)
                        params.put("memberId", curUser.getMemberId());

                    String error = null;

                    // An error_message in the lookup reply decides the branch. If it is present
                    // the code is rejected and applyCoupon is not called.
                    if (responseElement != null)
                        error = JsonHelper.getStringFromElement(responseElement, "error_message", null);

                    // A rejection is posted with valid false, price 75, the error flag set and the
                    // server's message as the error text.
                    if (error != null) {
                        JobResponseEvents.ValidatePromoCode validated = new JobResponseEvents.ValidatePromoCode();
                        validated.valid = false;
                        validated.price = 75f;
                        validated.setError(true);
                        validated.setErrorText(error);
                        ApiBus.postResponse(e, validated);
                    } else {
                        getJobService().applyCoupon(params, new ApiCallback() {
                            @Override
                            public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                                JobResponseEvents.ValidatePromoCode validated = new JobResponseEvents.ValidatePromoCode();
                                JsonElement priceElement = apiResponse.getJsonElement();
                                // Only a primitive reply counts as a price: 60 makes valid true
                                // and price 60.0. Any other reply keeps valid at its default and
                                // sets price to 75.
                                if (priceElement != null && priceElement.isJsonPrimitive()) {
                                    validated.valid = true;
                                    validated.price = priceElement.getAsFloat();
                                } else
                                    validated.price = 75f;
                                ApiBus.postResponse(e, validated);
                            }

                            // A failed applyCoupon is answered as an ordinary invalid result at
                            // price 75, not through handleRetrofitError, so no error flag is set
                            // on it.
                            @Override
                            public void callFailure(RetrofitError error) {
                                JobResponseEvents.ValidatePromoCode validated = new JobResponseEvents.ValidatePromoCode();
                                validated.valid = false;
                                validated.price = 75f;
                                ApiBus.postResponse(e, validated);
                            }
                        });
                    }
                }

                @Override
                public void callFailure(RetrofitError error) {
                    // A failure of the first lookup does go through handleRetrofitError.
                    handleRetrofitError(e, new JobResponseEvents.ValidatePromoCode(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.ValidatePromoCode(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUserFavorites(final JobRequestEvents.UserFavoriteListingsSearch e) {
        try {
            CurrentUser currentUser = AppData.getCurrentUser();
            String memberId = currentUser.getMemberId();
            Map<String, String> params = new HashMap<>();
            params.put("member_id", memberId);
            params.put("persistent", currentUser.getPersistent());
            // The page size has a floor of 12: a perPage of 20 sends 20, while 5 or 12 sends 12.
            params.put("per_page", Integer.toString(e.perPage > 12 ? e.perPage : 12));

            // A negative pageNum leaves out the page field; 0 and above are sent as given.
            if (e.pageNum >= 0)
                params.put("page", String.valueOf(e.pageNum));

            getJobService().getFavoriteListingsForUser(memberId, params, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JsonElement responseElement = apiResponse.getJsonElement();
                    List<JobListing> results = JobListing.convertFromJsonArrayResponse(DataStore.Companion.getRealm(),responseElement);

                    JobResponseEvents.UserFavoriteListingsSearch searchResults = new JobResponseEvents.UserFavoriteListingsSearch();
                    searchResults.requestKey = e.requestKey;
                    searchResults.listings = results;
                    // Both counts equal the size of the returned page, so 12 listings back gives
                    // 12 for each. Null results give 0.
                    searchResults.listingsCount = results != null ? results.size() : 0;
                    searchResults.totalListingsCount = searchResults.listingsCount;
                    searchResults.totalListingsCountSet = true;

                    ApiBus.postResponse(e, searchResults);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.UserFavoriteListingsSearch(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.UserFavoriteListingsSearch(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetListingDetails(final JobRequestEvents.ListingDetail e) {
        Map<String, String> params = new HashMap<>();
        params.put("xmethod", "getListing");
        // The id is inserted without quotes, so listing id 123 yields {"id":123}.
        params.put("data", "{\"id\":" + e.listingId + "}");

        try {
            getJobService().getListingDetail(params, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JobResponseEvents.ListingDetail remoteReply = new JobResponseEvents.ListingDetail();
                    remoteReply.listing = JobListing.convertFromJson(DataStore.Companion.getRealm(),apiResponse.getJsonElement());
                    ApiBus.postResponse(e, remoteReply);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.ListingDetail(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.ListingDetail(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onCheckAdamaticStatus(final JobRequestEvents.AdamaticStatus e) {
        try {
            getJobService().getAdamaticStatus(new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JobResponseEvents.AdamaticStatus mAdamaticStatus = new JobResponseEvents.AdamaticStatus();
                    JsonElement apiResponseJson = apiResponse.getJsonElement();
                    if (apiResponseJson != null)
                        mAdamaticStatus.active = apiResponseJson.isJsonPrimitive() && apiResponseJson.getAsBoolean();
                    ApiBus.postResponse(e, mAdamaticStatus);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.AdamaticStatus(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.AdamaticStatus(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSavedSearch(final JobRequestEvents.SavedSearch e) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", e.id);
            params.put("member_id", AppData.getCurrentUser().getMemberId());
            params.put("persistent", AppData.getCurrentUser().getPersistent());

            getJobService().getSavedSearch(params, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JobResponseEvents.SavedSearch response = new JobResponseEvents.SavedSearch(e.id, Vertical.Jobs);

                    JsonElement responseElement = apiResponse.getJsonElement();

                    if (responseElement != null) {
                        response.savedSearch = RemoteSavedSearch.fromJson(responseElement).toLocalSavedSearch(Vertical.Jobs);
                    }

                    ApiBus.postResponse(e, response);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.SavedSearch(e.id, Vertical.Jobs), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.SavedSearch(e.id, Vertical.Jobs), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSavedSearches(final JobRequestEvents.SavedSearches e) {
        try {
            JobGraphQlParams params = new SavedSearchJobGraphQlParams(e);

            Log.v("apiParams", "variables="+params.getVariablesJson()+" query="+params.getQueryJson());

            getJobService().savedSearches(params.getQueryJson(), params.getVariablesJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    // Parse off the main thread, then post the result back on it
                    new Thread(() -> {
                        final JobResponseEvents.SavedSearches response = new JobResponseEvents.SavedSearches();
                        JsonElement responseElement = apiResponse.getJsonElement();
                        JsonObject dataElement = JsonHelper.getJsonObjectUnderElement(responseElement, "data");
                        ArrayList<SavedSearch> savedSearches = new ArrayList<>();
                        if (dataElement != null) {
                            JsonObject searchData = JsonHelper.getJsonObjectUnderObject(dataElement, "savedSearches");
                            JsonArray apiResults = JsonHelper.getJsonArrayUnderObject(searchData, "edges");
                            if (apiResults != null) {
                                for (JsonElement resultElement : apiResults) {
                                    // unreadAlertCount is read from the edge, not the node. It is
                                    // copied onto the parsed search before conversion and defaults
                                    // to 0 when absent.
                                    int unreadCount = JsonHelper.getIntFromElement(resultElement, "unreadAlertCount", 0);
                                    JsonObject searchDataElement = JsonHelper.getJsonObjectUnderElement(resultElement, "node");
                                    // Edges without a node, and nodes that fail to parse or
                                    // convert, are skipped. Three edges with one missing node
                                    // therefore yield two results.
                                    if (searchDataElement != null) {
                                        RemoteSavedSearch search = RemoteSavedSearch.fromJson(searchDataElement);
                                        if (search != null) {
                                            search.setUnreadAlertCount(unreadCount);
                                            SavedSearch localSearch = search.toLocalSavedSearch(Vertical.Jobs);
                                            if (localSearch != null)
                                                savedSearches.add(localSearch);
                                        }
                                    }
                                }
                            }
                        }
                        // When data is absent the response is still posted, with an empty list and
                        // the Jobs vertical.
                        response.vertical = Vertical.Jobs;
                        response.results = savedSearches;

                        // The finished response is handed to the main looper, so
                        // ApiBus.postResponse runs on the main thread rather than on the parsing
                        // thread.
                        new Handler(Looper.getMainLooper()).post(() -> ApiBus.postResponse(e, response));
                    }).start();
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.SavedSearches(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.SavedSearches(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onCreateSavedSearch(final JobRequestEvents.CreateSavedSearch e) {
        try {
            JobGraphQlParams params = new SavedSearchJobGraphQlParams(e);

            Log.v("apiParams", "variables="+params.getVariablesJson()+" query="+params.getQueryJson());

            getJobService().savedSearches(params.getQueryJson(), params.getVariablesJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JsonElement responseElement = apiResponse.getJsonElement();
                    if (checkAndHandleApiErrorIfNeeded(e, new JobResponseEvents.CreateSavedSearch(), responseElement))
                        return;
                    JobResponseEvents.CreateSavedSearch response = new JobResponseEvents.CreateSavedSearch();
                    if (responseElement != null) {
                        JsonObject dataElement = JsonHelper.getJsonObjectUnderElement(responseElement, "data");
                        if (dataElement != null) {
                            JsonObject resultElement = JsonHelper.getJsonObjectUnderObject(dataElement, "savedSearchSave");
                            if (resultElement != null)
                                response.id = JsonHelper.getStringFromObject(resultElement, "id", null);
                        }
                    }
                    ApiBus.postResponse(e, response);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.CreateSavedSearch(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.CreateSavedSearch(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onCreateSavedSearchWithAlerts(final JobRequestEvents.CreateSavedSearchWithAlerts e) {
        final JobResponseEvents.CreateSavedSearchWithAlerts responseEvent = new JobResponseEvents.CreateSavedSearchWithAlerts();

        // The name is copied from the request first, so the response carries it even when the save
        // fails.
        if (e.savedSearch != null)
            responseEvent.name = e.savedSearch.getName();

        // This callback runs only after the search was saved and its id copied into alertSettings.
        // It echoes the requested alert settings back in an UpdateAlertSettings event nested
        // inside responseEvent.
        ApiCallback alertApiCallback = new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                JobResponseEvents.UpdateAlertSettings updateAlertResponse = new JobResponseEvents.UpdateAlertSettings();
                updateAlertResponse.savedSearchId = e.alertSettings.savedSearchId;
                updateAlertResponse.emailActive = e.alertSettings.emailActive;
                updateAlertResponse.emailFrequency = e.alertSettings.emailFrequency;
                updateAlertResponse.pushActive = e.alertSettings.pushActive;
                updateAlertResponse.pushFrequency = e.alertSettings.pushFrequency;
                responseEvent.alertSettings = updateAlertResponse;
                ApiBus.postResponse(e, responseEvent);
            }

            @Override
            public void callFailure(RetrofitError error) {
                JobResponseEvents.UpdateAlertSettings updateAlertResponse = new JobResponseEvents.UpdateAlertSettings();
                // When the server sent a response, its HTTP status is recorded. A failure without
                // a response leaves the status unset, and either way the event is flagged as an
                // error with the failure's message.
                if (error.getResponse() != null) {
                    updateAlertResponse.setStatus(error.getResponse().getStatus());
                }
                updateAlertResponse.savedSearchId = e.alertSettings.savedSearchId;
                updateAlertResponse.emailActive = e.alertSettings.emailActive;
                updateAlertResponse.emailFrequency = e.alertSettings.emailFrequency;
                updateAlertResponse.pushActive = e.alertSettings.pushActive;
                updateAlertResponse.pushFrequency = e.alertSettings.pushFrequency;
                updateAlertResponse.setError(true);
                updateAlertResponse.setErrorText(error.getMessage());
                responseEvent.alertSettings = updateAlertResponse;
                ApiBus.postResponse(e, responseEvent);
            }
        };

        ApiCallback saveSearchApiCallback = new ApiCallback() {
            @Override
            public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                JsonElement responseElement = apiResponse.getJsonElement();
                if (checkAndHandleApiErrorIfNeeded(e, responseEvent, responseElement))
                    return;
                if (responseElement != null) {
                    JsonObject dataElement = JsonHelper.getJsonObjectUnderElement(responseElement, "data");
                    if (dataElement != null) {
                        JsonObject resultElement = JsonHelper.getJsonObjectUnderObject(dataElement, "savedSearchSave");
                        if (resultElement != null) {
                            // The new id is written into the request's alertSettings, so the alert
                            // parameters built below carry the id of the search just saved.
                            responseEvent.id = JsonHelper.getStringFromObject(resultElement, "id", null);
                            if (e.alertSettings != null)
                                e.alertSettings.savedSearchId = responseEvent.id;
                        }
                    }
                }

                // Alerts are registered only when settings exist, an id came back, and push or
                // email is active; push off with email on still registers.
                boolean registerAlerts = e.alertSettings != null && e.alertSettings.savedSearchId != null &&
                        (e.alertSettings.pushActive || e.alertSettings.emailActive);

                if (registerAlerts) {
                    AlertsJobGraphQlParams alertParams = new AlertsJobGraphQlParams(e.alertSettings);
                    getJobService().setAlert(alertParams.getQueryJson(), alertParams.getVariablesJson(), alertApiCallback);
                } else if (e.alertSettings != null && e.alertSettings.savedSearchId == null) {
                    JobResponseEvents.UpdateAlertSettings updateAlertResponse = new JobResponseEvents.UpdateAlertSettings();
                    updateAlertResponse.setError(true);
                    updateAlertResponse.savedSearchId = e.alertSettings.savedSearchId;
                    updateAlertResponse.emailActive = e.alertSettings.emailActive;
                    updateAlertResponse.emailFrequency = e.alertSettings.emailFrequency;
                    updateAlertResponse.pushActive = e.alertSettings.pushActive;
                    updateAlertResponse.pushFrequency = e.alertSettings.pushFrequency;
                    responseEvent.alertSettings = updateAlertResponse;
                    ApiBus.postResponse(e, responseEvent);
                } else {
                    ApiBus.postResponse(e, responseEvent);
                }
            }

            @Override
            public void callFailure(RetrofitError error) {
                handleRetrofitError(e, responseEvent, error);
            }
        };

        // The save is sent only after both callbacks exist. A synchronous RetrofitError is
        // reported on the same shared event.
        try {
            JobGraphQlParams savedSearchParams = new SavedSearchJobGraphQlParams(e);

            getJobService().savedSearches(savedSearchParams.getQueryJson(), savedSearchParams.getVariablesJson(), saveSearchApiCallback);
        } catch (RetrofitError error) {
            handleRetrofitError(e, responseEvent, error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUpdateSavedSearch(final JobRequestEvents.UpdateSavedSearch e) {
        try {
            JobGraphQlParams params = new SavedSearchJobGraphQlParams(e);

            Log.v("apiParams", "variables="+params.getVariablesJson()+" query="+params.getQueryJson());

            getJobService().savedSearches(params.getQueryJson(), params.getVariablesJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JsonElement responseElement = apiResponse.getJsonElement();
                    if (checkAndHandleApiErrorIfNeeded(e, new JobResponseEvents.UpdateSavedSearch(), responseElement))
                        return;
                    JobResponseEvents.UpdateSavedSearch response = new JobResponseEvents.UpdateSavedSearch();
                    ApiBus.postResponse(e, response);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.UpdateSavedSearch(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.UpdateSavedSearch(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDeleteSavedSearch(final JobRequestEvents.DeleteSavedSearch e) {
        try {
            JobGraphQlParams params = new SavedSearchJobGraphQlParams(e);

            Log.v("apiParams", "variables="+params.getVariablesJson()+" query="+params.getQueryJson());

            getJobService().savedSearches(params.getQueryJson(), params.getVariablesJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JobResponseEvents.DeleteSavedSearch response = new JobResponseEvents.DeleteSavedSearch();
                    response.id = e.id;
                    ApiBus.postResponse(e, response);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.DeleteSavedSearch(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.DeleteSavedSearch(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onAlertListingSearch(final JobRequestEvents.AlertListingsSearch e) {
        try {
            AlertsJobGraphQlParams params = new AlertsJobGraphQlParams(e);
            Log.v("apiParams", "variables="+params.getVariablesJson()+" query="+params.getQueryJson());
            getJobService().savedSearches(params.getQueryJson(), params.getVariablesJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JobResponseEvents.AlertListingsSearch alertListingsResponse = new JobResponseEvents.AlertListingsSearch();
                    JsonElement responseElement = apiResponse.getJsonElement();
                    alertListingsResponse.requestKey = e.requestKey;
                    alertListingsResponse.listings = JobListing.convertFromAlertsJsonResponse(responseElement);
                    alertListingsResponse.listingsCount = alertListingsResponse.listings != null ? alertListingsResponse.listings.size() : 0;
                    ApiBus.postResponse(e, alertListingsResponse);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.AlertListingsSearch(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.AlertListingsSearch(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDeleteListingAlert(final JobRequestEvents.RemoveListingAlert e) {
        try {
            AlertsJobGraphQlParams params = new AlertsJobGraphQlParams(e);

            Log.v("apiParams", "variables="+params.getVariablesJson()+" query="+params.getQueryJson());

            getJobService().savedSearches(params.getQueryJson(), params.getVariablesJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JobResponseEvents.RemoveListingAlert remoteReply = new JobResponseEvents.RemoveListingAlert();
                    remoteReply.savedSearchId = e.savedSearchId;
                    remoteReply.listingId = e.listingId;
                    ApiBus.postResponse(e, remoteReply);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.RemoveListingAlert(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.RemoveListingAlert(), error);
        }
    }

    // setAlert
    @SuppressWarnings("unused")
    @Subscribe
    public void onSetAlert(final JobRequestEvents.UpdateAlertSettings e) {
        // Unlike the alert step in onCreateSavedSearchWithAlerts, this handler posts an empty
        // UpdateAlertSettings on success without echoing the settings back.
        try {
            AlertsJobGraphQlParams params = new AlertsJobGraphQlParams(e);

            getJobService().setAlert(params.getQueryJson(), params.getVariablesJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JobResponseEvents.UpdateAlertSettings updateAlertResponse = new JobResponseEvents.UpdateAlertSettings();
                    ApiBus.postResponse(e, updateAlertResponse);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.UpdateAlertSettings(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.UpdateAlertSettings(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetLocationsByZip(final JobRequestEvents.GetLocationsByZip e) {
        try {
            PostingJobGraphQlParams postingJobGraphQlParams = new PostingJobGraphQlParams(7, e.zip);

            getJobService().getLocationsByZip(postingJobGraphQlParams.getQueryJson(), postingJobGraphQlParams.getVariablesJson(), new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JsonElement responseElement = apiResponse.getJsonElement();
                    if (checkAndHandleApiErrorIfNeeded(e, new JobResponseEvents.GetLocationsByZip(), responseElement))
                        return;
                    JobResponseEvents.GetLocationsByZip response = new JobResponseEvents.GetLocationsByZip();
                    // locations is never null on success. Entries that
                    // Location.Companion.buildFromJson cannot build are skipped, and an error
                    // reply has already returned above.
                    ArrayList<Location> locations = new ArrayList<>();
                    if (responseElement != null) {
                        JsonObject dataElement = JsonHelper.getJsonObjectUnderElement(responseElement, "data");
                        if (dataElement != null) {
                            JsonArray resultElement = JsonHelper.getJsonArrayUnderObject(dataElement, "locationsByZip");
                            if (resultElement != null) {
                                for (JsonElement el : resultElement) {
                                    Location loc = Location.Companion.buildFromJson(el);
                                    if (loc != null)
                                        locations.add(loc);
                                }
                            }
                        }
                    }
                    response.locations = locations;

                    ApiBus.postResponse(e, response);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.GetLocationsByZip(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.GetLocationsByZip(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetAvailableContracts(final JobRequestEvents.AvailableContracts e) {
        try {
            PostingJobGraphQlParams postingJobGraphQlParams = new PostingJobGraphQlParams(5);

            getJobService().getAvailableContracts(postingJobGraphQlParams.getQueryJson(), postingJobGraphQlParams.getVariablesJson(), new ApiCallback() {

                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JobResponseEvents.AvailableContracts apiResponseEvent = new JobResponseEvents.AvailableContracts();
                    apiResponseEvent.contracts = PostingContract.convertFromJsonResponse(apiResponse.getJsonElement());
                    ApiBus.postResponse(e, apiResponseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.AvailableContracts(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.AvailableContracts(), error);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetPostingPrice(final JobRequestEvents.PostingPrice e) {
        try {
            PostingJobGraphQlParams postingJobGraphQlParams = new PostingJobGraphQlParams(6, e.promoCode, e.contractId, e.listing, e.refresh);

            getJobService().getPostingPrice(postingJobGraphQlParams.getQueryJson(), postingJobGraphQlParams.getVariablesJson(), new ApiCallback() {

                @Override
                public void callSuccess(JsonResponse apiResponse, Response apiOriginalResponse) {
                    JobResponseEvents.PostingPrice apiResponseEvent = new JobResponseEvents.PostingPrice();
                    JsonElement responseElement = apiResponse.getJsonElement();
                    JsonObject dataObj = JsonHelper.getJsonObjectUnderElement(responseElement, "data");
                    if (dataObj != null) {
                        JsonObject cartElement = JsonHelper.getJsonObjectUnderObject(dataObj, "cartCalculation");
                        apiResponseEvent.cartCalculation = CartCalculation.buildFromJson(cartElement);
                    }
                    ApiBus.postResponse(e, apiResponseEvent);
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(e, new JobResponseEvents.PostingPrice(), error);
                }
            });
        } catch (RetrofitError error) {
            handleRetrofitError(e, new JobResponseEvents.PostingPrice(), error);
        }
    }

    /**
     * Creates a new JobService proxy from the shared rest adapter on every call; no service
     * instance is cached here.
     */
    private JobService getJobService() {
        return getRestAdapter().create(JobService.class);
    }

    /**
     * Builds the service from an adapter the caller supplies. onSubmitApplication uses it for its
     * dedicated upload adapter.
     */
    private JobService getJobService(RestAdapter adapter) {
        return adapter.create(JobService.class);
    }
}
