/*
 * Builds the filter form for home listings, which switches between three search types: for sale,
 * for rent and new communities. The same widgets are bound to different option keys depending on
 * the type. onCreateView settles mSearchType from the arguments and then from saved state, creates
 * the widgets in initForm, and binds their keys in initFields. It then runs updateForSearchType,
 * which shows or hides fields and ends in resetForm, and only after that loadCurrentOptions, which
 * fills the widgets from the current RefineOptions. A tab click repeats that sequence, and
 * buildRefineOptions reads the widgets back into a new RefineOptions.
 */
package com.dranovan.classifieds.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.activity.BaseActivity;
import com.dranovan.classifieds.activity.CreateSavedSearchActivity;
import com.dranovan.classifieds.app.Constants;
import com.dranovan.classifieds.app.Constants.HomesSearchType;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.model.helper.RefineOptionsCommunitiesHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsHomesHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsRentalHomesHelper;
import com.dranovan.classifieds.ui.views.AppCheckBox;
import com.dranovan.classifieds.view.CustomRadioGroup;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.view.TextInputView;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the RefineFragment hooks (initForm, resetForm, buildRefineOptions, buildSort,
 * loadSavedInstanceState, initLocationField) so that the shared refine flow works with a form
 * whose keys and visible fields depend on mSearchType.
 */
public class RefineHomesFragment extends RefineFragment {

	/**
	 * Argument key whose int value must be a valid HomesSearchType ordinal, because onCreateView
	 * indexes values() with it; when the key is absent, ForSale's ordinal is used.
	 */
	public static final String ARG_SEARCH_TYPE = "ARG_SEARCH_TYPE";

	private View mSearchTypeButtonGroup;
	/**
	 * Built in code around the three tab buttons from the layout; updateForSearchType asks it
	 * whether no tab is checked.
	 */
	private CustomRadioGroup mSearchTypeRadioGroup;
	private RadioButton mForSaleButton;
	private RadioButton mForRentButton;
	private RadioButton mNewCommunitiesButton;

	/**
	 * Decides the option keys, the visible fields, the options helper used and the vertical
	 * reported by getVerticalForForm; it is overwritten first by the argument and then by saved
	 * state.
	 */
	private HomesSearchType mSearchType = HomesSearchType.ForSale;

	/**
	 * Container for both price inputs, hidden as a whole so that its title row goes with it.
	 */
	private View mPriceFields;
	private TextInputView mPriceFrom;
	private TextInputView mPriceTo;
	private ExpandOptionButton mPropertyType;
	private ExpandOptionButton mHomeBuilder;
	private ExpandOptionButton mBedrooms;
	private ExpandOptionButton mBathrooms;
	private View mYearBuiltFields;
	private ExpandOptionButton mYearBuiltFrom;
	private ExpandOptionButton mYearBuiltTo;
	private ExpandOptionButton mSquareFeet;
	private ExpandOptionButton mAcres;
	private ExpandOptionButton mHeating;
	private ExpandOptionButton mCooling;
	private ExpandOptionButton mAdPosted;
	private ExpandOptionButton mYard;
	private ExpandOptionButton mAppliances;
	private ExpandOptionButton mSchoolDistrict;
	private ExpandOptionButton mBasement;
	private ExpandOptionButton mExteriorMaterial;
	private ExpandOptionButton mSpecialFeatures;
	private ExpandOptionButton mConstructionType;
	private AppCheckBox mPhotosOnly;
	private AppCheckBox mOpenHousesOnly;
	private ExpandOptionButton mParking;
	/**
	 * Container around the seller type buttons; only the container's visibility is toggled,
	 * because mSellerType itself is not a view.
	 */
	private View mSellerTypeFields;
	private ExpandOptionButton mPetsAllowed;
	private ExpandOptionButton mSmokingAllowed;
	private ExpandOptionButton mUnitAmenities;
	private ExpandOptionButton mCommunityAmenities;
	private ExpandOptionButton mUpToLeaseLength;
	/**
	 * Created in initSellerType rather than found in the layout, and recreated each time
	 * initFields runs.
	 */
	private CustomRadioGroup mSellerType;
	private ExpandOptionButton mSort;


	private boolean showSearchTypeButtons() {
		return getShowVerticalTabButtons();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_refine_homes, container, false);

		if (getArguments() != null) {
			Bundle bundle = getArguments();
			// The default ordinal keeps the starting ForSale value when the caller passes no
			// search type.
			int searchTypeIndex = bundle.getInt(ARG_SEARCH_TYPE, HomesSearchType.ForSale.ordinal());
			mSearchType = HomesSearchType.values()[searchTypeIndex];
		}

		// A saved search type takes precedence over the argument, and must also be known before
		// initForm.
		if (savedInstanceState != null) {
			// An unrecognised name throws IllegalArgumentException, which is swallowed, so the
			// value taken from the arguments stays in effect.
			try {
				mSearchType = HomesSearchType.valueOf(savedInstanceState.getString("mSearchType"));
			}
			catch (IllegalArgumentException e) {
				// Ignore for now
			}
		}

		// Homes is set for all three search types; getVerticalForForm gives the narrower vertical
		// for rent and communities.
		mVertical = Vertical.Homes;

