/*
 * Runs the app's home screen, whose nine buttons open placing an ad, the user's listings,
 * favorites, saved searches and five verticals. The first four go through a login screen when no
 * user is logged in, and onActivityResult opens the chosen screen when login returns OK. On first
 * creation it reads launch extras and, for a listing or saved-search link, shows a progress dialog
 * and posts an API request; Otto @Subscribe handlers receive the matching response, dismiss the
 * dialog and open the listing or alerts screen. Each resume may show a what's-new screen or an
 * updated-terms dialog, then loads a banner ad.
 */
package com.dranovan.classifieds.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.GeneralResponseEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.HomeResponseEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.api.event.ResponseEvent;
import com.dranovan.classifieds.helper.ActivityHelper;
import com.dranovan.classifieds.helper.AdHelper;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.DialogHelper;
import com.dranovan.classifieds.helper.VersionHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.RemoteSavedSearch;
import com.dranovan.classifieds.model.Vertical;
import com.squareup.otto.Subscribe;
import com.dranovan.classifieds.feature.login.LoginActivity;
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity;
import com.dranovan.classifieds.feature.alerts.AlertListingsActivity;
import com.dranovan.classifieds.feature.favorites.FavoriteListingsActivity;

/**
 * Implements VersionHelper.Listener so that the version check started in onCreate can call
 * showNeedsUpdateDialog on this instance; the listener is removed again in onDestroy.
 */
public class HomeActivity extends RightMenuActivity implements View.OnClickListener, VersionHelper.Listener {
    //Adtech
    private RelativeLayout mAdContainerView = null;
    /**
     * Created once, on the first requestBannerAd call from onResume, added to mAdContainerView,
     * and reused on later resumes; it is handed to AdHelper for destruction in onDestroy.
     */
    private PublisherAdView mAdView = null;

    /**
     * Launch extras read in onCreate: the vertical extra carries a Vertical ordinal as an int, and
     * the view type is matched in handleOpen against "listingDetail" and "savedSearchAlerts".
     */
    public static final String EXTRA_OPEN_ENTITY_ID = "EXTRA_OPEN_ENTITY_ID";
    public static final String EXTRA_OPEN_ENTITY_VERTICAL = "EXTRA_OPEN_ENTITY_VERTICAL";
    public static final String EXTRA_OPEN_VIEW_TYPE = "EXTRA_OPEN_VIEW_TYPE";

    private final static String TAG = "HomeActivity";

    /**
     * Codes 1 to 4 record which screen to open once LoginActivity returns RESULT_OK; code 5 only
     * marks a return from the what's-new screen.
     */
    private final static int ACTIVITY_LOGIN_PLACE_AD = 1;
    private final static int ACTIVITY_LOGIN_MY_LISTINGS = 2;
    private final static int ACTIVITY_LOGIN_FAVORITES = 3;
    private final static int ACTIVITY_LOGIN_SAVED_SEARCHES = 4;
    private final static int ACTIVITY_WHATS_NEW = 5;

    /**
     * Static, so it counts the HomeActivity instances alive at once: incremented in onCreate and
     * decremented in onDestroy.
     */
    private static int sHomeActivityCreateCount = 0;
    /**
     * For example, with one home screen already alive the count is 1 when a second is created from
     * a link, so this flag becomes true, the count becomes 2, and the second instance finishes
     * after opening the listing, leaving the first underneath.
     */
    private boolean mShouldFinishAfterListingDetailOpen = false;

    /**
     * Shown by openInitialListing or openInitialSavedSearchAlerts and dismissed by the response
     * handlers; it stays null when no link request was posted, hence the null checks there.
     */
    private ProgressDialog mSubmitProgress;

    /**
     * Set in onActivityResult on return from the what's-new screen, which runs before the
     * following onResume, so that resume skips the terms dialog; onResume clears it at its end, so
     * it only affects that one resume.
     */
    private boolean mShownWhatsNew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEnableSiftScienceCalls = true;

