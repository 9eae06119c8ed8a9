/*
 * Tracks, for each vertical, whether Adamatic logging is active and uses that flag to decide
 * whether a listing-detail view is posted to the api bus. updateIfNeeded posts four status
 * requests, one per vertical, at most once every five minutes, and the Otto @Subscribe handlers
 * store the active value from each matching response. The ids of those status requests are kept in
 * mApiRequestIds so that shouldHandleResponseWithRequestId accepts only responses to this object's
 * own requests. Detail logging is posted without an id and is never recorded there. Until the
 * first responses arrive, every flag is false and no detail is logged.
 */
package com.dranovan.classifieds.app;

import com.dranovan.classifieds.api.ApiBus;
import com.dranovan.classifieds.api.ApiRequester;
import com.dranovan.classifieds.api.event.AdamaticRequestEvents;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.GeneralResponseEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.HomeResponseEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.helper.LogHelper;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.Vertical;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

public class AdamaticCoordinator implements ApiRequester {

    private static String TAG = "AdamaticCoord";
    private static AdamaticCoordinator sInstance;
    /**
     * Each id is removed the first time a response carrying it is checked, so a second response
     * with the same id is refused.
     */
    private ArrayList<Integer> mApiRequestIds = new ArrayList<>(3);
    private boolean mGeneralEnabled;
    private boolean mCarsEnabled;
    private boolean mHomesEnabled;
    private boolean mJobsEnabled;
    private Date mLastUpdate;
    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    private static final int UPDATE_TIME_SPAN = 1000 * 60 * 5;

    private AdamaticCoordinator(){
        // Registering in the constructor lets the @Subscribe handlers receive status responses for
        // as long as the singleton lives.
        ApiBus.register(this);
    }

    public static AdamaticCoordinator getInstance(){
        if(sInstance == null){
            sInstance = new AdamaticCoordinator();
        }
        return sInstance;
    }

    public void logListingDetailIfNeeded(Listing listing){
        LogHelper.logVerbose(TAG, "logListingDetailIfNeeded");
        // Status is refreshed before the null check, but new values arrive later through the bus,
        // so this call still decides with the flags from the previous update.
        updateIfNeeded();
        if(listing == null){
            return;
        }
        if(enabledForVertical(listing.getVertical())){
            LogHelper.logVerbose(TAG, "logListingDetailIfNeeded logging");
            AdamaticRequestEvents.ListingDetail postDetail = new AdamaticRequestEvents.ListingDetail();
            postDetail.listing = listing;
            postApiRequestWithoutId(postDetail);
        }
    }

    public void updateIfNeeded(){
        LogHelper.logVerbose(TAG, "updateIfNeeded");
        Date currentDate = new Date();
        Date checkDate = new Date(currentDate.getTime() - UPDATE_TIME_SPAN);
        // Example: last update at 12:00:00 and now 12:04:59 gives a check time of 11:59:59, which
        // the last update is not before, so nothing is sent; at 12:05:01 the check time is
        // 12:00:01 and all four statuses are requested.
        if (mLastUpdate == null || mLastUpdate.before(checkDate)) {
            LogHelper.logVerbose(TAG, "updateIfNeeded updating");
            // The timestamp is set before posting, so calls within the next five minutes skip the
            // requests even if no response has come back yet.
            mLastUpdate = new Date();
            postApiRequest(new HomeRequestEvents.AdamaticStatus());
            postApiRequest(new GeneralRequestEvents.AdamaticStatus());
            postApiRequest(new CarRequestEvents.AdamaticStatus());
            postApiRequest(new JobRequestEvents.AdamaticStatus());
        }
    }

    public boolean enabledForVertical(Vertical vertical){
        if(vertical == null){
            return false;
        }
        // A vertical with no case here falls through to false.
        switch(vertical){
            case General:
                return mGeneralEnabled;
            case Cars:
                return mCarsEnabled;
            case Jobs:
                return mJobsEnabled;
            case Homes:
                return mHomesEnabled;
        }
        return false;
    }

    // response methods
    @Subscribe
    public void onAdamaticStatus(final GeneralResponseEvents.AdamaticStatus event){
        mGeneralEnabled = event.active;
    }

    @Subscribe
    public void onAdamaticStatus(final CarResponseEvents.AdamaticStatus event){
        mCarsEnabled = event.active;
    }

    @Subscribe
    public void onAdamaticStatus(final HomeResponseEvents.AdamaticStatus event){
        mHomesEnabled = event.active;
    }

    @Subscribe
    public void onAdamaticStatus(final JobResponseEvents.AdamaticStatus event){
        mJobsEnabled = event.active;
    }

    @Override
    public void postApiRequest(RequestEvent event){
        int requestId = RequestEvent.getNewRequestId();
        // The id is stored before the request is posted so it is already known when the response
        // is checked.
        mApiRequestIds.add(requestId);
        ApiBus.postRequest(requestId, event);
    }

    public void postApiRequestWithoutId(RequestEvent event){
        ApiBus.postRequestWithoutId(event);
    }

    @Override
    public boolean shouldHandleResponseWithRequestId(int requestId){
        Integer requestIdInt = requestId;
        boolean containsId = mApiRequestIds.contains(requestIdInt);
        // Passing the Integer object removes the matching value; passing a plain int would call
        // remove(int index) and delete by position instead.
        mApiRequestIds.remove(requestIdInt);
        return containsId;
    }
}
