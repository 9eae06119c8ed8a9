/*
 * Shows the floor plans that belong to one listing in a list, with contact, tour and favorite
 * actions on each card. onCreate reads the listing from the intent and makes a single API request;
 * the reply comes back through the event bus to onFloorPlansResults, which fills the adapter once
 * and marks the data complete. Call, text, email and favorite taps first ask whether login is
 * needed. If it is, the tap's listing, position and view are kept in fields and a login screen
 * opens with a request code, and onActivityResult replays the same action from those fields. While
 * this screen is visible, CommerceAnalytics reports "floorplan" as its source, and the source that
 * was active before is put back on stop.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.CommerceAnalytics;
import com.dranovan.classifieds.analytics.ScreenViewBuilder;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.CommunityResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.UserResponseEvents;
import com.dranovan.classifieds.helper.ActivityHelper;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.AppIndexer;
import com.dranovan.classifieds.helper.ContactSellerHelper;
import com.dranovan.classifieds.helper.FavoritesHelper;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.model.FloorPlanListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.srp.childrecyclerview.FloorPlanPrimaryViewHolder;
import com.dranovan.classifieds.view.FavoriteAdView;
import com.dranovan.classifieds.feature.search.srp.FavoriteSrpAdView;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Acts as its own FavoriteAdView listener, so each card's favorite view calls back into
 * onListingFavoriteAddClicked and onListingFavoriteRemoveClicked here.
 */