        setContentView(R.layout.activity_home);

        initSlidingMenu(savedInstanceState);
        getSupportActionBar().hide();

        // The listener is added before the check starts so that a result reported during the check
        // reaches showNeedsUpdateDialog.
        VersionHelper.getInstance().addListener(this);
        VersionHelper.getInstance().checkForNewVersion();
        
        mIsHomeActivity = true;

        if (sHomeActivityCreateCount > 0) {
            mShouldFinishAfterListingDetailOpen = true;
        }
        sHomeActivityCreateCount++;

        findViewById(R.id.button_place_ad).setOnClickListener(this);
        findViewById(R.id.button_my_listings).setOnClickListener(this);
        findViewById(R.id.button_favorites).setOnClickListener(this);
		findViewById(R.id.button_saved_searches).setOnClickListener(this);
        findViewById(R.id.button_classifieds).setOnClickListener(this);
        findViewById(R.id.button_cars).setOnClickListener(this);
        findViewById(R.id.button_jobs).setOnClickListener(this);
        findViewById(R.id.button_homes).setOnClickListener(this);
        findViewById(R.id.button_services).setOnClickListener(this);

        mAdContainerView = (RelativeLayout)findViewById(R.id.ad_view);
        // Skipped when restoring from saved state, so a recreated activity, for example after
        // rotation, does not reopen the link or post its request again.
        if (savedInstanceState == null) {
            // The vertical extra must be a valid Vertical ordinal; when absent it defaults to
            // Undefined, which handleOpen ignores unless the type says otherwise.
            handleOpen(getIntent().getStringExtra(EXTRA_OPEN_VIEW_TYPE),
                    Vertical.values()[getIntent().getIntExtra(EXTRA_OPEN_ENTITY_VERTICAL, Vertical.Undefined.ordinal())],
                    getIntent().getStringExtra(EXTRA_OPEN_ENTITY_ID));
        }