		initActionButtons(v);
		initForm(v);

		// Checks exactly the tab that matches mSearchType, so that the radio group's empty check
		// in updateForSearchType sees a selection.
		if (showSearchTypeButtons()) {
			mForSaleButton.setChecked(mSearchType == HomesSearchType.ForSale);
			mForRentButton.setChecked(mSearchType == HomesSearchType.ForRent);
			mNewCommunitiesButton.setChecked(mSearchType == HomesSearchType.Communities);
		}

		// updateForSearchType ends with resetForm, which clears every widget, so it has to run
		// before loadCurrentOptions or the loaded values would be wiped.
		updateForSearchType();
		loadCurrentOptions();

		loadSavedInstanceState(savedInstanceState);

		return v;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored under the key read back with valueOf, so toString must return the constant's name
		// for the round trip to work.
		outState.putString("mSearchType", mSearchType.toString());
	}


	@Override
	protected void loadSavedInstanceState(Bundle savedInstanceState) {
		super.loadSavedInstanceState(savedInstanceState);

		if (savedInstanceState == null) {
			return;
		}

		try {
			mSearchType = HomesSearchType.valueOf(savedInstanceState.getString("mSearchType"));
		}
		catch (IllegalArgumentException e) {
			// Ignore for now
		}
	}


	@Override
	public Vertical getVerticalForForm() {
		// Communities and ForRent map to their own verticals; ForSale falls back to the base class
		// result.
		if (mSearchType == HomesSearchType.Communities) {
			return Vertical.Communities;
		}
		else if (mSearchType == HomesSearchType.ForRent) {
			return Vertical.RentalHomes;
		}
		else {
			return super.getVerticalForForm();
		}
	}


	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
			case R.id.button_for_rent:
				// Clicking the tab that is already active skips the options swap but still reruns
				// init, update and load, so the form is reset and refilled from the unchanged
				// options.
				if (mSearchType != HomesSearchType.ForRent) {
					// While a saved search is being set up, the tab switch is handed to the host
					// as a vertical change, and mSearchType is left as it was.
					if (getSetupFormForSavedSearch()) {
						// This cast assumes the host is always a saved-search screen
						// whenever getSetupFormForSavedSearch is true.
						RefineFragmentListener activity = (RefineFragmentListener)getLifecycleActivity();
						activity.onVerticalSelected(Vertical.RentalHomes);
						return;
					}

					// Replaces the current options with the app-wide rental search options, so
					// loadCurrentOptions below fills the form from them and updateForSearchType
					// does not build defaults.
					setRefineOptions(AppData.INSTANCE.getRentalHomeSearchOptions());
				}
				mSearchType = HomesSearchType.ForRent;
				// initFields has to run after mSearchType is assigned, because the option keys it
				// binds depend on the new type.
				initFields(getView());
				updateForSearchType();
				loadCurrentOptions();
				break;

			case R.id.button_for_sale:
				if (mSearchType != HomesSearchType.ForSale) {
					// Same flow as the rent tab, but it hands over or swaps in the Homes options.
					if (getSetupFormForSavedSearch()) {
						RefineFragmentListener activity = (RefineFragmentListener)getLifecycleActivity();
						activity.onVerticalSelected(Vertical.Homes);
						return;
					}

					setRefineOptions(AppData.INSTANCE.getHomeSearchOptions());
				}
				mSearchType = HomesSearchType.ForSale;
				initFields(getView());
				updateForSearchType();
				loadCurrentOptions();
				break;

			case R.id.button_new_communities:
				if (mSearchType != HomesSearchType.Communities) {
					// Same flow as the rent tab, but for the Communities vertical and options.
					if (getSetupFormForSavedSearch()) {
						RefineFragmentListener activity = (RefineFragmentListener)getLifecycleActivity();
						activity.onVerticalSelected(Vertical.Communities);
						return;
					}

					setRefineOptions(AppData.INSTANCE.getCommunitySearchOptions());
				}
				mSearchType = HomesSearchType.Communities;
				initFields(getView());
				updateForSearchType();
				loadCurrentOptions();
				break;
		}
	}


	@Override
	protected void updateVerticalTabButtonsVisibility() {
		super.updateVerticalTabButtonsVisibility();

		// The group is assigned only in initForm, so a call made before that is skipped instead of
		// failing.
		if (null != mSearchTypeButtonGroup) {
			mSearchTypeButtonGroup.setVisibility(showSearchTypeButtons() ? View.VISIBLE : View.GONE);
		}
	}


	@Override
	protected void initForm(View v) {
		super.initForm(v);

		// Must run before initFields, which binds mSort, and before addPersistFields, which
		// registers it.
		initSort(v);

		mSearchTypeButtonGroup = v.findViewById(R.id.search_type_button_group);
		// Groups the three layout buttons so that hasEmptyValue can tell whether none of them is
		// checked; each button also routes clicks to onClick.
		mSearchTypeRadioGroup = new CustomRadioGroup(getLifecycleActivity());
		mForSaleButton = (RadioButton) v.findViewById(R.id.button_for_sale);
		mForSaleButton.setOnClickListener(this);
		mForRentButton = (RadioButton) v.findViewById(R.id.button_for_rent);
		mForRentButton.setOnClickListener(this);
		mNewCommunitiesButton = (RadioButton) v.findViewById(R.id.button_new_communities);
		mNewCommunitiesButton.setOnClickListener(this);
		mSearchTypeRadioGroup.addRadioButton(mForSaleButton);
		mSearchTypeRadioGroup.addRadioButton(mForRentButton);
		mSearchTypeRadioGroup.addRadioButton(mNewCommunitiesButton);

		// Only the visible case is set here; hiding is left to the layout and to
		// updateVerticalTabButtonsVisibility.
		if (showSearchTypeButtons()) {
			mSearchTypeButtonGroup.setVisibility(View.VISIBLE);
		}

		setKeyword((TextInputView)v.findViewById(R.id.keyword));

		// used to hide title row if all views are hidden
		mPriceFields = v.findViewById(R.id.price_fields);
		mPriceFrom = (TextInputView)v.findViewById(com.dranovan.android.classifieds.R.id.edit_price_from);
		mPriceTo = (TextInputView)v.findViewById(com.dranovan.android.classifieds.R.id.edit_price_to);
		mPropertyType = (ExpandOptionButton)v.findViewById(R.id.property_type_button);
		mHomeBuilder = (ExpandOptionButton)v.findViewById(R.id.home_builder_button);
		mBedrooms = (ExpandOptionButton)v.findViewById(R.id.bedrooms_button);
		mBathrooms = (ExpandOptionButton)v.findViewById(R.id.bathrooms_button);
		mYearBuiltFields = v.findViewById(R.id.year_built_fields);
		mYearBuiltFrom = (ExpandOptionButton)v.findViewById(R.id.year_built_from_button);
		mYearBuiltTo = (ExpandOptionButton)v.findViewById(R.id.year_built_to_button);
		mSquareFeet = (ExpandOptionButton)v.findViewById(R.id.square_feet_button);
		mAcres = (ExpandOptionButton)v.findViewById(R.id.acres_button);
		mHeating = (ExpandOptionButton)v.findViewById(R.id.heating_button);
		mCooling = (ExpandOptionButton)v.findViewById(R.id.cooling_button);
		mAdPosted = (ExpandOptionButton)v.findViewById(com.dranovan.android.classifieds.R.id.ad_posted_button);
		mYard = (ExpandOptionButton)v.findViewById(R.id.yard_button);
		mAppliances = (ExpandOptionButton)v.findViewById(R.id.appliances_button);
		mSchoolDistrict = (ExpandOptionButton)v.findViewById(R.id.school_district_button);
		mBasement = (ExpandOptionButton)v.findViewById(R.id.basement_type_button);
		mExteriorMaterial = (ExpandOptionButton)v.findViewById(R.id.exterior_material_button);
		mSpecialFeatures = (ExpandOptionButton)v.findViewById(R.id.special_features_button);
		mConstructionType = (ExpandOptionButton)v.findViewById(R.id.construction_type_button);
		mPhotosOnly = (AppCheckBox)v.findViewById(R.id.photos_only);
		mOpenHousesOnly = (AppCheckBox)v.findViewById(R.id.open_houses_only);
		mParking = (ExpandOptionButton)v.findViewById(R.id.parking_button);
		mSellerTypeFields = v.findViewById(R.id.seller_type_fields);

		mPetsAllowed = (ExpandOptionButton)v.findViewById(R.id.pets_button);
		mSmokingAllowed = (ExpandOptionButton)v.findViewById(R.id.smoking_button);
		mUnitAmenities = (ExpandOptionButton)v.findViewById(R.id.unit_amenities_button);
		mCommunityAmenities = (ExpandOptionButton)v.findViewById(R.id.community_amenities_button);
		// mUpToLeaseLength is the last widget looked up, and initFields below dereferences all of
		// them.
		mUpToLeaseLength = (ExpandOptionButton)v.findViewById(R.id.up_to_lease_length);

		// Besides binding keys, this creates mSellerType through initSellerType, which
		// addPersistFields needs to be non-null.
		initFields(v);

		if (!getShowInlineKeyword()) {
			getKeyword().setVisibility(View.GONE);
		}

		// Registers the widgets with the base class for its persist handling, after every one of
		// them has been assigned.
		addPersistFields(
			mSort,
			getKeyword(),
			mPriceFrom, mPriceTo,
			mPropertyType,
			mHomeBuilder,
			mBedrooms, mBathrooms,
			mYearBuiltFrom, mYearBuiltTo,
			mSquareFeet, mAcres,
			mHeating, mCooling,
			mAdPosted,
			mYard, mAppliances, mSchoolDistrict,
			mBasement,
			mExteriorMaterial,
			mSpecialFeatures,
			mConstructionType,
			mSellerType,
			mParking,
			mPhotosOnly,
			mOpenHousesOnly,
			mPetsAllowed,
			mSmokingAllowed,
			mUnitAmenities,
			mCommunityAmenities
		);
	}


	/**
	 * In saved-search setup both the sort button and its title are hidden, and updateForSearchType
	 * leaves that visibility alone.
	 */
	private void initSort(View v) {
		mSort = (ExpandOptionButton)v.findViewById(com.dranovan.android.classifieds.R.id.sort_button);
		mSort.setVisibility(getSetupFormForSavedSearch() ? View.GONE : View.VISIBLE);
		v.findViewById(R.id.sort_title).setVisibility(getSetupFormForSavedSearch() ? View.GONE : View.VISIBLE);
	}


	@Override
	protected void initLocationField(View v) {
		super.initLocationField(v);

		// Radius controls are hidden only for rentals; because initFields calls this method, each
		// tab switch updates them.
		getLocationSearchView().setRadiusControlsVisible(mSearchType != Constants.HomesSearchType.ForRent);
	}


	public HomesSearchType getSearchType() {
		return mSearchType;
	}


	/**
	 * Gives the property type key for the current type; it throws for any other HomesSearchType
	 * value, and both initFields and the Realm lookup in loadCurrentOptionPropertyType rely on it.
	 */
	private String getPropertyTypeKey() {
		switch (mSearchType) {
			case ForSale:
				return "kslCategory";

			case Communities:
				return "propertyType";

			case ForRent:
				return "srp_propertyType";

			default:
				throw new IllegalArgumentException("Unexpected HomeSearchType");
		}
	}


	private void initFields(View v) {
		initTextEditView(getKeyword());
		initTextEditView(mPriceFrom);
		initTextEditView(mPriceTo);
		initLocationField(v);
		initSellerType(v);

		// Sort is bound with an explicit title and as a single choice under a fixed key.
		initExpandOptionButton(mSort, "FIELD_NAME_SAVED_SEARCH_SORT", getString(R.string.sort), false);

		// Homes fields
		initExpandOptionButton(mHomeBuilder, "builder", true);
		initExpandOptionButton(mHeating, "heating", true);
		initExpandOptionButton(mCooling, "cooling", true);
		initExpandOptionButton(mAdPosted, "postedTime", false);
		initExpandOptionButton(mYard, "yard", true);
		initExpandOptionButton(mAppliances, "includedAppliance", true);
		initExpandOptionButton(mSchoolDistrict, "schoolDistrict", true);
		initExpandOptionButton(mBasement, "basementType", true);
		initExpandOptionButton(mExteriorMaterial, "exteriorMaterial", true);
		initExpandOptionButton(mSpecialFeatures, "specialFeature", true);

		initMinMaxPriceFields(mPriceFrom, mPriceTo);

		// Rentals use srp_ keys, and both year-built buttons share the single srp_yearBuilt key.
		if (mSearchType == HomesSearchType.ForRent) {
			initExpandOptionButton(mPropertyType, getPropertyTypeKey(), true);
			initExpandOptionButton(mBedrooms, "srp_bedrooms", false);
			initExpandOptionButton(mBathrooms, "srp_bathrooms", false);
			initExpandOptionButton(mSquareFeet, "srp_squareFeet", false);
			initExpandOptionButton(mAcres, "srp_acres", false);
			initExpandOptionButton(mPetsAllowed, "srp_pets", true);
			initExpandOptionButton(mSmokingAllowed, "srp_smoking", false);
			initExpandOptionButton(mUnitAmenities, "srp_homeAmenities", true);
			initExpandOptionButton(mCommunityAmenities, "srp_communityAmenities", true);
			initExpandOptionButton(mUpToLeaseLength, "srp_leaseLength", false);
			initExpandRangeOptionButton(mYearBuiltFrom, mYearBuiltTo, "srp_yearBuilt", "srp_yearBuilt");
		}
		else {
			// For sale and communities differ only in the bedroom and bathroom keys; for example,
			// ForSale binds mBedrooms to refine_bed and Communities binds it to bed.
			initExpandOptionButton(mConstructionType, "isSpecHome", false);
			initExpandOptionButton(mPropertyType, getPropertyTypeKey(), getString(R.string.property_type), true);
			initExpandOptionButton(mBedrooms, mSearchType == HomesSearchType.ForSale ? "refine_bed" : "bed", false);
			initExpandOptionButton(mBathrooms, mSearchType == HomesSearchType.ForSale ? "refine_bath" : "bath", false);
			initExpandOptionButton(mSquareFeet, "squareFoot", false);
			initExpandOptionButton(mAcres, "acre", false);
			initExpandRangeOptionButton(mYearBuiltFrom, mYearBuiltTo, "minYear", "maxYear");
			initExpandOptionButton(mParking, "parkingType", true);
		}

		// Suffixes are set again on every call and do not depend on the search type.
		mAcres.setSuffix(getResources().getString(R.string.acres));
		mSquareFeet.setSuffix(getResources().getString(R.string.square_feet));
		mBedrooms.setSuffix(getResources().getString(R.string.bedrooms));
		mBathrooms.setSuffix(getResources().getString(R.string.bathrooms));
	}


	private void updateForSearchType() {
		// Default options are built only when none exist and no saved search is being set up;
		// after a tab click, onClick has already set options, so this is skipped.
		if (getRefineOptions() == null && !getSetupFormForSavedSearch()) {
			if (mSearchType == HomesSearchType.Communities) {
				setRefineOptions(RefineOptionsCommunitiesHelper.buildOptions());
			}
			else if (mSearchType == HomesSearchType.ForRent) {
				setRefineOptions(RefineOptionsRentalHomesHelper.buildOptions());
			}
			else {
				setRefineOptions(RefineOptionsHomesHelper.buildOptions());
			}

			// Runs only after freshly built defaults, so existing options keep their own location.
			addDefaultLocationToRefineOptions();
		}

		boolean showCommunities = mSearchType == HomesSearchType.Communities;
		boolean showForSale = mSearchType == HomesSearchType.ForSale;
		boolean showForRent = mSearchType == HomesSearchType.ForRent;

		int homeBuildersVisibility = showCommunities ? View.VISIBLE : View.GONE;
		int showForSaleVisibility = showForSale ? View.VISIBLE : View.GONE;
		int showForRentVisibility = showForRent ? View.VISIBLE : View.GONE;
		int commonVisibility = View.GONE;

		// no search type tab selected
		if (showSearchTypeButtons() && mSearchTypeRadioGroup.hasEmptyValue()) {
			showForSale = false;
			showForRent = false;
			homeBuildersVisibility = View.GONE;
			showForSaleVisibility = View.GONE;
			showForRentVisibility = View.GONE;
			commonVisibility = View.GONE;
		}
		else { // one searchType is selected
			commonVisibility = View.VISIBLE;
		}

		// During saved-search setup, initSort has hidden sort for good, so it is not shown again
		// here.
		if (!getSetupFormForSavedSearch()) {
			mSort.setVisibility(commonVisibility);
		}
		getKeyword().setVisibility(showForSaleVisibility);
		getLocationSearchView().setVisibility(commonVisibility);
		mPriceFields.setVisibility(commonVisibility);
		mPropertyType.setVisibility(commonVisibility);
		mBedrooms.setVisibility(commonVisibility);
		mBathrooms.setVisibility(commonVisibility);
		// Year built and acres are shown for sale and for rent, but not for communities.
		setVisibility(mYearBuiltFields, showForSale || showForRent);
		mSquareFeet.setVisibility(commonVisibility);
		setVisibility(mAcres, showForSale || showForRent);
		// From here to mSellerTypeFields, the fields are for-sale only.
		mHeating.setVisibility(showForSaleVisibility);
		mCooling.setVisibility(showForSaleVisibility);
		mAdPosted.setVisibility(showForSaleVisibility);
		mYard.setVisibility(showForSaleVisibility);
		mAppliances.setVisibility(showForSaleVisibility);
		mSchoolDistrict.setVisibility(showForSaleVisibility);
		mBasement.setVisibility(showForSaleVisibility);
		mExteriorMaterial.setVisibility(showForSaleVisibility);
		mSpecialFeatures.setVisibility(showForSaleVisibility);
		mConstructionType.setVisibility(showForSaleVisibility);
		mPhotosOnly.setVisibility(showForSaleVisibility);
		mOpenHousesOnly.setVisibility(showForSaleVisibility);
		mParking.setVisibility(showForSaleVisibility);
		mSellerTypeFields.setVisibility(showForSaleVisibility);

		// The home builder field appears only for communities.
		mHomeBuilder.setVisibility(homeBuildersVisibility);

		// The pet, smoking, amenity and lease-length fields appear only for rentals.
		mPetsAllowed.setVisibility(showForRentVisibility);
		mSmokingAllowed.setVisibility(showForRentVisibility);
		mUnitAmenities.setVisibility(showForRentVisibility);
		mCommunityAmenities.setVisibility(showForRentVisibility);
		mUpToLeaseLength.setVisibility(showForRentVisibility);

		// Only For Sale shows the activity's search view. This is skipped during saved-search
		// setup, when detached, or in a host that is not the older BaseActivity (the current search screen).
		if (getLifecycleActivity() instanceof BaseActivity && !getSetupFormForSavedSearch()) {
			BaseActivity activity = (BaseActivity)getLifecycleActivity();
			activity.setSearchViewVisibility(showForSale ? View.VISIBLE : View.GONE);
		}

		if (!getShowInlineKeyword()) {
			getKeyword().setVisibility(View.GONE);
		}

		// Every widget is cleared here, so callers must load the options after this call.
		resetForm();
	}


	private void setVisibility(View v, boolean visible) {
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}


	/**
	 * Each button's tag is set to its visible text, and getRefineOptionsFromCurrentInput submits
	 * that tag as the sellerType value, so the submitted value is whatever label the layout shows.
	 */
	private void initSellerType(View v) {
		mSellerType = new CustomRadioGroup(getLifecycleActivity());
		CompoundButton agentButton = (CompoundButton)v.findViewById(R.id.by_agent);
		CompoundButton ownerButton = (CompoundButton)v.findViewById(R.id.by_owner);
		mSellerType.addRadioButton(agentButton);
		mSellerType.addRadioButton(ownerButton);
		agentButton.setTag(agentButton.getText().toString());
		ownerButton.setTag(ownerButton.getText().toString());
	}


	private void loadCurrentOptions() {
		// Without options there is nothing to load, and the widgets stay as resetForm left them.
		if (getRefineOptions() == null) {
			return;
		}

		loadSearchOption();

		loadSortOption(mSort);
		// The keyword key always comes from the Homes vertical, even for rentals and communities,
		// matching the key written in getRefineOptionsFromCurrentInput.
		loadCurrentOption(getRefineOptions(), getKeyword(), ListingTypeMeta.getKeywordSearchKey(Vertical.Homes));
		loadCurrentOption(getRefineOptions(), mPriceFrom, "min_price");
		loadCurrentOption(getRefineOptions(), mPriceTo, "max_price");
		loadCurrentOptionPropertyType();

		loadCurrentOption(getRefineOptions(), mHomeBuilder, "builder");
		loadCurrentOption(getRefineOptions(), mHeating, "heating");
		loadCurrentOption(getRefineOptions(), mCooling, "cooling");
		loadCurrentOption(getRefineOptions(), mAdPosted, "postedTime");
		loadCurrentOption(getRefineOptions(), mYard, "yard");
		loadCurrentOption(getRefineOptions(), mAppliances, "includedAppliance");
		loadCurrentOption(getRefineOptions(), mSchoolDistrict, "schoolDistrict");
		loadCurrentOption(getRefineOptions(), mBasement, "basementType");
		loadCurrentOption(getRefineOptions(), mExteriorMaterial, "exteriorMaterial");
		loadCurrentOption(getRefineOptions(), mSpecialFeatures, "specialFeature");
		loadCurrentOption(getRefineOptions(), mSellerType, "sellerType");
		loadCurrentOption(getRefineOptions(), mPhotosOnly, "photosOnly");
		loadCurrentOption(getRefineOptions(), mOpenHousesOnly, "openHousesOnly");
		// When two keys are given, the first is the one getRefineOptionsFromCurrentInput writes
		// (parking) and the second is the key the button was bound with (parkingType).
		loadCurrentOption(getRefineOptions(), mParking, "parking", "parkingType");

		if (mSearchType == HomesSearchType.ForRent) {
			loadCurrentOption(getRefineOptions(), mBedrooms, "srp_bedrooms");
			loadCurrentOption(getRefineOptions(), mBathrooms, "srp_bathrooms");
			loadCurrentOption(getRefineOptions(), mSquareFeet, "srp_squareFeet");
			loadCurrentOption(getRefineOptions(), mAcres, "srp_acres");
			loadCurrentOption(getRefineOptions(), mPetsAllowed, "srp_pets");
			loadCurrentOption(getRefineOptions(), mSmokingAllowed, "srp_smoking");
			loadCurrentOption(getRefineOptions(), mUnitAmenities, "srp_homeAmenities");
			loadCurrentOption(getRefineOptions(), mCommunityAmenities, "srp_communityAmenities");
			loadCurrentOption(getRefineOptions(), mUpToLeaseLength, "upToLeaseLength", "srp_leaseLength");
			// Year built is read from minYear and maxYear, which getRefineOptionsFromCurrentInput
			// writes for every type, while the rental buttons are bound to srp_yearBuilt.
			loadCurrentOption(getRefineOptions(), mYearBuiltFrom, "minYear", "srp_yearBuilt");
			loadCurrentOption(getRefineOptions(), mYearBuiltTo, "maxYear", "srp_yearBuilt");
		}
		else {
			loadCurrentOption(getRefineOptions(), mConstructionType, "isSpecHome");
			// For sale, the stored key bed is paired with the bound key refine_bed; for
			// communities, both are bed.
			loadCurrentOption(getRefineOptions(), mBedrooms, "bed", mSearchType == HomesSearchType.ForSale ? "refine_bed" : "bed");
			loadCurrentOption(getRefineOptions(), mBathrooms, "bath", mSearchType == HomesSearchType.ForSale ? "refine_bath" : "bath");
			loadCurrentOption(getRefineOptions(), mSquareFeet, "squareFoot");
			loadCurrentOption(getRefineOptions(), mAcres, "acre");
			loadCurrentOption(getRefineOptions(), mYearBuiltFrom, "minYear");
			loadCurrentOption(getRefineOptions(), mYearBuiltTo, "maxYear");
		}

		// The location view is filled from the options' search location together with their zip,
		// state and distance entries, any of which may be null.
		updateSearchLocationView(
			getRefineOptions().getSearchLocation(),
			getRefineOptions().getValueWithKey("zip"),
			getRefineOptions().getValueWithKey("state"),
			getRefineOptions().getValueWithKey("distance")
		);
	}


	private void loadCurrentOptionPropertyType() {
		// Property type is always stored under category, whatever key the button was bound with.
		FormItemValue formItem = getRefineOptions().getValueWithKey("category");
		if (formItem == null) {
			mPropertyType.clear();
			return;
		}

		ArrayList<SelectValue> values = formItem.getSelectValues();
		// Saved select values are applied directly; if only a single key was stored, its name is
		// looked up in Realm for the current vertical and property type key, and one SelectValue
		// is built from it.
		if (values != null) {
			mPropertyType.setSelectedValues(values);
		}
		else {
			// Lookup the old value given the passed in key
			BaseOption option = BaseOption.queryOptionWithKey(DataStore.Companion.getRealm(), getVerticalForForm(), getPropertyTypeKey(), formItem.getSingleValue());
			// If no stored option matches, the button stays empty from resetForm.
			if (option != null) {
				values = new ArrayList<>();

				SelectValue selectValue = new SelectValue();
				selectValue.name = option.getName();
				selectValue.key = option.getKey();

				values.add(selectValue);

				mPropertyType.setSelectedValues(values);
			}
		}
	}


	private RefineOptions getRefineOptionsFromCurrentInput() {
		// Starts from the helper matching mSearchType, with the Homes helper as the default for
		// ForSale.
		RefineOptions options = RefineOptionsHomesHelper.buildOptions();

		if (mSearchType == HomesSearchType.Communities) {
			options = RefineOptionsCommunitiesHelper.buildOptions();
		}
		else if (mSearchType == HomesSearchType.ForRent) {
			options = RefineOptionsRentalHomesHelper.buildOptions();
		}

		// Global
		options.add(FormItemValue.build("sort", mSort.getKeyForSingleValue(null)));
		options.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.Homes), getKeyword().getText().toString()));
		// Formatting is stripped from the prices before storing; loadCurrentOptions reads them
		// back under the same min_price and max_price keys.
		options.add(FormItemValue.build("min_price", FormatHelper.stripPriceFormatting(mPriceFrom.getText().toString())));
		options.add(FormItemValue.build("max_price", FormatHelper.stripPriceFormatting(mPriceTo.getText().toString())));
		options.add(FormItemValue.build("sellerType", mSellerType.getSelectedValueTag(""), true));
		// Stores both the keys and the full select values, so loadCurrentOptionPropertyType can
		// restore names without a Realm lookup.
		options.add(FormItemValue.build("category", mPropertyType.getKeysForMultiValue(), mPropertyType.getSelectedValues()));

		if (mSearchType == HomesSearchType.Communities) {
			options.add(FormItemValue.build("bed", mBedrooms.getKeyForSingleValue(""), mBedrooms.getSelectedValues()));
			options.add(FormItemValue.build("bath", mBathrooms.getKeyForSingleValue(""), mBathrooms.getSelectedValues()));
			options.add(FormItemValue.build("squareFoot", mSquareFeet.getKeyForSingleValue(""), mSquareFeet.getSelectedValues()));
			options.add(FormItemValue.build("builder", mHomeBuilder.getKeysForMultiValue(), mHomeBuilder.getSelectedValues()));
			options.add(FormItemValue.build("acre", mAcres.getKeyForSingleValue( ""), mAcres.getSelectedValues()));
		}
		else if (mSearchType == HomesSearchType.ForSale) {
			options.add(FormItemValue.build("isSpecHome", mConstructionType.getKeyForSingleValue(""), mConstructionType.getSelectedValues()));
			options.add(FormItemValue.build("bed", mBedrooms.getKeyForSingleValue(""), mBedrooms.getSelectedValues()));
			options.add(FormItemValue.build("bath", mBathrooms.getKeyForSingleValue(""), mBathrooms.getSelectedValues()));
			// For sale, square feet is written as multiple keys, while communities and rentals
			// write a single key.
			options.add(FormItemValue.build("squareFoot", mSquareFeet.getKeysForMultiValue(), mSquareFeet.getSelectedValues()));
			options.add(FormItemValue.build("acre", mAcres.getKeyForSingleValue(""), mAcres.getSelectedValues()));

			// Each selected parking option also becomes its own entry with value 1; for example,
			// two selections add two flag entries plus the combined parking entry below.
			for (SelectValue sv : mParking.getSelectedValues()) {
				options.add(FormItemValue.build(sv.key, "1"));
			}

			options.add(FormItemValue.build("parking", mParking.getValueKeysAsStrings(), mParking.getSelectedValues()));
		}
		else if (mSearchType == HomesSearchType.ForRent) {
			options.add(FormItemValue.build("srp_bedrooms", mBedrooms.getKeyForSingleValue(""), mBedrooms.getSelectedValues()));
			options.add(FormItemValue.build("srp_bathrooms", mBathrooms.getKeyForSingleValue(""), mBathrooms.getSelectedValues()));
			options.add(FormItemValue.build("srp_pets", mPetsAllowed.getKeysForMultiValue(), mPetsAllowed.getSelectedValues()));
			options.add(FormItemValue.build("srp_squareFeet", mSquareFeet.getKeyForSingleValue(""), mSquareFeet.getSelectedValues()));
			options.add(FormItemValue.build("srp_smoking", mSmokingAllowed.getKeyForSingleValue(""), mSmokingAllowed.getSelectedValues()));
			options.add(FormItemValue.build("srp_homeAmenities", mUnitAmenities.getKeysForMultiValue(), mUnitAmenities.getSelectedValues()));
			options.add(FormItemValue.build("srp_communityAmenities", mCommunityAmenities.getKeysForMultiValue(), mCommunityAmenities.getSelectedValues()));
			options.add(FormItemValue.build("upToLeaseLength", mUpToLeaseLength.getKeyForSingleValue(""), mUpToLeaseLength.getSelectedValues()));
			options.add(FormItemValue.build("srp_acres", mAcres.getKeyForSingleValue(""), mAcres.getSelectedValues()));
		}

		// Unchecked boxes add nothing rather than a false value.
		if (mPhotosOnly.isChecked()) {
			options.add(FormItemValue.build("photosOnly", "true"));
		}

		if (mOpenHousesOnly.isChecked()) {
			options.add(FormItemValue.build("openHousesOnly", "true"));
		}

		// Year built is written for every type, including communities, where the buttons are
		// hidden and were cleared by resetForm.
		options.add(FormItemValue.build("minYear", mYearBuiltFrom.getKeyForSingleValue(""), mYearBuiltFrom.getSelectedValues()));
		options.add(FormItemValue.build("maxYear", mYearBuiltTo.getKeyForSingleValue(""), mYearBuiltTo.getSelectedValues()));

		options.add(FormItemValue.build("heating", mHeating.getValuesAsStrings(), mHeating.getSelectedValues()));
		options.add(FormItemValue.build("cooling", mCooling.getValuesAsStrings(), mCooling.getSelectedValues()));

		// Can only select one
		List<SelectValue> selectValues = mAdPosted.getSelectedValues();
		// Only the first selected key is sent, but all selected values are kept, and nothing is
		// added when there is no selection.
		if (selectValues != null && selectValues.size() > 0) {
			FormItemValue adPostedFormValue = FormItemValue.build("postedTime", selectValues.get(0).key);
			adPostedFormValue.setSelectValues(mAdPosted.getSelectedValues());

			options.add(adPostedFormValue);
		}

		options.add(FormItemValue.build("yard", mYard.getValuesAsStrings(), mYard.getSelectedValues()));
		options.add(FormItemValue.build("includedAppliance", mAppliances.getValuesAsStrings(), mAppliances.getSelectedValues()));
		options.add(FormItemValue.build("schoolDistrict", mSchoolDistrict.getValuesAsStrings(), mSchoolDistrict.getSelectedValues()));
		options.add(FormItemValue.build("basementType", mBasement.getValuesAsStrings(), mBasement.getSelectedValues()));
		options.add(FormItemValue.build("exteriorMaterial", mExteriorMaterial.getValuesAsStrings(), mExteriorMaterial.getSelectedValues()));
		options.add(FormItemValue.build("specialFeature", mSpecialFeatures.getValuesAsStrings(), mSpecialFeatures.getSelectedValues()));

		// Location data is added before the zip blanking below, so any zip it carries ends up
		// empty.
		addLocationSearchDataToOptions(options);

		// Clear the zip value
		options.setZipValue("");

		return options;
	}


	@Override
	protected void buildRefineOptions() {
		RefineOptions options = getRefineOptionsFromCurrentInput();

		FormItemValue zipCity = options.getValueWithKey("zipCity");
		if (null != zipCity) {
			// A value in zip format removes state and adds a zip entry while keeping zipCity;
			// anything else removes zipCity and adds its lowercased text, for example Springfield
			// becoming springfield under city_lower.
			if (FormatHelper.matchesZipCodeFormat(zipCity.getSingleValue())) {
				options.remove("state");
				options.add(FormItemValue.build("zip", zipCity.getSingleValue()));
			}
			else {
				options.remove("zipCity");
				options.add(FormItemValue.build("city_lower", zipCity.getSingleValue().toLowerCase()));
			}
		}

		// The rebuilt options replace the previous ones completely, so any entry not written from
		// the widgets is gone.
		setRefineOptions(options);
	}


	@Override
	protected void buildSort() {
		// A null default means that with no sort chosen, the sort key is set to null.
		setSortKey(mSort.getKeyForSingleValue(null));
	}


	@Override
	protected void resetForm() {
		super.resetForm();

		// Sort goes back to the default selection instead of being emptied, unlike every other
		// widget here.
		mSort.setSelectedValue(getDefaultSortSelection());
		getKeyword().clear();
		mPriceFrom.clear();
		mPriceTo.clear();
		mPropertyType.clear();
		mHomeBuilder.clear();
		mBedrooms.clear();
		mBathrooms.clear();
		mYearBuiltFrom.clear();
		mYearBuiltTo.clear();
		mSquareFeet.clear();
		mAcres.clear();
		mHeating.clear();
		mCooling.clear();
		mAdPosted.clear();
		mYard.clear();
		mAppliances.clear();
		mSchoolDistrict.clear();
		mBasement.clear();
		mExteriorMaterial.clear();
		mSpecialFeatures.clear();
		mConstructionType.clear();
		mSellerType.clear();
		mPhotosOnly.setChecked(false);
		mOpenHousesOnly.setChecked(false);
		mParking.clear();
		// The location is reset between the for-sale and rental widgets; nothing here depends on
		// that order.
		resetSearchLocation();
		mPetsAllowed.clear();
		mSmokingAllowed.clear();
		mUnitAmenities.clear();
		mCommunityAmenities.clear();
		mUpToLeaseLength.clear();
	}

}
