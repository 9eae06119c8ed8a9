/*
 * Shows the detail page for a service-business listing, adding star ratings, category breadcrumbs,
 * address or service-zip text and three section buttons on top of the shared listing-detail
 * screen. Creating the view posts a detail request, and the bus response replaces the listing,
 * carries over its known distance and calls updateUI. Section buttons, tabs and header buttons all
 * route to onUnhandledTabClicked, which opens business details, reviews, coupons or the review
 * writer. Writing a review needs a logged-in user, so a logged-out tap starts login for a result,
 * and onActivityResult then opens the review screen.
 */
package com.dranovan.classifieds.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.feature.details.activities.BusinessDetailsActivity;
import com.dranovan.classifieds.feature.coupons.CouponsActivity;
import com.dranovan.classifieds.feature.login.LoginActivity;
import com.dranovan.classifieds.feature.details.activities.ReviewsActivity;
import com.dranovan.classifieds.feature.search.srp.ServiceResultsActivity;
import com.dranovan.classifieds.feature.reviews.WriteReviewActivity;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.analytics.ScreenViewBuilder;
import com.dranovan.classifieds.api.event.ServiceRequestEvents;
import com.dranovan.classifieds.api.event.ServiceResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.AppIndexer;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.ListingSerializable;
import com.dranovan.classifieds.model.ServiceListing;
import com.dranovan.classifieds.view.NoUnderlineClickableSpan;
import com.dranovan.classifieds.view.SectionButtonView;
import com.dranovan.classifieds.feature.reviews.StarRatingsView;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

public class ListingDetailServiceFragment extends ListingDetailFragment {

	/**
	 * Request code for the login screen; onActivityResult matches it to resume the review-writing
	 * flow.
	 */
	private static final int ACTIVITY_LOGIN = 1;
	/**
	 * Values stored as view tags on the section buttons and read back as Integer in onClick to
	 * pick the section.
	 */
	private final static int TAG_BUSINESS_DETAILS_BUTTON = 1;
	private final static int TAG_REVIEWS_BUTTON = 2;
	private final static int TAG_COUPONS_BUTTON = 3;

	private StarRatingsView mStarRatings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass builds the view before the request is posted; the reply comes back
		// through onListingDetailResponse.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		requestListingDetail(getListingId());

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled in the switch, and only ACTIVITY_LOGIN opens the review
		// writer; non-OK results go to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ACTIVITY_LOGIN: {
					Intent intent = new Intent(getLifecycleActivity(), WriteReviewActivity.class);
					intent.putExtra("EXTRA_LISTING_ID", getListingId());
					startActivity(intent);
					break;
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void requestListingDetail(String listingId) {
		// Posting the event is all this does; the listing is replaced once the matching
		// ServiceResponseEvents.ListingDetail reaches onListingDetailResponse.
		ServiceRequestEvents.ListingDetail event = new ServiceRequestEvents.ListingDetail();
		event.listingId = listingId;
		postApiRequest(event);
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);

		mStarRatings = v.findViewById(R.id.star_ratings);

		// Services have no favorite button, which is also why updateUiFavorites is empty.
		if (getButtonFavoriteWrapper() != null) getButtonFavoriteWrapper().setVisibility(View.GONE);

		//  create business details button
		SectionButtonView businessDetailsButton = new SectionButtonView(getLifecycleActivity());
		businessDetailsButton.setText("Business Details");
		businessDetailsButton.setTag(TAG_BUSINESS_DETAILS_BUTTON);
		// All three buttons use this fragment as their listener; onClick tells them apart by their
		// tag in its default branch.
		businessDetailsButton.setOnClickListener(this);

		//  create reviews button
		SectionButtonView reviewsButton = new SectionButtonView(getLifecycleActivity());
		reviewsButton.setText("Reviews");
		reviewsButton.setTag(TAG_REVIEWS_BUTTON);
		reviewsButton.setOnClickListener(this);

		//  create coupons button
		SectionButtonView couponsButton = new SectionButtonView(getLifecycleActivity());
		couponsButton.setText("Coupons");
		couponsButton.setTag(TAG_COUPONS_BUTTON);
		couponsButton.setOnClickListener(this);

