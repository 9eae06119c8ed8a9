/*
 * Specializes the listing detail screen for car listings. When the view is created it keeps the
 * listing as a CarListing, hides the top tab divider, adds a links panel with Carfax and
 * payment-calculator buttons, and posts a car detail request. The detail response, delivered
 * through an Otto @Subscribe handler, replaces the listing, refreshes photos and UI, and then
 * posts a views request whose response updates the view count. updateUI fills in the MSRP, dealer
 * contact, price-reduced badge and Carfax label. Screen name, click actions and screen-view
 * analytics all read mCarListing, so each does nothing car-specific while it is null.
 */
package com.dranovan.classifieds.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.analytics.ScreenViewBuilder;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.feature.paymentcalculator.CalculatePaymentActivity;
import com.dranovan.classifieds.ui.views.DisclosureTextButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ListingDetailCarFragment extends ListingDetailFragment {

    /**
     * The current listing cast to CarListing; it is re-read in onCreateView and updateUI, and
     * stays null while the listing is not a CarListing.
     */
    private CarListing mCarListing;
    private TextView mMsrp;
    private View mPriceReduced;

    private View mLinksView;
    private DisclosureTextButton mGetCarfaxReport;
    private DisclosureTextButton mCalculatePayment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captures the car listing, if one was passed in, before the superclass builds the view.
        if (getListing() instanceof CarListing) {
            mCarListing = (CarListing) getListing();
        }
        View v = super.onCreateView(inflater, container, savedInstanceState);

        v.findViewById(R.id.section_tabs_top_divider).setVisibility(View.GONE);

        // Runs after super.onCreateView because it adds the panel to the links container; it also
        // creates the buttons that updateUI and onClick use.
        setupLinksView();

        // Each time the view is created a fresh detail fetch is posted; its answer arrives in
        // onListingDetailResponse.
        requestListingDetail(getListingId());

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_carfax_report:
                // Both link buttons do nothing until a car listing is known.
                if (mCarListing != null) {
                    Analytics.INSTANCE.triggerGaEvent("carfax|listing", AnalyticsFormat.getVerticalName(mVertical), AnalyticsFormat.getMemberPosterListingIdString(mCarListing));
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mCarListing.getCarfaxUrl()));
                    startActivity(browserIntent);
                }
                break;
            case R.id.detail_link_calculate_payment:
                if (mCarListing != null) {
                    Analytics.INSTANCE.triggerGaEvent("payment calculator|listing", AnalyticsFormat.getVerticalName(mVertical), AnalyticsFormat.getMemberPosterListingIdString(mCarListing));
                    // Passes the listing's price string so the calculator opens pre-filled for
                    // this car.
                    startActivity(CalculatePaymentActivity.Companion.getIntent(getLifecycleActivity(), mVertical, mCarListing.getPrice()));
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void requestListingDetail(String listingId) {
        CarRequestEvents.ListingDetail listingDetailRequest = new CarRequestEvents.ListingDetail();
        listingDetailRequest.listingId = listingId;
        // Marks this fetch as a view of the listing.
        listingDetailRequest.incrementViewed = true;
        postApiRequest(listingDetailRequest);
    }

    /**
     * Called only after a successful detail response; the count comes back through
     * onListingViewsResponse.
     */
    protected void requestNumberOfViews(String listingId) {
        CarRequestEvents.ListingViews listingViews = new CarRequestEvents.ListingViews();
        listingViews.listingId = listingId;
        postApiRequest(listingViews);
    }

    @Override
    protected String screenName() {
        if (mCarListing == null) {
            // No car-specific screen name exists until a CarListing is set.
            return null;
        }
        return Analytics.INSTANCE.formatScreenNameCarsPage(mCarListing.getMake(), mCarListing.getModel(), Analytics.PageType.Detail);
    }

    @Override
    protected void updateUI() {

        super.updateUI();
        if (getListing() instanceof CarListing) {
            mCarListing = (CarListing) getListing();

            // Looked up from getView() on every call, so updateUI needs the fragment's view to
            // exist.
            mMsrp = (TextView) getView().findViewById(R.id.msrp);

            mPriceReduced = getView().findViewById(R.id.price_reduced);

            // populate msrp first
            String msrp = mCarListing.getMsrp();
            // Null, empty and "$0" all hide the field; for example "$25,000" shows the msrp label,
            // a space, then "$25,000".
            if (msrp != null && msrp.length() > 0 && !msrp.equals("$0")) {
                mMsrp.setVisibility(View.VISIBLE);
                mMsrp.setText(getString(R.string.msrp) + " " + msrp);
            }
            else {
                mMsrp.setVisibility(View.GONE);
            }

            // then the dealer contact
            String dealerName = mCarListing.getDealerName();
            String address = mCarListing.getDealerContactAddress();

            // The address is shown only when there is a dealer name; when either is empty, those
            // views keep whatever visibility the superclass gave them.
            if (dealerName != null && dealerName.length() > 0) {
                getContactBusiness().setVisibility(View.VISIBLE);
                getContactBusiness().setText(dealerName);
                if (address != null && address.length() > 0) {
                    getContactAddress().setVisibility(View.VISIBLE);
                    getContactAddress().setText(address);
                }
            }

            mPriceReduced.setVisibility(mCarListing.isPriceReduced() ? View.VISIBLE : View.GONE);

            // Chooses the free-report label when the listing says a Carfax report is available,
            // and the get-a-report label otherwise.
            mGetCarfaxReport.setText(getString(mCarListing.getCarfaxAvailable()
                    ? R.string.view_free_carfax_report
                    : R.string.get_a_carfax_report));

        }
    }

    protected void setupLinksView() {
        // Inflated without a parent and then added by hand to the links container supplied by the
        // superclass.
        mLinksView = getLayoutInflater().inflate(R.layout.view_details_links_cars, null);
        getLinksContainer().addView(mLinksView);

        mGetCarfaxReport = (DisclosureTextButton) mLinksView.findViewById(R.id.get_carfax_report);
        mGetCarfaxReport.setOnClickListener(this);

        mCalculatePayment = (DisclosureTextButton) mLinksView.findViewById(R.id.detail_link_calculate_payment);
        mCalculatePayment.setOnClickListener(this);
    }

    @Subscribe
    public void onListingDetailResponse(CarResponseEvents.ListingDetail response) {
        // On an invalid response the helper handles it and returns true, so the current listing
        // stays untouched.
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response))
            return;

        // Order matters: the listing is replaced first, so updateUI, which re-reads getListing()
        // into mCarListing, sees the new data.
        setListing(ListingHelper.safeCopyListingFromDetailResponse(mVertical, response.listing));
        updateOtherListings();

        refreshPhotoCarousel();
        updateUI();
        requestNumberOfViews(response.listing.getId());
    }

    @Subscribe
    public void onListingViewsResponse(CarResponseEvents.ListingViews response) {
        // Uses the check that does not handle the error itself, so a failed views call just
        // returns quietly.
        if (ApiError.invalidResponse(this, response))
            return;

        // Guards against a views response arriving while no listing is set.
        if (getListing() != null) {
            getListing().setNumViews(response.numViews);
            updateNumberOfViewsUI();
        }

    }

    @Subscribe
    @Override
    public void onFavoritesResponse(FavoriteListingsSearchResponseEvent response) {
        super.onFavoritesResponse(response);
    }

    @Subscribe
    @Override
    public void onAddFavoriteResponse(KslResponseEvents.AddFavorite fieldValidationResponse) {
        super.onAddFavoriteResponse(fieldValidationResponse);
    }

    @Subscribe
    @Override
    public void onRemoveFavoriteResponse(KslResponseEvents.RemoveFavorite fieldValidationResponse) {
        super.onRemoveFavoriteResponse(fieldValidationResponse);
    }

    @Override
    protected ScreenViewBuilder getAnalyticsData() {
        ScreenViewBuilder retValue = super.getAnalyticsData();
        if (mCarListing != null) {
            // Each list holds at most one entry, and stays empty when that attribute is null.
            ArrayList<String> makes = new ArrayList<>();
            ArrayList<String> models = new ArrayList<>();
            ArrayList<String> bodyTypes = new ArrayList<>();

            if (mCarListing.getMake() != null) {
                makes.add(mCarListing.getMake().getName());
            }
            if (mCarListing.getModel() != null) {
                models.add(mCarListing.getModel().getModel());
            }
            if (mCarListing.getBodyType() != null) {
                bodyTypes.add(mCarListing.getBodyType().getName());
            }
            retValue.carMakes(makes);
            retValue.carModels(models);
            retValue.carBodyTypes(bodyTypes);
            retValue.carVin(mCarListing.getVin());
            retValue.carMileage(mCarListing.getMiles());
        }

        return retValue;
    }
}
