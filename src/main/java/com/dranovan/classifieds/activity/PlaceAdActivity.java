/*
 * Hosts the form for posting, editing, renewing or featuring an ad, showing one form fragment per
 * vertical in content_frame under a single tag. Intent extras set the mode. onStart requests the
 * job posting price and the member's contracts, and the Otto @Subscribe handlers store the answers
 * for later jobs forms. Each way of leaving (back, switching vertical, save for later) first
 * records a LeaveType. shouldPromptForDraft then asks the current fragment whether its values
 * changed and may show a save/discard dialog, and leaveWithLeaveType carries out the recorded
 * action once the user has chosen.
 */
package com.dranovan.classifieds.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.fragment.PlaceAdCarsFragment;
import com.dranovan.classifieds.fragment.PlaceAdFragment;
import com.dranovan.classifieds.fragment.PlaceAdGeneralFragment;
import com.dranovan.classifieds.fragment.PlaceAdHomesFragment;
import com.dranovan.classifieds.fragment.PlaceAdJobsFragment;
import com.dranovan.classifieds.fragment.PlaceAdRentalHomesFragment;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.JobListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.PostingContract;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity;

public class PlaceAdActivity extends BaseActivity implements PlaceAdFragment.PlaceAdListener {

	public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";
	public static final String EXTRA_IS_EDIT = "EXTRA_IS_EDIT";
	public static final String EXTRA_IS_RENEW = "EXTRA_IS_RENEW";
	public static final String EXTRA_IS_FEATURE = "EXTRA_IS_FEATURE";

	/**
	 * The action the user attempted when a draft prompt interrupted it, replayed by
	 * leaveWithLeaveType after the dialog; it is saved by ordinal, so reordering constants changes
	 * how saved state is restored.
	 */
	private enum LeaveType {
		BackButton,
		SearchButton,
		MenuButton,
		FragmentChangeGeneral,
		FragmentChangeCars,
		FragmentChangeHomes,
		FragmentChangeJobs,
		FragmentChangeRentalHomes,
		SaveForLater
	}

	/**
	 * Implemented by form fragments that must react when the user cancels the save dialog; other
	 * fragments get no callback.
	 */
	public interface CancelSaveAsDraftListener {
		void onCancelSaveAsDraft();
	}

	private static final String TAG_PLACE_AD_FRAGMENT = "TAG_PLACE_AD_FRAGMENT";