		//  the section buttons go where the other verticals' pages put their links
		LinearLayout sectionButtons = new LinearLayout(getLifecycleActivity());
		sectionButtons.setOrientation(LinearLayout.VERTICAL);
		sectionButtons.addView(businessDetailsButton);
		sectionButtons.addView(reviewsButton);
		sectionButtons.addView(couponsButton);
		getLinksContainer().addView(sectionButtons);

		// Flagging and safety-tip controls do not apply to service listings.
		getButtonFlag().setVisibility(View.GONE);
		getButtonFlagBottom().setVisibility(View.GONE);
		getSafetyTipWrapper().setVisibility(View.GONE);
	}

	@Override
	protected void updateUiFavorites() {
		// nothing
	}

	@Override
	protected void updateUI() {
		super.updateUI();

		// updateUI may run before the detail response arrives, so anything not a ServiceListing
		// stops after the shared update.
		if (!(getListing() instanceof ServiceListing)) return;

		ServiceListing listing = (ServiceListing) getListing();

		mStarRatings.setRating(listing.getRating(), listing.getNumRatings());

		updateCategoryBreadcrumbs();
		updateContactAddress(listing);

		// The flag passed is true exactly when the listing has no ratings, and on the next line
		// when it has no coupons.
		getSectionTabs().updateSectionVisibility("SECTION_REVIEWS", listing.getNumRatings() == 0);
		getSectionTabs().updateSectionVisibility("SECTION_COUPONS", listing.getNumCoupons() == 0);
	}

	/**
	 * Picks between two displays: a service zip when the address is hidden, or a tappable full
	 * address with an optional distance line.
	 */
	private void updateContactAddress(ServiceListing listing) {
		getContactAddress().setVisibility(View.VISIBLE);

		boolean shouldServiceZip = false;
		String zipcode = "";

		// Without listing-item params, the zip stays empty and the distance line is not added.
		if (getListingsItemsParams() != null) {
			shouldServiceZip = getListingsItemsParams().servicesShouldServiceZip();
			zipcode = getListingsItemsParams().servicesDisplayZipCode();
		}
		if (listing.isHideAddress()) {
			getButtonMapWrapper().setVisibility(View.GONE);
			// With a hidden address the zip line shows only when the params ask for it, and it is
			// plain, non-clickable text.
			getContactAddress().setVisibility(shouldServiceZip ? View.VISIBLE : View.GONE);
			getContactAddress().setText("Service zip code: "+zipcode);
			getContactAddress().setOnClickListener(null);
			getContactAddress().setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.text_normal));
		} else {
			getButtonMapWrapper().setVisibility(View.VISIBLE);
			getContactAddress().setVisibility(View.VISIBLE);
			getContactAddress().setText(FormatHelper.getAddress(listing.getAddress(), listing.getAddress2(), listing.getCity(), listing.getState(), listing.getZip()));
			getContactAddress().setOnClickListener(this);
			getContactAddress().setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.link_text));
			// The distance is appended to the text already set, then that tail is recolored. For a
			// 10-character address and a distance of "3", the tail "\nDistance from: 3 miles" has
			// 23 characters, so the span covers characters 10 to 33.
			if(shouldServiceZip){
				String addressString = getContactAddress().getText().toString();
				String distanceString = "\nDistance from: "+listing.getDistance() + " miles";
				addressString += distanceString;

				SpannableStringBuilder span = new SpannableStringBuilder(addressString);

				span.setSpan(
						new ForegroundColorSpan(ContextCompat.getColor(getLifecycleActivity(), R.color.text_normal)),
						addressString.length() - distanceString.length(),
						addressString.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				getContactAddress().setText(span);
			}
		}
	}

	/**
	 * Builds an "In A and B" line where each category name is a separate link to search results
	 * for that category in this vertical.
	 */
	private void updateCategoryBreadcrumbs() {
		ServiceListing listing = (ServiceListing) getListing();

		Realm realm = DataStore.Companion.getRealm();
		// Either lookup may return null when no category matches the name.
		Category primaryCategory = Category.queryCategoryWithName(realm, mVertical, listing.getPrimaryCategory());
		Category secondaryCategory = Category.queryCategoryWithName(realm, mVertical, listing.getSecondaryCategory());

		//
		//  If there is no primary category, but there
		//  is a secondary category, then make it the
		//  primary category.
		//
		if (primaryCategory == null && secondaryCategory != null) {
			primaryCategory = secondaryCategory;
			secondaryCategory = null;
		}

		getSubSubTitle().setVisibility(primaryCategory != null ? View.VISIBLE : View.GONE);
		// With neither category found, the subtitle is hidden and nothing else is built.
		if (primaryCategory == null) return;

		// Final copies are needed because the anonymous click spans capture them, and
		// primaryCategory was reassigned above.
		final Category categ1 = primaryCategory;
		final Category categ2 = secondaryCategory;

		SpannableStringBuilder span = new SpannableStringBuilder("In ");

		span.append(categ1.getName());
		// After "In " plus "Plumbing", the length is 11, so the link spans characters 3 to 11 and
		// leaves "In " unlinked.
		int start = span.length() - categ1.getName().length();
		int end = span.length();
		span.setSpan(new NoUnderlineClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(getLifecycleActivity(), ServiceResultsActivity.class);
				intent.putExtra("EXTRA_VERTICAL", mVertical.ordinal());
				intent.putExtra("EXTRA_CATEGORY", categ1.getCatId());
				startActivity(intent);
			}
		}, start, end, 0);
		span.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.link_text)),
				start, end, 0
		);

		if (categ2 != null) {
			span.append(" and " + categ2.getName());
			// Measuring back from the end keeps " and " outside the second link.
			start = span.length() - categ2.getName().length();
			end = span.length();
			span.setSpan(new NoUnderlineClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(getLifecycleActivity(), ServiceResultsActivity.class);
					intent.putExtra("EXTRA_VERTICAL", mVertical.ordinal());
					intent.putExtra("EXTRA_CATEGORY", categ2.getCatId());
					startActivity(intent);
				}
			}, start, end, 0);
			span.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.link_text)),
					start, end, 0
			);
		}

		// Without LinkMovementMethod the clickable spans would not receive taps.
		getSubSubTitle().setMovementMethod(LinkMovementMethod.getInstance());
		getSubSubTitle().setText(span, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Never returns null: a non-service listing yields a fresh empty ServiceListing, so callers
	 * can read fields without checks, but writes to it are not kept.
	 */
	private ServiceListing getServiceListing() {
		return getListing() instanceof ServiceListing ? (ServiceListing) getListing() : new ServiceListing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_share: {
				Analytics.INSTANCE.triggerListingGaEvent(
						"share",
						AnalyticsFormat.getDefaultActionForVertical(mVertical, getListing()),
						AnalyticsFormat.getMemberPosterListingIdString(getListing()),
						AnalyticsFormat.formatListingPriceAsLong(getListing())
				);
				AppIndexer.INSTANCE.shareListing(getListing(), getLifecycleActivity());
				ServiceListing listing = getServiceListing();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, listing.getShareText());
				intent.putExtra(Intent.EXTRA_SUBJECT, "KSL Classifieds: " + listing.getName());
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, "Share Listing"));
				break;
			}
			case R.id.button_web: {
				ServiceListing listing = getServiceListing();
				ListingHelper.handleWebAction(getLifecycleActivity(), listing, listing.getUrl(), "detail", getAnalyticsListingPosition());
				break;
			}
			default:
				//  a section button opens its section, told by its tag
				if (v instanceof SectionButtonView) {
					// Any tag other than the business-details or reviews value maps to the coupons
					// section.
					int tag = (Integer) v.getTag();
					onUnhandledTabClicked(tag == TAG_BUSINESS_DETAILS_BUTTON ? "SECTION_BUSINESS_DETAILS"
							: tag == TAG_REVIEWS_BUTTON ? "SECTION_REVIEWS" : "SECTION_COUPONS");
					break;
				}
				// Views not handled here, including non-section buttons with unknown ids, fall
				// back to the shared handler.
				super.onClick(v);
				break;
		}
	}

	@Override
	public void onUnhandledTabClicked(String tab) {
		if ("SECTION_BUSINESS_DETAILS".equals(tab)) {
			Analytics.INSTANCE.triggerListingGaEvent(
					"description open",
					AnalyticsFormat.getDefaultActionForVertical(mVertical, getListing()),
					AnalyticsFormat.getMemberPosterListingIdString(getListing()),
					AnalyticsFormat.formatListingPriceAsLong(getListing())
			);
			ServiceListing listing = getServiceListing();
			Intent intent = new Intent(getLifecycleActivity(), BusinessDetailsActivity.class);
			intent.putExtra("EXTRA_HOURS", listing.getFormattedHours());
			intent.putExtra("EXTRA_BUSINESS_LICENSE", listing.getBusinessLicense());
			intent.putExtra("EXTRA_GENERAL_INFO", listing.getDescription());
			startActivity(intent);
		}
		else if ("SECTION_REVIEWS".equals(tab)) {
			Intent intent = new Intent(getLifecycleActivity(), ReviewsActivity.class);
			intent.putExtra("EXTRA_LISTING_ID", getListing().getId());
			startActivity(intent);
		}
		else if ("SECTION_COUPONS".equals(tab)) {
			ServiceListing listing = getServiceListing();
			Intent intent = new Intent(getLifecycleActivity(), CouponsActivity.class);
			// The coupons screen gets the whole listing in serializable form, while the reviews
			// screen gets only the id.
			intent.putExtra("EXTRA_LISTING", ListingSerializable.build(listing));
			startActivity(intent);
		}
		else if ("SECTION_WRITE_REVIEW".equals(tab)) {
			if (AppData.getCurrentUser().isLoggedIn()) {
				Intent intent = new Intent(getLifecycleActivity(), WriteReviewActivity.class);
				intent.putExtra("EXTRA_LISTING_ID", getListingId());
				startActivity(intent);
			} else {
				// The login screen is started for a result so onActivityResult can open the review
				// writer after a successful login.
				Intent intent = new Intent(getLifecycleActivity(), LoginActivity.class);
				startActivityForResult(intent, ACTIVITY_LOGIN);
			}
		} else {
			// Tabs not named here are left to the shared detail screen.
			super.onUnhandledTabClicked(tab);
		}
	}

	@Subscribe
	public void onListingDetailResponse(ServiceResponseEvents.ListingDetail response) {
		// If the shared error helper reports a bad response, it has already handled it, and the
		// current listing stays unchanged.
		if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response)) return;						//	sanity check

		String dist = "";
		// keep the distance already known for this listing
		if(getServiceListing() != null){
			// The distance is saved before the listing is replaced, because the detail copy
			// becomes a new listing object.
			dist = getServiceListing().getDistance();
		}
		setListing(ListingHelper.safeCopyListingFromDetailResponse(mVertical, response.listing));			//	update listing

		getPhotoAdapter().setListing(getListing());
		// Restores the saved distance onto the new listing, so updateUI can show it in the address
		// line.
		getServiceListing().setDistance(dist);

		updateOtherListings();
		// The carousel refresh is posted to the main thread 500 ms later, after the adapter has
		// the new listing.
		new Handler(Looper.getMainLooper()).postDelayed(this::refreshPhotoCarousel, 500);
		updateUI();																									//	update UI
		loadAdsIfNeededAfterListingDetailResponse();
	}

	@Override
	protected ScreenViewBuilder getAnalyticsData() {
		ScreenViewBuilder builder = super.getAnalyticsData();
		ServiceListing listing = getServiceListing();
		builder.getScreenView().categoryName = AnalyticsFormat.getAnalyticsServicesCategoryName(listing);
		// The review count is sent as a string, for example "0" for a listing with no ratings.
		builder.reviewCount(Integer.toString(listing.getNumRatings()));
		return builder;
	}
}