        if (getKslApplication().needsGooglePlayServices()) {
            DialogHelper.showAlert(this, "Please install Google Play Services from the Google Play store, " +
                    "this app may not function correctly without it.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The what's-new screen takes priority, and its flag is cleared at once so the next resume
        // does not launch it again.
        if (VersionHelper.getInstance().needsDisplayWhatsNew()) {
            Intent whatsNewIntent = new Intent(this, WhatsNewActivity.class);
            startActivityForResult(whatsNewIntent, ACTIVITY_WHATS_NEW);

            VersionHelper.getInstance().setNeedsDisplayWhatsNew(false);
        } else if (!mShownWhatsNew && VersionHelper.getInstance().needsDisplayUpdatedTerms()) {
            showUpdatedTermsDialog();
        }
        mShownWhatsNew = false;

        // Called on every resume, so a new banner request is made each time the screen comes back.
        requestBannerAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the increment in onCreate so the count reflects only live instances.
        sHomeActivityCreateCount--;

        AdHelper.destroyPublisherAdView(mAdView);
        VersionHelper.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        // The four account buttons check login and otherwise start LoginActivity with a request
        // code handled in onActivityResult; the five vertical buttons always pass
        // EXTRA_NEW_VERTICAL true and the vertical's ordinal to that vertical's first screen.
        switch (v.getId()) {
        case R.id.button_place_ad:
            if (AppData.getCurrentUser().isLoggedIn()) {
                Intent intent = new Intent(this, PlaceAdActivity.class);
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(loginIntent, ACTIVITY_LOGIN_PLACE_AD);
            }
            break;
            
        case R.id.button_my_listings:
            if (AppData.getCurrentUser().isLoggedIn()) {
                Intent intent = new Intent(this, MyListingsActivity.class);
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(loginIntent, ACTIVITY_LOGIN_MY_LISTINGS);
            }
            break;

        case R.id.button_favorites:
            if (AppData.getCurrentUser().isLoggedIn()) {
                Intent intent = new Intent(this, FavoriteListingsActivity.class);
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(loginIntent, ACTIVITY_LOGIN_FAVORITES);
            }
            break;

        case R.id.button_saved_searches:
            if (AppData.getCurrentUser().isLoggedIn()) {
                Intent intent = new Intent(this, SavedSearchesActivity.class);
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(loginIntent, ACTIVITY_LOGIN_SAVED_SEARCHES);
            }
            break;

        case R.id.button_classifieds: {
            Intent intent = new Intent(this, GeneralParentCategoryListActivity.class);
            intent.putExtra("EXTRA_NEW_VERTICAL", true);
            intent.putExtra("EXTRA_VERTICAL", Vertical.General.ordinal());
            startActivity(intent);
            break;
        }
        
        // Cars skips a category list and goes straight to ResultsActivity.
        case R.id.button_cars: {
            Intent intent = new Intent(this, ResultsActivity.class);
            intent.putExtra("EXTRA_NEW_VERTICAL", true);
            intent.putExtra("EXTRA_VERTICAL", Vertical.Cars.ordinal());
            startActivity(intent);
            break;
        }

        case R.id.button_homes: {
            Intent intent = new Intent(this, HomeCategoryListActivity.class);
            intent.putExtra("EXTRA_NEW_VERTICAL", true);
            intent.putExtra("EXTRA_VERTICAL", Vertical.Homes.ordinal());
            startActivity(intent);
            break;
        }

        case R.id.button_jobs: {
            Intent intent = new Intent(this, CategoryListActivity.class);
            intent.putExtra("EXTRA_NEW_VERTICAL", true);
            intent.putExtra("EXTRA_VERTICAL", Vertical.Jobs.ordinal());
            startActivity(intent);
            break;
        }

        case R.id.button_services: {
            Intent intent = new Intent(this, ServiceCategoryListActivity.class);
            intent.putExtra("EXTRA_NEW_VERTICAL", true);
            intent.putExtra("EXTRA_VERTICAL", Vertical.Services.ordinal());
            startActivity(intent);
            break;
        }

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recorded whatever the result code, so returning from what's new by back still suppresses
        // the terms dialog on the next resume.
        if (requestCode == ACTIVITY_WHATS_NEW) {
            mShownWhatsNew = true;
        }

        // A cancelled login and any unmatched request code fall through to the superclass handler;
        // only RESULT_OK for codes 1 to 4 opens a screen here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_LOGIN_PLACE_AD){
                Intent intent = new Intent(this, PlaceAdActivity.class);
                startActivity(intent);
            } else if (requestCode == ACTIVITY_LOGIN_MY_LISTINGS){
                Intent intent = new Intent(this, MyListingsActivity.class);
                startActivity(intent);
            } else if (requestCode == ACTIVITY_LOGIN_FAVORITES){
                Intent intent = new Intent(this, FavoriteListingsActivity.class);
                startActivity(intent);
            } else if (requestCode == ACTIVITY_LOGIN_SAVED_SEARCHES){
                Intent intent = new Intent(this, SavedSearchesActivity.class);
                startActivity(intent);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showNeedsUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.new_version_body)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button logs its own analytics event, labelled "update" or "close",
                        // with the member id string.
                        Analytics.triggerGaEvent(HomeActivity.this, "update app modal", "update", AnalyticsFormat.getMemberIdString());

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The store link is built from this app's package name, so it points at
                        // this app's listing.
                        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);                        
                    }
                })
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.triggerGaEvent(HomeActivity.this, "update app modal", "close", AnalyticsFormat.getMemberIdString());
                    }
                });
        builder.setTitle(R.string.update_available);
        builder.show();
    }

    @Subscribe
    public void onCarOptions(CarResponseEvents.BaseOptions response) {
        Log.i(TAG, "onCarOptions");
    }

    private void showUpdatedTermsDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.terms_of_service_updated))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(R.string.more_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(HomeActivity.this, InformationViewActivity.class);
                        intent.putExtra("EXTRA_DISPLAY_TYPE", InformationViewActivity.DisplayType.CLASSIFIEDS_TERMS.ordinal());
                        startActivity(intent);
                    }
                }).show();

        // Cleared as soon as the dialog is shown, whichever button is later pressed, so the dialog
        // appears once.
        VersionHelper.getInstance().setNeedsDisplayUpdatedTerms(false);
    }


    /**
     * Uses the ad unit for Vertical.Undefined; the view is created and attached only once, while a
     * fresh request sized by the banner height is built and loaded on every call.
     */
    private void requestBannerAd() {
        String adUnitId = AdHelper.getAdUnitId(Vertical.Undefined, null, null);

        if (mAdView == null) {
            mAdView = new PublisherAdView(this);
            mAdView.setAdSizes(AdSize.BANNER);

            mAdView.setAdUnitId(adUnitId);
            mAdContainerView.addView(mAdView);
        }

        PublisherAdRequest request = AdHelper.getAdRequest(
                this, Vertical.Undefined, null, mAdView.getAdSize().getHeight(), AdHelper.AdPosition.Home, adUnitId);
        mAdView.loadAd(request);
    }

    /**
     * An explicit type picks listing detail or saved-search alerts; with no type, a defined
     * vertical plus a non-empty id still opens the listing, e.g. null, Cars, "123" opens that car
     * listing, while null, Undefined, "123" or an empty id does nothing.
     */
    protected void handleOpen(String type, final Vertical vertical, final String entityId) {
        if ("listingDetail".equals(type)) {
            openInitialListing(vertical, entityId);
        } else if ("savedSearchAlerts".equals(type)) {
            openInitialSavedSearchAlerts(vertical, entityId);
        } else if (type == null && vertical != Vertical.Undefined && entityId != null && entityId.length() > 0) {
            openInitialListing(vertical, entityId);
        }
    }

    /**
     * Only General, Jobs, Cars and Homes build a request; any other vertical, such as Services or
     * Undefined, leaves request null, so no dialog is shown and nothing is posted.
     */
    protected void openInitialListing(Vertical vertical, String id) {
        RequestEvent request = null;
        switch (vertical) {
        case General:
            GeneralRequestEvents.ListingDetail generalRequest = new GeneralRequestEvents.ListingDetail();
            generalRequest.listingId = id;
            request = generalRequest;
            break;
        case Jobs:
            JobRequestEvents.ListingDetail jobRequest = new JobRequestEvents.ListingDetail();
            jobRequest.listingId = id;
            request = jobRequest;
            break;
        case Cars:
            CarRequestEvents.ListingDetail carRequest = new CarRequestEvents.ListingDetail();
            carRequest.listingId = id;
            request = carRequest;
            break;
        case Homes:
            HomeRequestEvents.ListingDetail homeRequest = new HomeRequestEvents.ListingDetail();
            homeRequest.listingId = id;
            request = homeRequest;
            break;
        default:
            break;
        }

        // The dialog is shown before posting so the response handler has one to dismiss; it cannot
        // be dismissed by touching outside.
        if (request != null) {
            mSubmitProgress = new ProgressDialog(this);
            mSubmitProgress.setIndeterminate(true);
            mSubmitProgress.setTitle(getResources().getString(R.string.loading_ad));
            mSubmitProgress.setCanceledOnTouchOutside(false);
            mSubmitProgress.show();
            postApiRequest(request);
        }
    }

    /**
     * Only Cars builds a saved-search request; every other vertical does nothing.
     */
    protected void openInitialSavedSearchAlerts(Vertical vertical, String id) {
        RequestEvent request = null;
        switch (vertical) {
        case Cars:
            CarRequestEvents.SavedSearch carRequest = new CarRequestEvents.SavedSearch();
            carRequest.id = id;
            request = carRequest;
            break;
        default:
            break;
        }

        if (request != null) {
            mSubmitProgress = new ProgressDialog(this);
            mSubmitProgress.setIndeterminate(true);
            mSubmitProgress.setTitle(getResources().getString(R.string.loading));
            mSubmitProgress.setCanceledOnTouchOutside(false);
            mSubmitProgress.show();
            postApiRequest(request);
        }
    }

    /**
     * Shared by all four listing-detail events: an invalid response is handled by ApiError and
     * only dismisses the dialog; a valid one opens the listing, dismisses the dialog and then
     * finishes this activity when another home screen already existed.
     */
    private void handleListingDetailResponse(ResponseEvent response, Listing listing) {
        if (ApiError.invalidResponseAndHandle(this, this, response)) {
            if (mSubmitProgress != null) {
                mSubmitProgress.dismiss();
            }
            return;
        }

        ActivityHelper.openListingActivity(this, null, listing, null, -1);
        if (mSubmitProgress != null) {
            mSubmitProgress.dismiss();
        }

        if (mShouldFinishAfterListingDetailOpen) {
            finish();
        }
    }

    /**
     * The dialog is dismissed on both paths; a valid response with no saved search or no remote
     * saved search ends quietly, otherwise the alerts screen opens with the vertical ordinal, the
     * search's id and name and its alert settings.
     */
    private void handleSavedSearchResponse(KslResponseEvents.SavedSearch response) {
        if (ApiError.invalidResponseAndHandle(this, this, response)) {
            if (mSubmitProgress != null) {
                mSubmitProgress.dismiss();
            }
            return;
        }

        if (mSubmitProgress != null) {
            mSubmitProgress.dismiss();
        }

        if (response.savedSearch == null || response.savedSearch.getRemoteSavedSearch() == null) {
            return;
        }

        final RemoteSavedSearch remoteSavedSearch = response.savedSearch.getRemoteSavedSearch();
        final Intent intent = new Intent(this, AlertListingsActivity.class);
        intent.putExtra("EXTRA_VERTICAL", response.vertical.ordinal());
        intent.putExtra("EXTRA_SAVED_SEARCH_ID", response.savedSearch.getId());
        intent.putExtra("EXTRA_SAVED_SEARCH_NAME", response.savedSearch.getName());
        intent.putExtra("EXTRA_ALERTS_ENABLED", remoteSavedSearch.isAlertsEnabled());
        intent.putExtra("EXTRA_ALERTS_EMAIL_FREQUENCY", remoteSavedSearch.getEmailAlertFrequency());
        intent.putExtra("EXTRA_ALERTS_PUSH_FREQUENCY", remoteSavedSearch.getPushAlertFrequency());
        startActivity(intent);
    }

    /**
     * Each vertical answers with its own response type, so one subscriber per type forwards to the
     * shared handler with that response's listing.
     */
    @Subscribe
    public void onGeneralListingDetailResponse(GeneralResponseEvents.ListingDetail response) {
        handleListingDetailResponse(response, response.listing);
    }

    @Subscribe
    public void onCarListingDetailResponse(CarResponseEvents.ListingDetail response) {
        handleListingDetailResponse(response, response.listing);
    }

    @Subscribe
    public void onHomeListingDetailResponse(HomeResponseEvents.ListingDetail response) {
        handleListingDetailResponse(response, response.listing);
    }

    @Subscribe
    public void onJobListingDetailResponse(JobResponseEvents.ListingDetail response) {
        handleListingDetailResponse(response, response.listing);
    }

    /**
     * Only Cars has a saved-search subscriber, matching the single vertical
     * openInitialSavedSearchAlerts requests.
     */
    @Subscribe
    public void onCarSavedSearch(CarResponseEvents.SavedSearch response) {
        handleSavedSearchResponse(response);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected String getAnalyticsTemplateName() {
        return "homepage";
    }

    @Override
    protected String screenName() {
        return "Home Screen";
    }
}
