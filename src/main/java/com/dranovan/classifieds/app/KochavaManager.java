/*
 * Gates analytics events on a server-side status flag and sends screen views, named actions and
 * purchases through the Kochava Tracker. Each log call first runs updateEnabledIfNeeded, which
 * posts a KochavaStatus request through ApiBus at most once a minute and records its id so
 * shouldHandleResponseWithRequestId can claim the matching response. onAdamaticStatus stores the
 * returned active flag in mEnabled and configures the tracker the first time it is active after
 * init. Until a status response arrives mEnabled is false, so events logged before then are
 * dropped rather than queued.
 */
package com.dranovan.classifieds.app;

import android.content.Context;
import android.text.TextUtils;

import com.kochava.base.Tracker;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.analytics.ScreenView;
import com.dranovan.classifieds.api.ApiBus;
import com.dranovan.classifieds.api.ApiRequester;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.GeneralResponseEvents;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.LogHelper;
import com.dranovan.classifieds.model.Vertical;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

/**
 * Kochava is used to track analytics
 */
public class KochavaManager implements ApiRequester {

    private static String TAG = "KochavaManager";
    private static KochavaManager sInstance;

    /**
     * Context kept from the first getInstance call; used only to build the tracker configuration.
     */
    private Context mContext;
    /**
     * Set by init and cleared once the tracker is configured, so configuration runs once per init
     * even when many active status responses arrive.
     */
    private boolean mNeedsInit;
    private boolean mEnabled;
    /**
     * Time of the last status request, not of the last response; null makes the next
     * updateEnabledIfNeeded send one.
     */
    private Date mLastUpdate;
    /**
     * Ids of status requests still awaiting a response; each id is removed once its response has
     * been checked.
     */
    private ArrayList<Integer> mApiRequestIds = new ArrayList<Integer>(3);

    private KochavaManager(Context appContext) {
        mContext = appContext;

        ApiBus.register(this);
    }

    /**
     * Creates the instance on the first call only; the context passed then is kept, and contexts
     * passed on later calls are ignored.
     */
    public static KochavaManager getInstance(Context context) {
        if (sInstance==null) {
            sInstance = new KochavaManager(context);
        }

        return sInstance;
    }

    public void init() {
        mNeedsInit = true;
        // Clearing the timestamp bypasses the one-minute throttle, so a fresh status request goes
        // out right away.
        mLastUpdate = null;
        updateEnabledIfNeeded();

    }

    public void updateEnabledIfNeeded() {
        LogHelper.logVerbose(TAG, "updateEnabledIfNeeded");
        Date oneMinuteAgo = new Date(System.currentTimeMillis() - 60000);
        // Throttles status requests to one per minute: if the last request went out 30 seconds
        // ago, it is not before oneMinuteAgo and nothing is sent; at 65 seconds it is, and a new
        // request is posted.
        if (mLastUpdate==null || mLastUpdate.before(oneMinuteAgo)) {
            LogHelper.logVerbose(TAG, "updateEnabledIfNeeded updating");
            // The timestamp is set before posting, so calls made while a response is pending do
            // not post duplicate requests.
            mLastUpdate = new Date();
            postApiRequest(new GeneralRequestEvents.KochavaStatus());
        }
    }

    public void logScreenView(ScreenView event) {
        updateEnabledIfNeeded();
        if (mEnabled && event!=null) {
            // A template or category equal to "not specified" does not count toward the send
            // condition, but since it is non-empty it is still attached below as a custom field.
            boolean hasTemplate = !TextUtils.isEmpty(event.templateName) && !"not specified".equals(event.templateName);
            boolean hasCategory = !TextUtils.isEmpty(event.categoryName) && !"not specified".equals(event.categoryName);
            // Needs a vertical plus at least one of screen name, real template or real category;
            // for example, an empty screen name with template "not specified" and category "Cars"
            // is sent, but the same event without a vertical is not.
            if ((!TextUtils.isEmpty(event.screenName)||hasTemplate||hasCategory) && event.vertical!=null) {
                Tracker.Event e = new Tracker.Event("Screen View");
                if (event.vertical !=null) {
                    e.addCustom("vertical", AnalyticsFormat.getVerticalName(event.vertical));
                }
                if (!TextUtils.isEmpty(event.screenName)) {
                    e.addCustom("name", event.screenName);
                }
                if (!TextUtils.isEmpty(event.templateName)) {
                    e.addCustom("template", event.templateName);
                }
                if (!TextUtils.isEmpty(event.categoryName)) {
                    e.addCustom("category", event.categoryName);
                }
                if (!TextUtils.isEmpty(event.subCategoryName)) {
                    e.addCustom("sub_category", event.subCategoryName);
                }
                if (!TextUtils.isEmpty(event.listingId)) {
                    e.addCustom("listing_id", event.listingId);
                }

                Tracker.sendEvent(e);
                LogHelper.logVerbose(TAG, "logScreenView name=" + event.screenName + " cat=" + event.categoryName + " subcat=" + event.subCategoryName + " listingId="+event.listingId + " template="+event.templateName);
            }
        }
    }

