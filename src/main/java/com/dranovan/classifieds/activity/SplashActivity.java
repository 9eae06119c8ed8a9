/*
 * Entry screen that decides how to open the app and then starts HomeActivity. handleIncomingIntent
 * deals with marketing notification links and repeat launches carrying notification extras, and
 * otherwise asks Firebase Dynamic Links for a link, falling back to the intent's own data. It also
 * schedules a retry in case neither listener fires. startHomeWithUri cancels that retry, turns a
 * supported deep link into extras for HomeActivity or opens the do-not-sell screen, or else routes
 * notification extras, and finishes instead of launching when this is a repeat launcher start. The
 * retry handler is the state the two methods share.
 */
package com.dranovan.classifieds.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.feature.notifications.AppFirebaseMessagingService;
import com.dranovan.classifieds.donotsellmydata.DoNotSellMyDataActivity;
import com.dranovan.classifieds.helper.SiftScienceHelper;
import com.dranovan.classifieds.helper.VersionHelper;
import com.dranovan.classifieds.homescreen.HomeActivity;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.DeepLink;
import com.dranovan.classifieds.model.FloorPlansDeepLink;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

public class SplashActivity extends AppCompatActivity {
    /**
     * Holds the pending retry; it is non-null only between scheduling in handleIncomingIntent and
     * removal in startHomeWithUri or onDestroy.
     */
    private Handler firebaseDynamicTimeoutHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SiftScienceHelper.open(this, true);

        handleIncomingIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SiftScienceHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SiftScienceHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SiftScienceHelper.onDestroy();
        // Drops the pending retry so it cannot run after the activity is destroyed.
        if (firebaseDynamicTimeoutHandler != null) {
            firebaseDynamicTimeoutHandler.removeCallbacksAndMessages(null);
            firebaseDynamicTimeoutHandler = null;
        }
    }

    protected void handleIncomingIntent(final Intent intent) {

        Log.d("[NOTIF_TEST]", "Splash.handleIncomingIntent: " + intent);

        // With no intent there is nothing to route, so home opens without a link.
        if (intent == null) {
            startHomeWithUri(null);
            return;
        }

        findViewById(R.id.progress).setVisibility(View.VISIBLE);

        // Are there bundled extras to pass to the home activity?
        final Bundle extras = intent.getExtras();

        if (extras != null) {
            String channel = extras.getString("channel");
            Log.d("[NOTIF_TEST]", "Splash.handleIncomingIntent: extras = " + extras.toString());
            // Marketing notifications carry their target in the "link" extra and are handled here
            // without the dynamic-link lookup.
            if (AppFirebaseMessagingService.Companion.isMarketingChannel(channel)) {
                String link = extras.getString("link");
                if (!TextUtils.isEmpty(link)) {
                    final Uri data = Uri.parse(link);

                    // only open supported deep links inside the app
                    if (DeepLink.Companion.isSupported(data)) {
                        // The parsed link is stored on the incoming intent as well as passed on.
                        intent.setData(data);
                        startHomeWithUri(data);
                    } else {
                        // Send any unsupported links to the device to handle (send to google play, open browser, etc...)
                        Intent actionIntent = new Intent(Intent.ACTION_VIEW);
                        actionIntent.setData(data);

                        // If no app can open the link, home opens instead; the finally block
                        // finishes the splash screen either way.
                        try {
                            startActivity(actionIntent);
                        } catch (Exception e) {
                            startActivity(new Intent(this, HomeActivity.class));
                        } finally {
                            finish();
                        }
                    }
                    return;
                } else {
                    // A marketing message with no link still goes home, passing the empty Uri
                    // rather than null.
                    intent.setData(Uri.EMPTY);
                    startHomeWithUri(Uri.EMPTY);
                    return;
                }
            }
        }

        Log.d("[NOTIF_TEST]", "SplashActivity.handleIncoming: isInvalid: " + isInvalidSplashLaunch() + ", extras: " + extras + ", data: " + intent.getData());

        // On a repeat launch that carries notification extras but no data, the lookup is skipped;
        // startHomeWithUri then routes the extras, or finishes if they name no known view.
        if (isInvalidSplashLaunch() && extras != null && intent.getData() == null) {
            String listingId = intent.getStringExtra("listingId");
            String savedSearchId = intent.getStringExtra("savedSearchId");
            String vertical = intent.getStringExtra("vertical");
            String viewType = intent.getStringExtra("viewType");
            String openEntityId = intent.getStringExtra("EXTRA_OPEN_ENTITY_ID");

            if (!TextUtils.isEmpty(listingId) || !TextUtils.isEmpty(savedSearchId) || !TextUtils.isEmpty(vertical) || !TextUtils.isEmpty(viewType) || !TextUtils.isEmpty(openEntityId)) {
                Log.d("[NOTIF_TEST]", "Splash.handleKnownExtraParams");
                startHomeWithUri(null);
                return;
            }
        }

        // Success uses the resolved link when there is one and the intent's data otherwise;
        // failure falls back to the intent's data.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    Uri uri = intent.getData();
                    if (pendingDynamicLinkData != null) {
                        uri= pendingDynamicLinkData.getLink();
                    }
                    Log.d("[NOTIF_TEST]", "Splash.FirebaseDynamic: " + uri);
                    startHomeWithUri(uri);
                })
                .addOnFailureListener(this, e -> startHomeWithUri(intent.getData()));

        // Fallback in case neither listener is notified: retry every two seconds until
        // startHomeWithUri() is called or the handler is released in onDestroy()
        firebaseDynamicTimeoutHandler = new Handler();
        // The retry re-reads getIntent() rather than the intent first passed in.
        firebaseDynamicTimeoutHandler.postDelayed(() -> handleIncomingIntent(getIntent()), 2000);
    }

    /**
     * Each path through here ends by finishing the splash screen, whether or not it starts another
     * activity.
     */
    protected void startHomeWithUri(Uri uri) {
        // Stop the fallback retries
        if (firebaseDynamicTimeoutHandler != null) {
            firebaseDynamicTimeoutHandler.removeCallbacksAndMessages(null);
            firebaseDynamicTimeoutHandler = null;
        }

        Intent homeActivityIntent = new Intent(this, HomeActivity.class);

        Intent intent = getIntent();
        findViewById(R.id.progress).setVisibility(View.GONE);

        Log.d("[NOTIF_TEST]", "Splash.startHomeWithUri: " + uri);

        if (uri != null && DeepLink.Companion.isSupported(uri)) {
            final Uri referrer = getReferrer();
            // Without a referrer, the formatter's default member-id string is used as the event
            // label.
            final String referrerString = referrer == null ? AnalyticsFormat.getMemberIdStringOrDefault(null) : referrer.toString();
            Analytics.INSTANCE.triggerGaEvent("session start|deep link", uri.toString(), referrerString);

            DeepLink deepLink = DeepLink.Companion.create(uri);
            Vertical vertical = deepLink.getVertical();
            String listingId = deepLink.getListingId();
            RefineOptions refineOptions = deepLink.getRefineOptions();

            // Starts home and the do-not-sell screen together as one new task, so going back
            // leaves the do-not-sell screen for home.
            if (deepLink.getFilter().getType() == DeepLink.Type.DO_NOT_SELL_MY_DATA) {
                homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivities(new Intent[]{homeActivityIntent, new Intent(this, DoNotSellMyDataActivity.class)});
                finish();
                return;
            }

            // Listing links open that entity by vertical ordinal and id; floor-plan links also
            // pass the community slug as the parent id.
            if (vertical != null && listingId != null) {
                homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeActivityIntent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", vertical.ordinal());
                homeActivityIntent.putExtra("EXTRA_OPEN_ENTITY_ID", listingId);

                if(deepLink instanceof FloorPlansDeepLink) {
                    FloorPlansDeepLink f = (FloorPlansDeepLink)deepLink;
                    homeActivityIntent.putExtra("EXTRA_OPEN_ENTITY_PARENT_ID", f.getCommunitySlug());
                }

            } else if(vertical != null && refineOptions != null) {
                // Search links store their refine options in the shared AppData so home can open
                // search results with them.
                AppData.INSTANCE.setResultRefineOptions(refineOptions);
                homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeActivityIntent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", vertical.ordinal());
                homeActivityIntent.putExtra("EXTRA_OPEN_VIEW_TYPE", "searchResults");
            }
        } else if (intent != null){
            String listingId = intent.getStringExtra("listingId");
            String savedSearchId = intent.getStringExtra("savedSearchId");
            String vertical = intent.getStringExtra("vertical");
            String viewType = intent.getStringExtra("viewType");

            // Only these two view types with a non-empty vertical are routed; they start home at
            // once and bypass the repeat-launch check below.
            if (("listingDetail".equals(viewType) || "savedSearchAlerts".equals(viewType)) && !TextUtils.isEmpty(vertical)) {
                homeActivityIntent.putExtra("EXTRA_OPEN_ENTITY_VERTICAL", Vertical.getFromName(vertical).ordinal());
                homeActivityIntent.putExtra("EXTRA_OPEN_VIEW_TYPE", viewType);
                homeActivityIntent.putExtra("EXTRA_OPEN_FROM_NOTIFICATION", true);

                if ("listingDetail".equals(viewType)) {
                    homeActivityIntent.putExtra("EXTRA_OPEN_ENTITY_ID", listingId);
                } else if ("savedSearchAlerts".equals(viewType)) {
                    homeActivityIntent.putExtra("EXTRA_OPEN_ENTITY_ID", savedSearchId);
                }

                homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeActivityIntent);
                finish();
                return;
            }
        }
        // Read before the check, since isInvalidSplashLaunch also depends on this flag.
        boolean isFirstLaunchAfterUpdate = VersionHelper.getInstance().isFirstLaunchAfterImmediateUpdate();
        Log.d("[NOTIF_TEST]", "SplashActivity.startHomeWithUri - isFirstLaunchAfterUpdate: " + isFirstLaunchAfterUpdate);

        if (isInvalidSplashLaunch()) {
            // This is a second launch of the main activity. Therefore, we should finish
            // this activity and not launch the full app.
            finish();
            return;
        }

        // The flag is cleared once used, so later launcher taps into an existing task count as
        // repeat launches again.
        if (isFirstLaunchAfterUpdate) {
            VersionHelper.getInstance().setIsFirstLaunchAfterImmediateUpdate(false);
        }

        // Start up the main activity
        Log.d("[NOTIF_TEST]", "SplashActivity.startHomeWithUri -> time to start intent: " + homeActivityIntent + ", with: " + homeActivityIntent.getExtras());
        startActivity(homeActivityIntent);

        finish();
    }

    /**
     * Tests whether this is a repeated launcher launch into an already existing task,
     * in which case the splash screen should just finish.
     * @return True if invalid and cause the app to be finished. False otherwise.
     */
    public boolean isInvalidSplashLaunch() {
        boolean isFirstLaunchAfterUpdate = VersionHelper.getInstance().isFirstLaunchAfterImmediateUpdate();
        // True only when every condition holds: not the task root, not the first launch after an
        // update, no data, launcher category and MAIN action. A tap on the launcher icon while the
        // app's task already exists fits this case.
        return
            !isTaskRoot() && !isFirstLaunchAfterUpdate &&
                getIntent() != null &&
                getIntent().getData() == null &&
                getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                getIntent().getAction() != null &&
                getIntent().getAction().equals(Intent.ACTION_MAIN);
    }
}