	private Vertical mCurVertical = Vertical.General;
	private boolean mEditingListing = false;
	private boolean mRenewingListing = false;
	private boolean mFeaturingListing = false;
	private LeaveType mLeaveType;
	private ArrayList<PostingContract> mAvailableContracts;
	private boolean mInitialStart = true;
	/**
	 * Defaults used until onPostingPriceResponse arrives, and restored by it when the response
	 * fails.
	 */
	private float mPostingPrice = 75;
	private int mPostingNumDays = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBarClose(R.string.add_listing);
		mAvailableContracts = new ArrayList<>();
		// The vertical travels as an enum ordinal, defaulting to General.
		mCurVertical = Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, Vertical.General.ordinal())];
		mEditingListing = getIntent().getBooleanExtra(EXTRA_IS_EDIT, false);
		mRenewingListing = getIntent().getBooleanExtra(EXTRA_IS_RENEW, false);
		mFeaturingListing = getIntent().getBooleanExtra(EXTRA_IS_FEATURE, false);
		// Renewing and featuring are treated as kinds of editing, so initVertical loads the
		// viewing listing into the form for them too.
		if(mRenewingListing || mFeaturingListing){ mEditingListing = true; }
		// On recreation the saved flags override the intent, and initVertical is skipped because
		// the fragment manager restores the tagged fragment itself.
		if (savedInstanceState != null) {
			mCurVertical = Vertical.values()[savedInstanceState.getInt("mCurVertical", Vertical.General.ordinal())];
			mEditingListing = savedInstanceState.getBoolean("mEditingListing");
			mRenewingListing = savedInstanceState.getBoolean("mRenewingListing");
			mFeaturingListing = savedInstanceState.getBoolean("mFeaturingListing");
			int leaveTypeOrdinal = savedInstanceState.getInt("mLeaveType", -1);
			if (leaveTypeOrdinal != -1) {
				mLeaveType = LeaveType.values()[leaveTypeOrdinal];
			}
		} else {
			initVertical(mCurVertical);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends the two requests only on the first start of this instance, so returning from
		// another screen does not resend them.
		if(mInitialStart) {
			// A listing is passed only when editing a job; otherwise null, so the price is quoted
			// for a new posting.
			Listing editingListing = mEditingListing ? AppData.INSTANCE.getViewingListing() : null;
			JobListing editingJob = editingListing instanceof JobListing ? (JobListing) editingListing : null;
			postApiRequest(new JobRequestEvents.PostingPrice(editingJob, mRenewingListing, null, null));
			// The member's prepaid job posting contracts, which the jobs form offers as packages.
			postApiRequest(new JobRequestEvents.AvailableContracts());
			mInitialStart = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mCurVertical", mCurVertical.ordinal());
		outState.putBoolean("mEditingListing", mEditingListing);
		outState.putBoolean("mRenewingListing", mRenewingListing);
		outState.putBoolean("mFeaturingListing", mFeaturingListing);
		if (mLeaveType != null) {
			outState.putInt("mLeaveType", mLeaveType.ordinal());
		}
	}

	@Override
	public void onActionBarBackPressed() {
		if (shouldPromptForDraft(LeaveType.BackButton)) {
			return;
		}
		super.onActionBarBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (shouldPromptForDraft(LeaveType.BackButton)) {
			return;
		}
		super.onBackPressed();
	}

	private void initVertical(Vertical vertical) {
		PlaceAdFragment fragment = null;
		Listing viewingListing = mEditingListing ? AppData.INSTANCE.getViewingListing() : null;
		switch (vertical) {
			case General:
				fragment = PlaceAdGeneralFragment.Companion.newInstance(viewingListing);
				break;
			case Cars:
				fragment = PlaceAdCarsFragment.newInstance(viewingListing);
				break;
			case Homes:
				fragment = PlaceAdHomesFragment.Companion.newInstance(viewingListing);
				break;
			case Jobs:
				// Editing an already posted job (not renewing) costs nothing
				float postingPrice = viewingListing != null && viewingListing.getPhase() != Listing.Phase.DRAFT && mEditingListing && !mRenewingListing ? 0 : mPostingPrice;
				// This runs from onCreate, before onStart sends the price request, so a first jobs
				// form receives the defaults 75 and 60 and the still-empty contracts list.
				fragment = PlaceAdJobsFragment.newInstance(viewingListing, mAvailableContracts, postingPrice, mPostingNumDays);
				break;
			case Communities:
				break;
			case RentalHomes:
				fragment = PlaceAdRentalHomesFragment.newInstance(viewingListing);
				break;
			case Services:
				break;
		}
		fragment.setRenewingListing(mRenewingListing);
		fragment.setEditingListing(mEditingListing);
		fragment.setFeaturingListing(mFeaturingListing);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, fragment, TAG_PLACE_AD_FRAGMENT);
		transaction.commit();
	}

	@Override
	public void onPlaceAdVerticalSelected(Vertical vertical) {
		onVerticalSelected(vertical, true, false, false);
	}

	public void onVerticalSelected(Vertical vertical) {
		onVerticalSelected(vertical, true);
	}

	public void onVerticalSelected(Vertical vertical, boolean checkForPrompt) {
		onVerticalSelected(vertical, checkForPrompt, true, false);
	}

	/**
	 * Swaps in a blank form for the vertical. The new fragment gets no listing and none of the
	 * edit, renew or feature flags. When checkForPrompt is set and the current form has changes,
	 * the dialog is shown and the switch waits. leaveWithLeaveType later calls back here with
	 * checkForPrompt false. Example: showing Cars and selecting Cars with force false does
	 * nothing.
	 */
	public void onVerticalSelected(Vertical vertical, boolean checkForPrompt, boolean animate, boolean force) {
		if (!(!force && mCurVertical == vertical)) {
			if (!checkForPrompt || !shouldPromptForDraft(leaveTypeForVertical(vertical), animate)) {
				// Updated before the replace, so later draft prompts and SaveForLater use the new
				// vertical.
				mCurVertical = vertical;
				PlaceAdFragment fragment = null;
				switch (mCurVertical) {
					case General:
						fragment = PlaceAdGeneralFragment.Companion.newInstance(null);
						break;
					case Cars:
						fragment = PlaceAdCarsFragment.newInstance(null);
						break;
					case Homes:
						fragment = PlaceAdHomesFragment.Companion.newInstance(null);
						break;
					case Jobs:
						fragment = PlaceAdJobsFragment.newInstance(null, mAvailableContracts, mPostingPrice, mPostingNumDays);
						break;
					case Communities:
						break;
					case RentalHomes:
						fragment = PlaceAdRentalHomesFragment.newInstance(null);
						break;
					case Services:
						break;
				}
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.content_frame, fragment, TAG_PLACE_AD_FRAGMENT);
				transaction.commit();
			}
		}
	}

	/**
	 * Always prompts, with no check for changes; the eventual leave opens My Listings.
	 */
	public void saveForLater() {
		mLeaveType = LeaveType.SaveForLater;
		promptForDraft();
	}

	/**
	 * Has the current form save itself as a draft, then marks the result OK and performs the
	 * recorded leave.
	 */
	public void saveListingToDrafts(boolean animate) {
		PlaceAdFragment placeAdFragment = (PlaceAdFragment) getSupportFragmentManager().findFragmentByTag(TAG_PLACE_AD_FRAGMENT);
		placeAdFragment.saveListingToDrafts();
		leave(animate);
	}

	public void leave(boolean animate){
		setResult(RESULT_OK);
		leaveWithLeaveType(animate);
	}

	private boolean shouldPromptForDraft(LeaveType leaveType) {
		return shouldPromptForDraft(leaveType, true);
	}

	/**
	 * Records leaveType even when no prompt is needed. A true return means the dialog is showing,
	 * and the caller must stop its own navigation.
	 */
	private boolean shouldPromptForDraft(LeaveType leaveType, boolean animate) {
		mLeaveType = leaveType;
		PlaceAdFragment placeAdFragment = (PlaceAdFragment) getSupportFragmentManager().findFragmentByTag(TAG_PLACE_AD_FRAGMENT);
		if (placeAdFragment.isValuesChanged()) {
			promptForDraft(animate);
			return true;
		}
		return false;
	}

	private void promptForDraft() { promptForDraft(true); }

	private void promptForDraft(boolean animate){
		PlaceAdFragment placeAdFragment = (PlaceAdFragment) getSupportFragmentManager().findFragmentByTag(TAG_PLACE_AD_FRAGMENT);
		Listing listing = placeAdFragment.getListing();
		// The save option is hidden only for an already published listing: not a draft, no draft
		// id, a non-empty id, and not a stub. Example: a new listing with a null id still gets
		// Save. Without it, the dialog offers only Keep working or Discard.
		boolean showSaveOption = !(listing != null && listing.getPhase() != Listing.Phase.DRAFT &&
				!listing.hasDraftListingId() && listing.getId() != null && !listing.getId().isEmpty() && !listing.isStub());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (showSaveOption) {
			builder.setTitle(R.string.before_you_go)
					.setMessage(R.string.would_you_like_to_save_your_listing_progress)
					.setPositiveButton(R.string.save, (dialog, which) -> {
						// For verticals whose drafts live remotely, a listing not yet in the draft
						// phase is saved as a stub through the fragment, and this branch does not
						// leave. Otherwise the draft is saved and the leave happens.
						if (ListingTypeMeta.isDraftListingRemote(mCurVertical) && (listing == null || listing.getPhase() != Listing.Phase.DRAFT)) {
							placeAdFragment.saveListingStub();
						} else {
							saveListingToDrafts(animate);
						}
					})
					.setNeutralButton(R.string.cancel, (dialog, which) -> {
						if(placeAdFragment instanceof CancelSaveAsDraftListener) {
							((CancelSaveAsDraftListener) placeAdFragment).onCancelSaveAsDraft();
						}
					})
					.setNegativeButton(R.string.discard, (dialog, which) -> {
							// Discarding deletes any remote stub, then leaves without setting a
							// result.
							if (ListingTypeMeta.isDraftListingRemote(mCurVertical)) {
								placeAdFragment.deleteListingStub();
							}
							leaveWithLeaveType(animate);
					});
		} else {
			builder.setTitle(R.string.before_you_go)
					.setMessage(R.string.are_you_sure_you_want_to_discard_your_progress)
					.setPositiveButton(R.string.keep_working, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							leaveWithLeaveType(animate);
						}
					});
		}
		builder.create();
		builder.show();
	}

	/**
	 * Communities and Services have no matching LeaveType and map to null.
	 */
	private LeaveType leaveTypeForVertical(Vertical vertical) {
		LeaveType leaveType = null;
		switch (vertical) {
			case General:
				leaveType = LeaveType.FragmentChangeGeneral;
				break;
			case Cars:
				leaveType = LeaveType.FragmentChangeCars;
				break;
			case Homes:
				leaveType = LeaveType.FragmentChangeHomes;
				break;
			case RentalHomes:
				leaveType = LeaveType.FragmentChangeRentalHomes;
				break;
			case Jobs:
				leaveType = LeaveType.FragmentChangeJobs;
				break;
			case Communities:
			case Services:
				break;
		}
		return leaveType;
	}

	/**
	 * home maps to BackButton and action_search to SearchButton; any other id gives null.
	 */
	private LeaveType leaveTypeForMenuButtonId(int buttonId) {
		LeaveType leaveType = null;
		if (buttonId == android.R.id.home) {
			leaveType = LeaveType.BackButton;
		} else if (buttonId == R.id.action_search) {
			leaveType = LeaveType.SearchButton;
		}
		return leaveType;
	}

	/**
	 * Cases that switch vertical pass checkForPrompt false, so the dialog is not shown a second
	 * time. SaveForLater opens My Listings for the current vertical but leaves this activity
	 * running. BackButton finishes it. SearchButton and MenuButton have no case, so nothing
	 * happens for them.
	 */
	private void leaveWithLeaveType(boolean animate) {
		switch (mLeaveType) {
			case FragmentChangeGeneral:
				onVerticalSelected(Vertical.General, false, animate, false);
				break;
			case FragmentChangeCars:
				onVerticalSelected(Vertical.Cars, false, animate, false);
				break;
			case FragmentChangeHomes:
				onVerticalSelected(Vertical.Homes, false, animate, false);
				break;
			case FragmentChangeRentalHomes:
				onVerticalSelected(Vertical.RentalHomes, false, animate, false);
				break;
			case FragmentChangeJobs:
				onVerticalSelected(Vertical.Jobs, false, animate, false);
				break;
			case SaveForLater:
				Intent intent = new Intent(this, MyListingsActivity.class);
				intent.putExtra("EXTRA_VERTICAL", mCurVertical.ordinal());
				startActivity(intent);
				break;
			case BackButton:
				finish();
				break;
		}
	}

	@Subscribe
	public void onAvailableContractsResponse(JobResponseEvents.AvailableContracts event) {
		// The list is cleared first, so a failed response leaves it empty rather than stale. The
		// same list object is kept because it was handed to PlaceAdJobsFragment.newInstance.
		mAvailableContracts.clear();
		if (event != null && event.contracts != null && !event.hasError()) {
			mAvailableContracts.addAll(event.contracts);
		}
	}

	@Subscribe
	public void onPostingPriceResponse(JobResponseEvents.PostingPrice event) {
		// The new values reach only jobs forms created afterwards; a form already on screen is not
		// updated here.
		if (event != null && event.cartCalculation != null && !event.hasError()) {
			mPostingPrice = event.cartCalculation.getDueNowAmount();
			mPostingNumDays = event.cartCalculation.getListingLength();
		} else {
			mPostingPrice = 75;
			mPostingNumDays = 60;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_place_ad;
	}
}