public class FloorPlansActivity extends BaseActivity implements
        FavoriteAdView.FavoriteAdViewListener {
    public static final String EXTRA_LISTING_ID = "EXTRA_LISTING_ID";
    public static final String EXTRA_LISTING = "EXTRA_LISTING";

    /**
     * Request codes for the login prompt. onActivityResult uses them to decide which pending
     * action to replay, so each must differ from the others.
     */
    private static final int ACTIVITY_LOGIN_EMAIL_SELLER = 100;
    private static final int ACTIVITY_LOGIN_TEXT_SELLER = 200;
    private static final int ACTIVITY_LOGIN_CALL_SELLER = 300;
    private static final int ACTIVITY_LOGIN_FAVORITING_AD = 400;
    private static final int ACTIVITY_LOGIN_REMOVE_FAVORITE_AD = 500;
    private static final int ACTIVITY_LOGIN_FLAG_AD = 600;

    private ListView mListView;
    private FloorPlansAdapter mAdapter;
    /**
     * Set once the single floor plan reply has been handled. From then on requestNextResults does
     * nothing, and the last row shows the "no more results" layout.
     */
    private boolean mHasAllResults = false;
    /**
     * True while a request is in flight. It stops a second request from going out, and
     * handleItemClick ignores card taps until the reply arrives.
     */
    private boolean mNextResultsRequested = false;

    private String mListingId;
    private Listing mListing;

    private FavoritesHelper mFavoritesHelper;
    /**
     * Contact action state kept across the login screen. It is written just before showLoginPrompt
     * and read back in onActivityResult.
     */
    private Listing mAfterLoginListing;
    /**
     * -1 until a contact tap sets it. Email, text and call all share this one field, so the most
     * recent tap decides the value that gets replayed.
     */
    private int mAfterLoginAnalyticsEvent = -1;
    private int mAfterLoginClickedListingPosition = -1;
    /**
     * The favorite view and listing waiting on a login. Both add and remove use them, and the add
     * and remove favorite responses clear them.
     */
    private FavoriteAdView mFavoriteAdViewToFavoriteAfterLogin;
    private Listing mListingToFavoriteAfterLogin;
    private ContactSellerHelper contactSellerHelper;
    /**
     * The analytics source that was active before this screen opened. onResume writes it back as
     * the "previous" source so onStop has something to restore.
     */
    private String mPreviousAnalyticsSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarBack(R.string.floorplans);
        contactSellerHelper = new ContactSellerHelper(this);
        getLifecycle().addObserver(contactSellerHelper);

        // The current source is pushed into the previous slot before it is overwritten with
        // "floorplan". Swapping these two steps would lose the source of the screen the user came
        // from.
        CommerceAnalytics.setPreviousAnalyticsSource(CommerceAnalytics.getAnalyticsSource());
        mPreviousAnalyticsSource = CommerceAnalytics.getPreviousAnalyticsSource();
        CommerceAnalytics.setAnalyticsSource("floorplan");
        setVertical(Vertical.FloorPlans);

        // The id is sent with the floor plan request. The serialized listing is used for the
        // builder website link and for analytics.
        mListingId = getIntent().getStringExtra(EXTRA_LISTING_ID);
        mListing = (Listing) getIntent().getSerializableExtra(EXTRA_LISTING);
        mListView = findViewById(R.id.list);

        mFavoritesHelper = new FavoritesHelper(this, Vertical.FloorPlans);
        mAdapter = new FloorPlansAdapter(this, R.layout.list_item_floor_plan);

        mListView.setAdapter(mAdapter);
        // The adapter also serves as the scroll listener, but loading is triggered only by the
        // requestNextResults call at the end of onCreate.
        mListView.setOnScrollListener(mAdapter);

        // Finds where the phrase sits inside the empty-state text so that only that phrase becomes
        // a link. The string resource must contain the exact phrase: indexOf returns -1 otherwise,
        // and setSpan does not accept a negative start.
        int startingSpan = getString(R.string.no_floor_plans).indexOf("builder's website");
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.link_text));

        SpannableString linkedText = new SpannableString(getString(R.string.no_floor_plans));
        // Tapping the linked phrase opens the parent listing's URL through handleWebsiteClick.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                handleWebsiteClick();
            }

            @Override
            public void updateDrawState(TextPaint drawState) {
                super.updateDrawState(drawState);
                // Turns off the underline that ClickableSpan draws by default. The link colour
                // comes only from the ForegroundColorSpan set below.
                drawState.setUnderlineText(false);
            }
        };
        // The span ends at start plus the phrase length of 17 characters. For example, if the
        // phrase starts at index 30, both spans cover characters 30 to 46 and end before 47.
        linkedText.setSpan(clickableSpan, startingSpan, startingSpan + "builder's website".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkedText.setSpan(foregroundSpan, startingSpan, startingSpan + "builder's website".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.no_results_text_title)).setText(linkedText);
        ((TextView) findViewById(R.id.no_results_text_title)).setMovementMethod(LinkMovementMethod.getInstance());

        // The one and only load. Until its reply arrives, the list holds just the loading row.
        requestNextResults();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The source is set again on every resume, since another screen may have changed it while
        // this one was in the background. The saved previous source is set again too, so the next
        // onStop() can put it back.
        CommerceAnalytics.setPreviousAnalyticsSource(mPreviousAnalyticsSource);
        CommerceAnalytics.setAnalyticsSource("floorplan");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // in case the user left the floorplans page we should revert the previous analytics source
        if (CommerceAnalytics.getPreviousAnalyticsSource() != null) {
            // The previous source is restored and then cleared. onResume() sets it again when the
            // user comes back to this screen.
            CommerceAnalytics.setAnalyticsSource(CommerceAnalytics.getPreviousAnalyticsSource());
            CommerceAnalytics.setPreviousAnalyticsSource(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login replays a pending action. Any other result code, and any request
        // code not listed here, goes to the base class.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_LOGIN_EMAIL_SELLER:
                    handleEmailAction(mAfterLoginListing, mAfterLoginClickedListingPosition, mAfterLoginAnalyticsEvent);
                    break;
                case ACTIVITY_LOGIN_TEXT_SELLER:
                    handleTextAction(mAfterLoginListing, mAfterLoginClickedListingPosition, mAfterLoginAnalyticsEvent);
                    break;
                case ACTIVITY_LOGIN_CALL_SELLER:
                    handleCallAction(mAfterLoginListing, mAfterLoginClickedListingPosition, mAfterLoginAnalyticsEvent);
                    break;
                case ACTIVITY_LOGIN_FAVORITING_AD:
                    handleFavoriteAction(mListingToFavoriteAfterLogin, mFavoriteAdViewToFavoriteAfterLogin);
                    break;
                case ACTIVITY_LOGIN_REMOVE_FAVORITE_AD:
                    handleRemoveFavoriteAction(mListingToFavoriteAfterLogin, mFavoriteAdViewToFavoriteAfterLogin);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected ScreenViewBuilder getAnalyticsData() {
        ScreenViewBuilder toBuilder = super.getAnalyticsData();
        // Clears the listing id from this screen's analytics data, because the screen shows many
        // floor plans rather than one listing.
        toBuilder.listingId(null);

        return toBuilder;
    }

    private void handleItemClick(int position) {
        // Taps are dropped while a request is in flight, so getItem is not called on a list that
        // is about to change.
        if (!mNextResultsRequested) {
            handleFloorPlanClick(mAdapter.getItem(position), position);
        }
    }

    /**
     * Logs the click first, reading the item at this position, and then opens the floor plan as
     * its own listing. The position is passed along with it.
     */
    private void handleFloorPlanClick(FloorPlanListing listing, int position) {
        logFloorPlanClick(position);
        ActivityHelper.openListingActivity(this, null, listing, null, position);
    }

    private void handleWebsiteClick() {
        // Uses the parent listing from the intent, not a floor plan, with the "detail" source
        // label and position 0.
        ListingHelper.handleWebAction(this, mListing, mListing.getUrl(), "detail", 0);
    }

    protected void handleEmailClick(View parentView, Listing listing, int position) {
        if (listing.emailingAvailable()) {
            // The email button on the row gives analytics event 4, and any other view gives 9. The
            // value is stored in the field so the same event can be replayed after a login.
            mAfterLoginAnalyticsEvent = parentView.getId() == R.id.button_srp_email ?
                    4 : 9;

            // If the tapped view is one of the row's contact buttons, its sibling at child index 1
            // is shown as a progress indicator. The button is made INVISIBLE rather than GONE so
            // the row keeps its layout.
            final View progress = getProgressViewForContactAction(parentView);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
                parentView.setVisibility(View.INVISIBLE);
            }

            contactSellerHelper.doesContactActionNeedLogin(listing, ListingHelper.ContactType.Email,
                    new ContactSellerHelper.OnDoesContactActionNeedLogin() {
                        @Override
                        public void onSuccess(UserResponseEvents.CheckAccessToken response, boolean needsLogin) {
                            // When a login is needed, the listing and position are kept for
                            // onActivityResult. The analytics event was already stored before the
                            // check began.
                            if (needsLogin) {
                                mAfterLoginListing = listing;
                                mAfterLoginClickedListingPosition = position;
                                showLoginPrompt(ACTIVITY_LOGIN_EMAIL_SELLER);
                            } else {
                                handleEmailAction(listing, position, mAfterLoginAnalyticsEvent);
                            }
                            // All three callbacks hide the progress view and show the button
                            // again, so the button comes back whether the check succeeds, is
                            // cancelled or fails.
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                                parentView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled() {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                                parentView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(UserResponseEvents.CheckAccessToken response) {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                                parentView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );
        }
    }

    protected void handleTourClick(FloorPlanListing listing) {
        ListingHelper.handleVirtualTourAction(this,
                listing.getId(),
                listing.getTourUrl(),
                listing.getCommunityId(),
                listing.getMemberId());
    }

    private void handleEmailAction(Listing listing, int position, int analyticsEvent) {
        // The same listing object is passed both as the listing and as the item within it. The
        // analytics event is sent before the email screen opens.
        Analytics.INSTANCE.triggerContactSellerEvent(analyticsEvent, listing, listing, getVertical(),
                false, position);
        openEmailSellerActivity(listing, position);
    }

    protected void openEmailSellerActivity(Listing listing, int position) {
        // A null listing is skipped here. This can happen when onActivityResult replays with a
        // listing that was never stored.
        if (listing != null) {
            ListingHelper.handleEmailAction(this, getVertical(), listing, listing, "srp",
                    false, position);
        }
    }

    private void handleCallClick(View parentView, Listing listing, int position) {
        if (listing.callingAvailable()) {
            // The event code depends on the listing's phone type: 14 when usingBandwidthPhone is
            // true, 1 otherwise.
            mAfterLoginAnalyticsEvent = listing.usingBandwidthPhone() ?
                    14 : 1;

            final View progress = getProgressViewForContactAction(parentView);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
                parentView.setVisibility(View.INVISIBLE);
            }

            contactSellerHelper.doesContactActionNeedLogin(listing, ListingHelper.ContactType.Call,
                    new ContactSellerHelper.OnDoesContactActionNeedLogin() {
                        @Override
                        public void onSuccess(UserResponseEvents.CheckAccessToken response, boolean needsLogin) {
                            if (needsLogin) {
                                mAfterLoginListing = listing;
                                mAfterLoginClickedListingPosition = position;
                                showLoginPrompt(ACTIVITY_LOGIN_CALL_SELLER);
                            } else {
                                handleCallAction(listing, position, mAfterLoginAnalyticsEvent);
                            }

                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                                parentView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled() {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                                parentView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(UserResponseEvents.CheckAccessToken response) {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                                parentView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Sends the analytics event first and then starts the call, with "srp" as the source label.
     */
    private void handleCallAction(Listing listing, int position, int analyticsEvent) {
        Analytics.INSTANCE.triggerContactSellerEvent(analyticsEvent, listing, listing, getVertical(),
                false, position);
        ListingHelper.handleCallAction(this, listing, listing, getVertical(), "srp",
                false, position);
    }

    protected void handleTextClick(View parentView, Listing listing, int position) {
        if (listing.textingAvailable()) {
            // The text button on the row gives event 8, and any other view gives 12. It follows
            // the same login-then-replay flow as email and call.
            mAfterLoginAnalyticsEvent = parentView.getId() == R.id.button_srp_text ?
                    8 : 12;

            final View progress = getProgressViewForContactAction(parentView);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
                parentView.setVisibility(View.INVISIBLE);
            }
            contactSellerHelper.doesContactActionNeedLogin(listing, ListingHelper.ContactType.Text,
                    new ContactSellerHelper.OnDoesContactActionNeedLogin() {
                        @Override
                        public void onSuccess(UserResponseEvents.CheckAccessToken response, boolean needsLogin) {
                            if (needsLogin) {
                                mAfterLoginListing = listing;
                                mAfterLoginClickedListingPosition = position;
                                showLoginPrompt(ACTIVITY_LOGIN_TEXT_SELLER);
                            } else {
                                handleTextAction(listing, position, mAfterLoginAnalyticsEvent);
                            }
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                                parentView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled() {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                                parentView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(UserResponseEvents.CheckAccessToken response) {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                                parentView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );

        }
    }

    private void handleTextAction(Listing listing, int position, int analyticsEvent) {
        Analytics.INSTANCE.triggerContactSellerEvent(analyticsEvent, listing, listing, getVertical(),
                false, position);
        ListingHelper.handleTextAction(this, listing, listing, getVertical(),
                false, position);
    }

    private void handleFavoriteAction(Listing listing, FavoriteAdView favoriteAdView) {
        // A null listing does nothing. The favorite view, when there is one, shows loading until
        // the add response arrives and the adapter rebinds it.
        if (listing != null) {
            triggerFavoriteAddClickAnalytics(listing);
            if (favoriteAdView != null) {
                favoriteAdView.setLoading(true);
            }
            mFavoritesHelper.requestListingAddFavorite(this, listing);
            // Also registers the favorite with app indexing, apart from the favorites request
            // itself.
            AppIndexer.INSTANCE.favoriteListing(listing, this);
        }
    }

    protected void triggerFavoriteAddClickAnalytics(Listing listing) {
        // Sends a listing event with the fixed label "favorited|srp" and the fixed numbers 3 and
        // 2.
        Analytics.INSTANCE.triggerListingGaEvent("favorited|srp", listing, 3, 2);
    }

    /**
     * Unlike adding, removing a favorite sends no analytics event and does no app indexing.
     */
    private void handleRemoveFavoriteAction(Listing listing, FavoriteAdView favoriteAdView) {
        if (listing != null) {
            if (favoriteAdView != null) {
                favoriteAdView.setLoading(true);
            }
            mFavoritesHelper.requestListingRemoveFavorite(this, listing);
        }
    }

    private void logFloorPlanClick(int position) {
        // Reads the floor plan at the clicked position and logs it together with the parent
        // listing from the intent.
        FloorPlanListing floorPlanListing = mAdapter.getItem(position);
        Analytics.INSTANCE.triggerFloorPlanClickEvent(mListing, position, floorPlanListing);
    }

    private View getProgressViewForContactAction(View actionButton) {
        // Only the call, email and text buttons have a progress view. It is expected as the second
        // child of the button's parent, and any other view id returns null.
        switch (actionButton.getId()) {
            case R.id.button_srp_call:
            case R.id.button_srp_email:
            case R.id.button_srp_text:
                return ((ViewGroup) actionButton.getParent()).getChildAt(1);
        }

        return null;
    }

    @Override
    public void onListingFavoriteAddClicked(FavoriteAdView favoriteAdView, Listing listing) {
        // When login is required, the view and listing are kept and the add is replayed from
        // onActivityResult. Otherwise it runs straight away.
        if (ListingHelper.doesFavoriteActionNeedLogin()) {
            mFavoriteAdViewToFavoriteAfterLogin = favoriteAdView;
            mListingToFavoriteAfterLogin = listing;
            showLoginPrompt(ACTIVITY_LOGIN_FAVORITING_AD);
        } else {
            handleFavoriteAction(listing, favoriteAdView);
        }
    }

    @Override
    public void onListingFavoriteRemoveClicked(FavoriteAdView favoriteAdView, Listing listing) {
        // Works like adding, but uses its own request code so the replay removes the favorite
        // instead.
        if (ListingHelper.doesFavoriteActionNeedLogin()) {
            mFavoriteAdViewToFavoriteAfterLogin = favoriteAdView;
            mListingToFavoriteAfterLogin = listing;
            showLoginPrompt(ACTIVITY_LOGIN_REMOVE_FAVORITE_AD);
        } else {
            handleRemoveFavoriteAction(listing, favoriteAdView);
        }
    }

    private void requestNextResults() {
        // Does nothing once every result has been received or while a request is still pending.
        // The flag is cleared again in onFloorPlansResults.
        if (!mHasAllResults && !mNextResultsRequested) {
            mNextResultsRequested = true;
            CommunityRequestEvents.FloorPlans event = new CommunityRequestEvents.FloorPlans();
            event.listingId = mListingId;
            postApiRequest(event);
        }
    }

    private void handleResults(List<FloorPlanListing> floorPlanListings) {
        // The server returns all plans in one reply, so the first reply marks the data complete
        // and no further page is ever asked for.
        mHasAllResults = true;
        mAdapter.addAll(floorPlanListings);
        mAdapter.notifyDataSetChanged();
        // Impressions are logged for the whole batch, starting at index 0.
        CommerceAnalytics.logImpressionsEventForFloorPlans(mListing, floorPlanListings, 0);
        // An empty reply hides the list and shows the empty-state text with its website link.
        if (floorPlanListings.size() == 0) {
            findViewById(R.id.no_results_text).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onFloorPlansResults(CommunityResponseEvents.FloorPlans event) {
        // The in-flight flag is cleared before the error check, so card taps work again even when
        // the reply fails.
        mNextResultsRequested = false;
        // When the response is invalid, the error is handled there and no results are added, which
        // leaves mHasAllResults false.
        if (ApiError.invalidResponseAndHandle(this, this, event)) {
            return;
        }

        handleResults(event.plans);
    }

    @Subscribe
    public void onAddFavoriteResponse(KslResponseEvents.AddFavorite event) {
        // The helper updates the favorite state first. The pending login fields are then cleared,
        // and the rebind turns off the loading state on every favorite view.
        mFavoritesHelper.onAddFavoriteResponse(this, event);
        mFavoriteAdViewToFavoriteAfterLogin = null;
        mListingToFavoriteAfterLogin = null;
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onRemoveFavoriteResponse(KslResponseEvents.RemoveFavorite event) {
        mFavoritesHelper.onRemoveFavoriteResponse(this, event);
        mFavoriteAdViewToFavoriteAfterLogin = null;
        mListingToFavoriteAfterLogin = null;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps the floor plan list with one extra trailing row that shows either a loading spinner or
     * "no more results", depending on mHasAllResults.
     */
    private class FloorPlansAdapter extends ArrayAdapter<FloorPlanListing> implements AbsListView.OnScrollListener {

        private static final int TYPE_FLOOR_PLAN = 0;
        private static final int TYPE_LOADING = 1;

        public FloorPlansAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the trailing row. With 3 plans getCount is 4, so
            // positions 0 to 2 are plans and 3 is the loading row.
            if (position == (getCount() - 1)) {
                return TYPE_LOADING;
            }

            return TYPE_FLOOR_PLAN;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, so ListView recycles plan cards and loading rows separately and
            // never passes one to the other as convertView.
            return 2;
        }

        @Override
        public int getCount() {
            // Also counts the trailing row. With no plans, getCount is 1 and that row is all that
            // shows.
            return super.getCount() + 1; // +1 for loading item
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            LayoutInflater inflater = getLayoutInflater();

            if (type == TYPE_LOADING) {
                // The trailing row is inflated fresh each time without reusing convertView. Which
                // layout it uses follows mHasAllResults at bind time.
                return inflater.inflate(!mHasAllResults ? R.layout.list_item_loading :
                        R.layout.list_item_loading_no_more_results, parent, false);
            }

            if (type == TYPE_FLOOR_PLAN) {
                // Only plan cards reach this point, so a recycled view is always a floor plan
                // card.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_floor_plan, parent, false);
                }

                // Field lookups are cached on the view's tag the first time, so later binds of a
                // recycled card skip the findViewById calls.
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new ViewHolder();
                    viewHolder.cardView = convertView.findViewById(R.id.srp_card_view);

                    viewHolder.image = convertView.findViewById(R.id.image);
                    viewHolder.title = convertView.findViewById(R.id.title);
                    viewHolder.price = convertView.findViewById(R.id.price_range);
                    viewHolder.bedBath = convertView.findViewById(R.id.bed_baths);
                    viewHolder.sqft = convertView.findViewById(R.id.sqft);
                    viewHolder.favoriteView = convertView.findViewById(R.id.favorite_view);
                    viewHolder.buttonCallWrapper = convertView.findViewById(R.id.button_call_wrapper);
                    viewHolder.buttonSrpCall = convertView.findViewById(R.id.button_srp_call);
                    viewHolder.buttonTextWrapper = convertView.findViewById(R.id.button_text_wrapper);
                    viewHolder.buttonSrpText = convertView.findViewById(R.id.button_srp_text);
                    viewHolder.buttonEmailWrapper = convertView.findViewById(R.id.button_email_wrapper);
                    viewHolder.buttonSrpEmail = convertView.findViewById(R.id.button_srp_email);
                    viewHolder.buttonWebWrapper = convertView.findViewById(R.id.button_web_wrapper);
                    viewHolder.buttonApplyNowWrapper = convertView.findViewById(R.id.button_apply_now_wrapper);
                    viewHolder.buttonTourWrapper = convertView.findViewById(R.id.button_tour_wrapper);
                    viewHolder.buttonSrpTour = convertView.findViewById(R.id.button_srp_tour);
                    convertView.setTag(viewHolder);
                }

                // Safe to read here because the trailing row returned earlier, so position is
                // always smaller than the real item count.
                final FloorPlanListing listing = getItem(position);

                // The shared binders fill the text, image and action button wrappers for each
                // card.
                FloorPlanPrimaryViewHolder.Companion.bindImage(listing, viewHolder.image);
                FloorPlanPrimaryViewHolder.Companion.bindTitle(listing, viewHolder.title);
                FloorPlanPrimaryViewHolder.Companion.bindPrice(listing, viewHolder.price);
                FloorPlanPrimaryViewHolder.Companion.bindBedBath(listing, viewHolder.bedBath);
                FloorPlanPrimaryViewHolder.Companion.bindSqft(listing, viewHolder.sqft);
                FloorPlanPrimaryViewHolder.Companion.bindCall(listing, viewHolder.buttonCallWrapper);
                FloorPlanPrimaryViewHolder.Companion.bindText(listing, viewHolder.buttonTextWrapper);
                FloorPlanPrimaryViewHolder.Companion.bindEmail(listing, viewHolder.buttonEmailWrapper);
                FloorPlanPrimaryViewHolder.Companion.bindWeb(listing, viewHolder.buttonWebWrapper);
                FloorPlanPrimaryViewHolder.Companion.bindApplyNow(listing, viewHolder.buttonApplyNowWrapper);
                FloorPlanPrimaryViewHolder.Companion.bindTour(listing, viewHolder.buttonTourWrapper);

                // The favorite view may be missing from the layout. When it is present, loading is
                // reset on every bind, so a rebind after a favorite response clears the spinner.
                if (viewHolder.favoriteView != null) {
                    viewHolder.favoriteView.setLoading(false);
                    viewHolder.favoriteView.setFavorited(mFavoritesHelper.isListingFavoritedAndMerge(listing));
                    viewHolder.favoriteView.init(listing, FloorPlansActivity.this);
                    viewHolder.favoriteView.updateFavoriteCount(listing.getNumFavorites());
                }

                // Listeners are set again on every bind so that a recycled card acts on its
                // current listing and position, not on the ones it showed before.
                viewHolder.cardView.setOnClickListener(view -> handleItemClick(position));
                viewHolder.buttonSrpCall.setOnClickListener(view -> handleCallClick(view, listing, position));
                viewHolder.buttonSrpText.setOnClickListener(view -> handleTextClick(view, listing, position));
                viewHolder.buttonSrpEmail.setOnClickListener(view -> handleEmailClick(view, listing, position));
                viewHolder.buttonSrpTour.setOnClickListener(view -> handleTourClick(listing));
            }

            return convertView;
        }

        /**
         * Holds the view lookups for one card. It is stored in the card's tag by getView.
         */
        private class ViewHolder {
            MaterialCardView cardView;

            SimpleDraweeView image;
            TextView title;
            TextView price;
            TextView bedBath;
            TextView sqft;
            FavoriteSrpAdView favoriteView;
            View buttonCallWrapper;
            View buttonSrpCall;
            View buttonTextWrapper;
            View buttonSrpText;
            View buttonEmailWrapper;
            View buttonSrpEmail;
            View buttonWebWrapper;
            View buttonApplyNowWrapper;
            View buttonTourWrapper;
            View buttonSrpTour;
        }
    }

    /**
     * The base activity inflates this layout, and onCreate looks up the list and the empty-state
     * views inside it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_floor_plans;
    }

    /**
     * The screen name used for analytics.
     */
    @Override
    protected String screenName() {
        return "Floor Plans";
    }

    /**
     * Analytics for this screen use the "srp" template.
     */
    @Override
    protected String getAnalyticsTemplateName() {
        return "srp";
    }
}