    public void logEvent(String eventName, Vertical vertical, String category, String subcategory) {
        updateEnabledIfNeeded();
        if (mEnabled && eventName!=null) {
            String name = null;

            // The first matching substring wins, so a name containing both "ad posted" and "edit
            // listing" maps to Post Listing; a name matching none leaves name null and nothing is
            // sent.
            if (eventName.contains("ad posted")) {
                name = "Post Listing";
            } else if (eventName.contains("edit listing")) {
                name = "Edit Listing";
            } else if (eventName.contains("contact seller|email submit")) {
                name = "Contact Seller Email";
            } else if (eventName.contains("contact seller|visit website")) {
                name = "Contact Seller Website";
            } else if (eventName.contains("contact seller|call")) {
                name = "Contact Seller Call";
            } else if (eventName.contains("contact seller|text")) {
                name = "Contact Seller Text";
            }

            if (name!=null) {
                Tracker.Event e = new Tracker.Event(name);
                if (vertical!=null) {
                    e.addCustom("vertical", AnalyticsFormat.getVerticalName(vertical));
                }
                if (!TextUtils.isEmpty(category)) {
                    e.addCustom("category", category);
                }
                if (!TextUtils.isEmpty(subcategory)) {
                    e.addCustom("sub_category", subcategory);
                }
                Tracker.sendEvent(e);
                LogHelper.logVerbose(TAG, "logEvent name=" + name + " cat=" + category + " subcat=" + subcategory);
            }
        }
    }

    public void logPurchase(String eventName, double price, Vertical vertical, String category, String subcategory) {
        updateEnabledIfNeeded();
        if (mEnabled && eventName!=null) {
            String name = null;

            if (eventName.contains("ad posted")) {
                name = "Post Listing";
            } else if (eventName.contains("edit listing")) {
                name = "Edit Listing";
            }

            // Sent only for posting or editing a listing with a positive price, so a price of 0 is
            // dropped; the event is always called Purchase and the mapped action goes into its
            // name field.
            if (!TextUtils.isEmpty(name)&&price>0) {
                Tracker.Event e = new Tracker.Event("Purchase");
                e.addCustom("name", name);
                e.addCustom("price", price);
                // The currency field does not vary with the listing.
                e.addCustom("currency", "usd");
                if (vertical!=null) {
                    e.addCustom("vertical", AnalyticsFormat.getVerticalName(vertical));
                }
                if (!TextUtils.isEmpty(category)) {
                    e.addCustom("category", category);
                }
                if (!TextUtils.isEmpty(subcategory)) {
                    e.addCustom("sub_category", subcategory);
                }
                Tracker.sendEvent(e);
                LogHelper.logVerbose(TAG, "logPurchase name=" + name + " price="+price+" cat=" + category + " subcat=" + subcategory);
            }
        }
    }


    @Override
    public void postApiRequest(RequestEvent request) {
        // Each request gets a fresh id that is stored before posting so the response can be
        // matched to this instance.
        int requestId = RequestEvent.getNewRequestId();
        mApiRequestIds.add(requestId);

        ApiBus.postRequest(requestId, request);
    }

    /**
     * No id is recorded here, so shouldHandleResponseWithRequestId has nothing to match for
     * responses to these requests.
     */
    public void postApiRequestWithoutId(RequestEvent request) {
        ApiBus.postRequestWithoutId(request);
    }

    @Override
    public boolean shouldHandleResponseWithRequestId(int requestId) {
        // Answers true once per recorded id; the Integer cast below makes remove delete that value
        // instead of treating requestId as a list index.
        boolean handleEvent = mApiRequestIds.contains(requestId);

        // Remove the id from list of requests so we don't handle the response event twice
        mApiRequestIds.remove((Integer)requestId);

        return handleEvent;
    }


    @Subscribe
    public void onAdamaticStatus(GeneralResponseEvents.KochavaStatus event) {
        // Returns when ApiError.invalidResponse rejects the event for this requester, leaving
        // mEnabled unchanged.
        if (ApiError.invalidResponse(KochavaManager.this, event)) {
            return;
        }

        // mEnabled follows the latest response, so tracking can be switched off again later; an
        // inactive response leaves mNeedsInit set, so a later active one still configures the
        // tracker.
        mEnabled = event.active;
        if (mEnabled && mNeedsInit) {
            LogHelper.logVerbose(TAG, "starting Kochava tracker");
            Tracker.Configuration configuration = new Tracker.Configuration(mContext)
                    .setAppGuid("YOUR_KOCHAVA_APP_GUID");

            // Start communicating with Kochava
            Tracker.configure(configuration);

            mNeedsInit = false;
        }
    }
}
