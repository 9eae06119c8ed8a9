/*
 * Runs the car ad form in stages: a VIN is entered and checked first, and only then is the rest of
 * the form shown. doValidateVin posts a lookup, and handleVinResponse either requests a stub
 * listing or goes straight to handleVinAndStubResponse. That method reveals the form and either
 * prefills it from the returned CarInfo or switches to manual year, make and model entry. Make,
 * model and trim are picked in FieldValueSelectActivity, and each result in onActivityResult posts
 * a request for the dependent list. populateFormFromListing and populateListingFromForm map
 * between the widgets and a CarListing, resolving option keys through Realm. The flags mEdit,
 * mVinEntered and mCreatingStubForInvalidVin, along with validatedCarInfo and
 * mCreateStubListingId, carry state between these steps and are kept in the saved-instance bundle.
 */
package com.dranovan.classifieds.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity;
import com.dranovan.classifieds.activity.PlaceAdActivity;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.CarFormHelper;
import com.dranovan.classifieds.helper.MoneyTextWatcher;
import com.dranovan.classifieds.helper.NumberTextWatcher;
import com.dranovan.classifieds.helper.PhoneNumberAcceptsTextsTextWatcher;
import com.dranovan.classifieds.helper.PhoneNumberTextWatcher;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.CarInfo;
import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.model.CarMake;
import com.dranovan.classifieds.model.CarModel;
import com.dranovan.classifieds.model.CarTrim;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.feature.pal.AddImagesView;
import com.dranovan.classifieds.ui.views.AppCheckBox;
import com.dranovan.classifieds.view.CustomRadioGroup;
import com.dranovan.classifieds.ui.views.CustomScrollView;
import com.dranovan.classifieds.ui.views.DisclosureTextButton;
import com.dranovan.classifieds.view.ExpandButton;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.ui.views.ExpandTextButton;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * The fragment is its own listener for seller-type check changes and for text changes on both the
 * year and VIN fields; afterTextChanged tells the two fields apart by Editable identity.
 */
public class PlaceAdCarsFragment extends PlaceAdFragment
    implements CompoundButton.OnCheckedChangeListener, TextWatcher {

  /**
   * Request codes for startActivityForResult. onActivityResult matches on them, so each must stay
   * distinct from the codes the base class handles.
   */
  public static final int ACTIVITY_FIELD_MAKE = 11;
  public static final int ACTIVITY_FIELD_MODEL = 12;
  public static final int ACTIVITY_FIELD_TRIM = 13;

  private ExpandOptionButton mTitleTypeButton;
  private ExpandOptionButton mBodyTypeButton;
  private ExpandOptionButton mLitersButton;
  private ExpandOptionButton mStateButton;
  private ExpandOptionButton mExteriorColorButton;
  private ExpandOptionButton mExteriorConditionButton;
  private ExpandOptionButton mInteriorColorButton;
  private ExpandOptionButton mInteriorConditionButton;
  private ExpandTextButton mDescriptionButton;
  private CustomRadioGroup mSellerTypeGroup;
  private View mDealerFields;
  private TextView mContactHeader;

  private View mSubmitButton;
  private DisclosureTextButton mSecondarySubmitButton;
  private TextInputView mVinField;
  private ExpandOptionButton mMakesButton, mModelsButton, mTrimsButton;

  private View mContentWrapper;
  private View mMoreContentWrapper;
  private TextView mInvalidVinMsg;
  private View mInvalidVinWrapper;
  private TextInputView mYearField;
  private ExpandOptionButton mSecondaryYearButton;
  private ExpandOptionButton mFuelTypeButton;
  private ExpandOptionButton mTransmissionButton;
  private ExpandOptionButton mDriveTypeButton;
  private TextInputView mContactEmailField;
  private TextInputView mPhoneNumberField;
  private TextInputView mZipField, mCityField;
  private TextInputView mDealerNameField;
  private TextInputView mDealerLicenseField;

  private TextInputView mMileageField;
  private TextInputView mPriceField;
  private CustomRadioGroup mNumberOfDoorsGroup;
  private CustomRadioGroup mCylindersGroup;
  private TextInputView mContactNameField;


  /**
   * Maps each cylinder abbreviation string resource to its radio button. vinValidated uses it to
   * check the button whose abbreviation equals the trimmed cylinders text from the VIN lookup.
   */
  private Map<String, RadioButton> mCylinderButtonMap = new HashMap<>();

  /**
   * True when the form is filled from an existing listing that has a VIN. It keeps the manual-year
   * mode from showing, blocks stub deletion, and makes vinValidated call populateFormFromListing.
   */
  private boolean mEdit;
  /**
   * Set by the first populateFormFromListing, so the second call, which arrives from vinValidated,
   * does not start another VIN lookup.
   */
  private boolean mVinEntered;
  // set when the VIN lookup returned no car info
  private boolean mCreatingStubForInvalidVin;
  /**
   * Listing id returned by CreateStub. populateListingFromForm uses it as the saved listing's id,
   * and deleteListingStub removes it.
   */
  private String mCreateStubListingId;
  /**
   * Result of the last successful VIN lookup. It is used for prefilling and to notice when the
   * user later picks a different make or types a different year.
   */
  private CarInfo validatedCarInfo;
  /**
   * Held in a field so populateFormFromListing can detach it while writing the phone number and
   * then attach it again.
   */
  private TextWatcher phoneTextWatcher;
  private AppCheckBox mPhoneAcceptsTexts;

  public static PlaceAdCarsFragment newInstance(Listing listing) {
    PlaceAdCarsFragment frag = new PlaceAdCarsFragment();
    frag.setListing(listing);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mCreateStubListingId = null;
    mCreatingStubForInvalidVin = false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_place_ad_cars, container, false);

    setupUI(view);
    // Must run after setupUI, because restoring sets visibility on mContentWrapper and the other
    // wrapper views, which must already be bound.
    loadSavedInstanceState(savedInstanceState);

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Besides the flags, the visibility of the four wrappers is saved as raw ints so the form
    // reopens at the same stage. validatedCarInfo goes in as a Serializable.
    outState.putBoolean("mEdit", mEdit);
    outState.putBoolean("mVinEntered", mVinEntered);
    outState.putBoolean("mCreatingStubForInvalidVin", mCreatingStubForInvalidVin);
    outState.putString("mCreateStubListingId", mCreateStubListingId);
    outState.putSerializable("validatedCarInfo", validatedCarInfo);
    outState.putInt("mContentWrapperVisibility", mContentWrapper.getVisibility());
    outState.putInt("mMoreContentWrapperVisibility", mMoreContentWrapper.getVisibility());
    outState.putInt("mInvalidVinWrapperVisibility", mInvalidVinWrapper.getVisibility());
    outState.putInt("mDealerFieldsVisibility", mDealerFields.getVisibility());

  }

  @Override
  protected void loadSavedInstanceState(Bundle savedInstanceState) {
    super.loadSavedInstanceState(savedInstanceState);

    // A null bundle means a fresh start, and the fields keep their onCreate values.
    if (savedInstanceState == null) {
      return;
    }

    mVinEntered = savedInstanceState.getBoolean("mVinEntered");
    mEdit = savedInstanceState.getBoolean("mEdit");
    mCreatingStubForInvalidVin = savedInstanceState.getBoolean("mCreatingStubForInvalidVin");
    mCreateStubListingId = savedInstanceState.getString("mCreateStubListingId");
    validatedCarInfo = (CarInfo) savedInstanceState.getSerializable("validatedCarInfo");
    // Defaults when a key is absent: main content hidden, extra content shown, invalid-VIN notice
    // hidden, dealer fields hidden.
    mContentWrapper.setVisibility(savedInstanceState.getInt("mContentWrapperVisibility", View.GONE));
    mMoreContentWrapper.setVisibility(savedInstanceState.getInt("mMoreContentWrapperVisibility", View.VISIBLE));
    mInvalidVinWrapper.setVisibility(savedInstanceState.getInt("mInvalidVinWrapperVisibility", View.GONE));
    mDealerFields.setVisibility(savedInstanceState.getInt("mDealerFieldsVisibility", View.GONE));
  }


  @Override
  protected void initFormFields(View view) {
    mInvalidVinWrapper = view.findViewById(R.id.invalid_vin_wrapper);
    mInvalidVinMsg = (TextView)view.findViewById(R.id.invalid_vin_msg_body);

    mMileageField = (TextInputView) view.findViewById(R.id.edit_mileage);
    // Mileage gets number formatting and price gets money formatting as the user types.
    mMileageField.addTextChangedListener(new NumberTextWatcher(mMileageField.getEditText()));
    mPriceField = (TextInputView) view.findViewById(R.id.edit_price);
    mPriceField.addTextChangedListener(new MoneyTextWatcher(mPriceField.getEditText()));
    mTitleTypeButton = (ExpandOptionButton) view.findViewById(R.id.title_type_button);
    mBodyTypeButton = (ExpandOptionButton) view.findViewById(R.id.body_type_button);
    mStateButton = (ExpandOptionButton) view.findViewById(R.id.state_button);
    mLitersButton = (ExpandOptionButton) view.findViewById(R.id.liters_button);
    mExteriorConditionButton = (ExpandOptionButton) view.findViewById(R.id.exterior_condition_button);
    mExteriorColorButton = (ExpandOptionButton) view.findViewById(R.id.exterior_color_button);
    mInteriorColorButton = (ExpandOptionButton) view.findViewById(R.id.interior_color_button);
    mInteriorConditionButton = (ExpandOptionButton) view.findViewById(R.id.interior_condition_button);
    mDescriptionButton = (ExpandTextButton) view.findViewById(R.id.description_button);

    mContactHeader = (TextView) view.findViewById(R.id.contact_header_text);
    mContactNameField = (TextInputView) view.findViewById(R.id.edit_contact_name);
    mContactEmailField = (TextInputView) view.findViewById(R.id.edit_contact_email);
    mPhoneNumberField = (TextInputView) view.findViewById(R.id.edit_phone_number);
    // The phone field ends up with two watchers: this formatting one and, below, one that also
    // drives the accepts-texts checkbox.
    mPhoneNumberField.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneNumberField.getEditText()));
    mZipField = (TextInputView) view.findViewById(R.id.edit_zip);
    //zip to city state completion handled generically in base class
    mCityField = (TextInputView) view.findViewById(R.id.edit_city);

    // Completing a zip triggers a geocode lookup that fills the city field and the state button;
    // onZipToCityStateResponse receives the result.
    addZipFieldGeoCodeUpdateCityState(mZipField, mCityField, mStateButton);

    mDealerFields = view.findViewById(R.id.dealer_fields);
    mDealerNameField = (TextInputView) view.findViewById(R.id.edit_dealer_name);
    mDealerLicenseField = (TextInputView) view.findViewById(R.id.edit_dealer_license);

    mPhoneAcceptsTexts = (AppCheckBox)view.findViewById(R.id.check_accept_texts);

    if (phoneTextWatcher == null) {
      phoneTextWatcher = new PhoneNumberAcceptsTextsTextWatcher(mPhoneNumberField.getEditText(), mPhoneAcceptsTexts);
      mPhoneNumberField.addTextChangedListener(phoneTextWatcher);
    }

    initCylinderFormFields(view);

    initNumberOfDoorsFormFields(view);

    initSellerTypeGroup(view);

    mSecondaryYearButton = (ExpandOptionButton)view.findViewById(R.id.secondary_year_button);
    mYearField = (TextInputView) view.findViewById(R.id.edit_year);
    // afterTextChanged compares the text length to this maximum, so the year is only checked
    // against the VIN year once all four digits are in.
    mYearField.setMaxLength(4);
    mYearField.addTextChangedListener(this);

    mFuelTypeButton = (ExpandOptionButton)view.findViewById(R.id.fuel_type_button);
    mTransmissionButton = (ExpandOptionButton)view.findViewById(R.id.transmission_button);
    mDriveTypeButton = (ExpandOptionButton)view.findViewById(R.id.drive_type_button);

    mContentWrapper = view.findViewById(R.id.content_wrapper);
    mMoreContentWrapper = view.findViewById(R.id.more_content_wrapper);
    CustomScrollView customScrollView = (CustomScrollView)view.findViewById(R.id.custom_scroll_view);

    setAddImagesView((AddImagesView)view.findViewById(R.id.add_photo));
    // Lets the photo strip take scroll gestures inside the scroll view.
    customScrollView.registerScrollInterceptable(getAddImagesView());

    initVertical(Vertical.Cars, view);

    // The key strings given here, such as "fuel" and "body", must match the keys
    // populateListingFromForm passes to BaseOption.queryOptionWithKey. Otherwise the chosen option
    // will not resolve when saving.
    initExpandOptionButton(view, R.id.fuel_type_button, "fuel", false);
    initExpandOptionButton(view, R.id.interior_condition_button, "interiorCondition", false);
    initExpandOptionButton(view, R.id.exterior_condition_button, "exteriorCondition", false);
    initExpandOptionButton(view, R.id.interior_color_button, "interiorColor", false);
    initExpandOptionButton(view, R.id.exterior_color_button, "exteriorColor", false);
    initExpandOptionButton(view, R.id.liters_button, "liters", false);
    initExpandOptionButton(view, R.id.body_type_button, "body", false);
    initExpandOptionButton(view, R.id.title_type_button, "titleType", false);
    initExpandOptionButton(view, R.id.transmission_button, "transmission", false);
    initExpandOptionButton(view, R.id.drive_type_button, "drive", false);
    initExpandOptionButton(view, R.id.state_button, "state", false);

    initExpandTextButton(view, R.id.description_button);

    initContactFormFields(view, "state");
    initUserAddressFormFields(view);

    initAddImagesView(view, R.id.add_photo);

    // Choices for the year picker used when the VIN lookup fails. They run from 1980 down to 1900
    // inclusive, 81 entries newest first, and each key and name is the same year text, for example
    // "1975".
    ArrayList<SelectValue> yearSelectValues = new ArrayList<>();

    for (int i = 1980; i >= 1900; i--) {
      SelectValue yearSelectValue = new SelectValue();
      yearSelectValue.key = String.valueOf(i);
      yearSelectValue.name = String.valueOf(i);
      yearSelectValues.add(yearSelectValue);
    }

    initExpandOptionButton(mSecondaryYearButton, yearSelectValues, getResources().getString(R.string.year), false);

    mSubmitButton = view.findViewById(R.id.vin_submit_button);
    mSecondarySubmitButton = (DisclosureTextButton) view.findViewById(R.id.secondary_submit_button);
    mVinField = (TextInputView) view.findViewById(R.id.edit_vin);

    mMakesButton = (ExpandOptionButton)view.findViewById(R.id.make_button);
    mModelsButton = (ExpandOptionButton)view.findViewById(R.id.model_button);
    mTrimsButton = (ExpandOptionButton)view.findViewById(R.id.trim_button);

    // Make, model and trim clicks are routed through onClick to open the selection activity.
    mMakesButton.setOnClickListener(this);
    mModelsButton.setOnClickListener(this);
    mTrimsButton.setOnClickListener(this);

    mSubmitButton.setOnClickListener(this);
    mSecondarySubmitButton.setOnClickListener(this);
    view.findViewById(R.id.reenter_vin_button).setOnClickListener(this);

    // This watcher strips formatting spans and whitespace from the VIN; see afterTextChanged.
    mVinField.addTextChangedListener(this);

    // Dealer name and license are missing here because onCheckedChanged adds or removes them
    // depending on the seller type.
    addRequiredFields(
        mMakesButton,
        mModelsButton,
        mBodyTypeButton,
        mTitleTypeButton,
        mMileageField,
        mPriceField,
        mSellerTypeGroup,
        mContactNameField,
        mZipField,
        mCityField,
        mStateButton,
        mYearField);

    // Must come after the fields above are bound, because it registers listeners on them.
    initValueChangeWatchForDraft();

    initUserBillingFields(view);

    // Every input whose value is saved and restored, including the radio groups and the
    // accepts-texts checkbox.
    addPersistFields(
        mMakesButton,
        mModelsButton,
        mTrimsButton,
        mSecondaryYearButton,
        mBodyTypeButton,
        mTitleTypeButton,
        mStateButton,
        mLitersButton,
        mFuelTypeButton,
        mTransmissionButton,
        mDriveTypeButton,
        mExteriorColorButton,
        mExteriorConditionButton,
        mInteriorColorButton,
        mInteriorConditionButton,
        mDescriptionButton,
        mYearField, mMileageField,
        mPriceField, mContactNameField,
        mContactEmailField,
        mPhoneNumberField,
        mZipField,
        mCityField,
        mVinField,
        mDealerNameField,
        mDealerLicenseField,
        mCylindersGroup,
        mNumberOfDoorsGroup,
        mSellerTypeGroup,
        mPhoneAcceptsTexts);

  }

  /**
   * Empty hook called at the end of populateFormFromListing.
   */
  protected void updateUI() {
  }

  @Override
  protected void initValueChangeWatchForDraft() {
    // On top of the base registrations, the text inputs and the cylinders group report value
    // changes to this fragment so drafts follow edits.
    super.initValueChangeWatchForDraft();

    mYearField.setOnValueChangedListener(this);
    mMileageField.setOnValueChangedListener(this);
    mPriceField.setOnValueChangedListener(this);
    mContactNameField.setOnValueChangedListener(this);
    mContactEmailField.setOnValueChangedListener(this);
    mPhoneNumberField.setOnValueChangedListener(this);
    mZipField.setOnValueChangedListener(this);
    mCityField.setOnValueChangedListener(this);
    mDealerNameField.setOnValueChangedListener(this);
    mDealerLicenseField.setOnValueChangedListener(this);
    mCylindersGroup.setOnValueChangedListener(this);
  }

  @Override
  protected void initTouchListenersToWatchForCreateListingStart() {
    super.initTouchListenersToWatchForCreateListingStart();

    // A touch on the VIN field or the VIN submit button also counts as the start of creating a
    // listing.
    mVinField.setOnTouchListener(this);
    mSubmitButton.setOnTouchListener(this);
  }

  private void initSellerTypeGroup(View view) {
    RadioButton forSaleByOwner = (RadioButton)view.findViewById(R.id.for_sale_by_owner_button);
    RadioButton dealership = (RadioButton)view.findViewById(R.id.dealership_button);

    // The tags become the values that selectWithValueTag and getSelectedValueTag use, and those
    // values are later resolved through the "sellerType" option key. When fewer than two options
    // are stored, the buttons keep whatever tag they already carry.
    List<BaseOption> baseOptions = BaseOption.queryOptions(Vertical.Cars, "sellerType");

    if (baseOptions != null && baseOptions.size() > 1) {
      dealership.setTag("Dealership");
      forSaleByOwner.setTag("For Sale By Owner");
    }

    // The group is built in code around buttons from the layout. Registering the fragment lets
    // onCheckedChanged show the dealer fields.
    mSellerTypeGroup = new CustomRadioGroup(getLifecycleActivity());
    mSellerTypeGroup.addRadioButton(forSaleByOwner);
    mSellerTypeGroup.addRadioButton(dealership);
    mSellerTypeGroup.addOnCheckChangedListener(this);
  }

  private void initNumberOfDoorsFormFields(View view) {
    RadioButton twoDoors = (RadioButton) view.findViewById(R.id.two_doors_button);
    RadioButton threeDoors = (RadioButton) view.findViewById(R.id.three_doors_button);
    RadioButton fourDoors = (RadioButton) view.findViewById(R.id.four_doors_button);
    RadioButton fiveDoors = (RadioButton) view.findViewById(R.id.five_doors_button);

    List<BaseOption> baseOptions = BaseOption.queryOptions(Vertical.Cars, "numberDoors");

    // Needs at least four stored options and maps them by position, indexes 0 to 3, onto the two-
    // to five-door buttons. With three or fewer, the buttons keep their layout text and tags.
    if (baseOptions != null && baseOptions.size() > 3) {
      twoDoors.setText(baseOptions.get(0).getName());
      twoDoors.setTag(baseOptions.get(0).getKey());
      threeDoors.setText(baseOptions.get(1).getName());
      threeDoors.setTag(baseOptions.get(1).getKey());
      fourDoors.setText(baseOptions.get(2).getName());
      fourDoors.setTag(baseOptions.get(2).getKey());
      fiveDoors.setText(baseOptions.get(3).getName());
      fiveDoors.setTag(baseOptions.get(3).getKey());
    }

    mNumberOfDoorsGroup  = new CustomRadioGroup(getLifecycleActivity());
    mNumberOfDoorsGroup.addRadioButton(twoDoors);
    mNumberOfDoorsGroup.addRadioButton(threeDoors);
    mNumberOfDoorsGroup.addRadioButton(fourDoors);
    mNumberOfDoorsGroup.addRadioButton(fiveDoors);
  }

  private void initCylinderFormFields(View view) {
    RadioButton twoCylinders = (RadioButton) view.findViewById(R.id.two_cylinders_button);
    RadioButton threeCylinders = (RadioButton) view.findViewById(R.id.three_cylinders_button);
    RadioButton fourCylinders = (RadioButton) view.findViewById(R.id.four_cylinders_button);
    RadioButton fiveCylinders = (RadioButton) view.findViewById(R.id.five_cylinders_button);
    RadioButton sixCylinders = (RadioButton) view.findViewById(R.id.six_cylinders_button);
    RadioButton eightCylinders = (RadioButton) view.findViewById(R.id.eight_cylinders_button);
    RadioButton tenCylinders = (RadioButton) view.findViewById(R.id.ten_cylinders_button);
    RadioButton twelveCylinders = (RadioButton) view.findViewById(R.id.twelve_cylinders_button);

    mCylinderButtonMap.put(getResources().getString(R.string.two_cylinders_abbreviation), twoCylinders);
    mCylinderButtonMap.put(getResources().getString(R.string.three_cylinders_abbreviation), threeCylinders);
    mCylinderButtonMap.put(getResources().getString(R.string.four_cylinders_abbreviation), fourCylinders);
    mCylinderButtonMap.put(getResources().getString(R.string.five_cylinders_abbreviation), fiveCylinders);
    mCylinderButtonMap.put(getResources().getString(R.string.six_cylinders_abbreviation), sixCylinders);
    mCylinderButtonMap.put(getResources().getString(R.string.eight_cylinders_abbreviation), eightCylinders);
    mCylinderButtonMap.put(getResources().getString(R.string.ten_cylinders_abbreviation), tenCylinders);
    mCylinderButtonMap.put(getResources().getString(R.string.twelve_cylinders_abbreviation), twelveCylinders);

    // Keys of the abbreviation map above come from string resources, so matching VIN data does not
    // depend on the option names applied below.
    List<BaseOption> baseOptions = BaseOption.queryOptions(Vertical.Cars, "cylinders");

    // Needs at least eight options. Index 0 goes to the two-cylinder button and index 7 to the
    // twelve-cylinder button; seven or fewer leaves the layout labels in place.
    if (baseOptions != null && baseOptions.size() > 7) {
      twoCylinders.setText(baseOptions.get(0).getName());
      twoCylinders.setTag(baseOptions.get(0).getKey());
      threeCylinders.setText(baseOptions.get(1).getName());
      threeCylinders.setTag(baseOptions.get(1).getKey());
      fourCylinders.setText(baseOptions.get(2).getName());
      fourCylinders.setTag(baseOptions.get(2).getKey());
      fiveCylinders.setText(baseOptions.get(3).getName());
      fiveCylinders.setTag(baseOptions.get(3).getKey());
      sixCylinders.setText(baseOptions.get(4).getName());
      sixCylinders.setTag(baseOptions.get(4).getKey());
      eightCylinders.setText(baseOptions.get(5).getName());
      eightCylinders.setTag(baseOptions.get(5).getKey());
      tenCylinders.setText(baseOptions.get(6).getName());
      tenCylinders.setTag(baseOptions.get(6).getKey());
      twelveCylinders.setText(baseOptions.get(7).getName());
      twelveCylinders.setTag(baseOptions.get(7).getKey());
    }


    mCylindersGroup = new CustomRadioGroup(getLifecycleActivity());
    mCylindersGroup.addRadioButton(twoCylinders);
    mCylindersGroup.addRadioButton(threeCylinders);
    mCylindersGroup.addRadioButton(fourCylinders);
    mCylindersGroup.addRadioButton(fiveCylinders);
    mCylindersGroup.addRadioButton(sixCylinders);
    mCylindersGroup.addRadioButton(eightCylinders);
    mCylindersGroup.addRadioButton(tenCylinders);
    mCylindersGroup.addRadioButton(twelveCylinders);
  }

  @Override
  public void onClick(View v) {
    // When the clicked view belongs to an ExpandButton, that button's id is used, so a click
    // anywhere on the make, model or trim control still matches below.
    ExpandButton expandButton = ExpandButton.Companion.getExpandButtonFromView(v);
    int id = (expandButton == null)? v.getId() : expandButton.getId();

    switch (id) {
      case R.id.vin_submit_button:
        doValidateVin(mVinField.getText().toString());
        break;
      case R.id.make_button:
        handleMakesClick();
        break;
      case R.id.model_button:
        handleModelsClick();
        break;
      case R.id.trim_button:
        handleTrimsClick();
        break;
      case R.id.reenter_vin_button:
        handleReEnterVinClick();
        break;
      case R.id.secondary_submit_button:
        handleSecondarySubmitClick();
        break;
      // Any other id goes to the base class.
      default:
        super.onClick(v);
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK with one of these codes is handled here; the picked list arrives under
    // EXTRA_RESULT. A new make clears model and trim and is checked against the VIN make. A new
    // model clears trim.
    if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_FIELD_MAKE) {
      ArrayList<SelectValue> selectValues = (ArrayList<SelectValue>) data.getSerializableExtra("EXTRA_RESULT");
      handleMakesSelection(selectValues, true, true);
    } else if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_FIELD_MODEL) {
      ArrayList<SelectValue> selectValues = (ArrayList<SelectValue>) data.getSerializableExtra("EXTRA_RESULT");
      handleModelsSelection(selectValues, true);
    } else if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_FIELD_TRIM) {
      ArrayList<SelectValue> selectValues = (ArrayList<SelectValue>) data.getSerializableExtra("EXTRA_RESULT");
      handleTrimSelection(selectValues);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Returns the first selected make's name, or null when nothing is chosen. handleModelsClick and
   * handleTrimsClick open nothing while this is null.
   */
  private String getMakeSelectedValue() {
    String result = null;

    if (!mMakesButton.hasEmptyValue()) {
      result = mMakesButton.getSelectedValues().get(0).name;
    }

    return result;
  }

  private String getModelSelectedValue() {
    String result = null;

    if (!mModelsButton.hasEmptyValue()) {
      result = mModelsButton.getSelectedValues().get(0).name;
    }

    return result;
  }

  /**
   * An empty VIN only marks the field with the no_vin error and posts nothing. Otherwise the VIN
   * is lowercased and trimmed, so "1AB2CD " is sent as "1ab2cd", and the reply comes to
   * handleVinResponse.
   */
  private void doValidateVin(String vin) {
    if (!vin.isEmpty()) {
      CarRequestEvents.CarInfoForVin carInfoForVin = new CarRequestEvents.CarInfoForVin();
      carInfoForVin.vin = vin.toLowerCase().trim();

      showSubmitProgress(R.string.finding_vin);
      postApiRequest(carInfoForVin);

      mVinField.setError(false, null);
    }
    else {
      mVinField.setError(true, getString(R.string.no_vin_string));
    }
  }


  /**
   * Used in manual mode after a failed VIN lookup. Year, make and model must all be set; each
   * empty one gets its own error mark before the shared alert. Once all three are set, the rest of
   * the form opens and the invalid-VIN notice is hidden.
   */
  private void handleSecondarySubmitClick() {
    boolean mCanSubmit = true;
    if (mSecondaryYearButton.hasEmptyValue()) {
      mCanSubmit = false;
      mSecondaryYearButton.setError(true, null);
    }

    if (mMakesButton.hasEmptyValue()) {
      mCanSubmit = false;
      mMakesButton.setError(true, null);
    }

    if (mModelsButton.hasEmptyValue()) {
      mCanSubmit = false;
      mModelsButton.setError(true, null);
    }

    if (!mCanSubmit) {
      alertRequiredFields();
    } else if (!mMakesButton.hasEmptyValue() && !mModelsButton.hasEmptyValue () &&
            ! mSecondaryYearButton.hasEmptyValue()) {
      mSecondarySubmitButton.setVisibility(View.GONE);
      mMoreContentWrapper.setVisibility(View.VISIBLE);
      mInvalidVinWrapper.setVisibility(View.GONE);
      mVinField.setError(false, null);
    }
  }

  @Subscribe
  public void handleVinResponse(CarResponseEvents.CarInfoForVin event) {
    if (event.status == 0){
      mCreatingStubForInvalidVin = true;
    }
    else {
      mCreatingStubForInvalidVin = false;
      validatedCarInfo = event.carInfo;
    }

    if (getEditingListing() || mCreatingStubForInvalidVin) {
      handleVinAndStubResponse(null);
    }
    else {
      CarRequestEvents.CreateStub createStub = new CarRequestEvents.CreateStub();
      // The stub uses the VIN as it currently reads in the field, normalized the same way
      // doValidateVin normalizes it.
      createStub.vin = mVinField.getText().toString().toLowerCase().trim();
      postApiRequest(createStub);
    }
  }

  @Subscribe
  public void handleCreateStubResponse(CarResponseEvents.CreateStub event) {
    handleVinAndStubResponse(event);
  }

  /**
   * A null event means no stub was requested. A non-error event's id becomes the stub listing id
   * used when saving and deleting.
   */
  private void handleVinAndStubResponse(@Nullable CarResponseEvents.CreateStub event) {
    hideSubmitProgress();

    if (event != null && !event.hasError()) {
      mCreateStubListingId = event.id;
    }

    if (mCreatingStubForInvalidVin) {
      // Cleared first, so the next lookup starts from a clean state.
      mCreatingStubForInvalidVin = false;

      // A VIN already in use shows the in-use error and keeps the extra fields hidden.
      if (event != null && event.alreadyExists) {
        mVinField.setError(true, getString(R.string.in_use_vin_string));
        mMoreContentWrapper.setVisibility(View.GONE);
      } else {
        // The VIN is locked and the form opens. For a new listing, the typed year field is
        // replaced by the 1900 to 1980 year picker, and the extra fields stay hidden until
        // handleSecondarySubmitClick succeeds.
        mVinField.setInputType(InputType.TYPE_NULL);
        mVinField.setEnabled(false);
        mSubmitButton.setVisibility(View.GONE);
        mContentWrapper.setVisibility(View.VISIBLE);
        if (! mEdit) {
          mVinField.setError(true, null);
          mYearField.setVisibility(View.GONE);
          mSecondaryYearButton.setVisibility(View.VISIBLE);
          mSecondarySubmitButton.setVisibility(View.VISIBLE);
          mInvalidVinWrapper.setVisibility(View.VISIBLE);
          mMoreContentWrapper.setVisibility(View.GONE);
        }
      }
    } else {
      mVinField.setEnabled(false);
      // For stub errors, an in-use VIN only shows the message; any other error goes to ApiError,
      // which handles it.
      if (event != null && event.hasError()) {
        mVinField.setError(true, event.alreadyExists ? getString(R.string.in_use_vin_string) : null);
        mMoreContentWrapper.setVisibility(View.GONE);
        if (!event.alreadyExists) ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event);
      } else {
        // Success: the VIN is locked, both content sections are shown, and the lookup data is
        // applied.
        mVinField.setInputType(InputType.TYPE_NULL);
        mSubmitButton.setVisibility(View.GONE);
        mContentWrapper.setVisibility(View.VISIBLE);
        mMoreContentWrapper.setVisibility(View.VISIBLE);

        vinValidated(validatedCarInfo);
      }
    }
  }

  /**
   * Only non-empty lookup values are applied. Make is applied before model because
   * handleModelsSelection reads the selected make to request trims. Both pass false for clearing
   * and mismatch checks, so they set values quietly while still loading the dependent lists.
   */
  private void vinValidated(CarInfo carInfo) {

    mVinField.setError(false, null);

    if (carInfo.getMake() != null && ! carInfo.getMake().isEmpty()) {
      ArrayList<SelectValue> selectValues = new ArrayList<>();
      SelectValue selectStruct = new SelectValue();
      selectStruct.key = selectStruct.name = carInfo.getMake();
      selectValues.add(selectStruct);
      handleMakesSelection(selectValues, false, false);
    }

    if (carInfo.getModel() != null && ! carInfo.getModel().isEmpty()) {
      ArrayList<SelectValue> selectValues = new ArrayList<>();
      SelectValue selectStruct = new SelectValue();
      selectStruct.key = selectStruct.name = carInfo.getModel();
      selectValues.add(selectStruct);
      handleModelsSelection(selectValues, false);
    }

    if (carInfo.getFuelType() != null && ! carInfo.getFuelType().isEmpty()) {
      ArrayList<SelectValue> selectValues = new ArrayList<>();
      SelectValue selectStruct = new SelectValue();
      // Fuel and drive are set with key and name both equal to the lookup text, with no Realm
      // lookup.
      selectStruct.key = selectStruct.name = carInfo.getFuelType();
      selectValues.add(selectStruct);
      mFuelTypeButton.setSelectedValues(selectValues);
    }

    if (carInfo.getYear() != null && ! carInfo.getYear().isEmpty()) {
      mYearField.setText(carInfo.getYear());
    }

    if (carInfo.getCylinders() != null && ! carInfo.getCylinders().isEmpty()) {
      // A cylinders text with no matching abbreviation leaves the group unchanged.
      RadioButton rb = mCylinderButtonMap.get(carInfo.getCylinders().trim());

      if (rb != null) {
        rb.setChecked(true);
      }
    }

    if (carInfo.getDriveType() != null && ! carInfo.getDriveType().isEmpty()) {
      ArrayList<SelectValue> selectValues = new ArrayList<>();
      SelectValue selectStruct = new SelectValue();
      selectStruct.key = selectStruct.name = carInfo.getDriveType();
      selectValues.add(selectStruct);
      mDriveTypeButton.setSelectedValues(selectValues);
    }

    // When editing, the listing's own values are applied on top. That second
    // populateFormFromListing call sees mVinEntered true and does not post another lookup.
    if (mEdit) {
      populateFormFromListing();
    }
  }

  private void handleMakesClick() {
    // The picker offers all makes with search. Its result returns under ACTIVITY_FIELD_MAKE.
    Intent intent = new Intent(getLifecycleActivity(), FieldValueSelectActivity.class);
    intent.putExtra("EXTRA_LIST_ITEMS", CarFormHelper.getMakeSelectValues());
    intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.make));
    intent.putExtra("EXTRA_ALLOW_SEARCH", true);
    startActivityForResult(intent, ACTIVITY_FIELD_MAKE);
  }

  private void handleModelsClick() {
    String selectedMake = getMakeSelectedValue();

    if (selectedMake != null) {
      ArrayList<String> array = new ArrayList<>();
      array.add(selectedMake);

      Intent intent = new Intent(getLifecycleActivity(), FieldValueSelectActivity.class);
      // Models are limited to the one selected make, passed as a one-item list.
      intent.putExtra("EXTRA_LIST_ITEMS", CarFormHelper.getModelsForMakes(array));
      intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.model));
      intent.putExtra("EXTRA_ALLOW_SEARCH", true);
      startActivityForResult(intent, ACTIVITY_FIELD_MODEL);
    }
  }

  private void handleTrimsClick() {
    String selectedMake = getMakeSelectedValue();
    String selectedModel = getModelSelectedValue();

    if (selectedMake != null && selectedModel != null) {
      // Trims are read from Realm for the selected make and model, with key and name both set to
      // the trim name. This picker has no search.
      List<CarTrim> carTrims = CarTrim.queryForMakeModel(selectedMake, selectedModel);
      ArrayList<SelectValue> selectValues = new ArrayList<>();

      for(CarTrim trim : carTrims) {
        SelectValue selectValue = new SelectValue();
        selectValue.key = trim.getName();
        selectValue.name = trim.getName();
        selectValues.add(selectValue);
      }

      Intent intent = new Intent(getLifecycleActivity(), FieldValueSelectActivity.class);
      intent.putExtra("EXTRA_LIST_ITEMS", selectValues);
      intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.trim));
      startActivityForResult(intent, ACTIVITY_FIELD_TRIM);
    }
  }

  private void handleMakesSelection(ArrayList<SelectValue> selectValues, boolean clearModelsAndTrims, boolean checkForVinMismatch) {
    // An empty list, or picking the make that is already selected, does nothing, so the model and
    // trim lists are not reloaded.
    SelectValue selectValue = (selectValues.size() > 0)? selectValues.get(0) : null;

    if (selectValue == null) {
      return;
    }

    SelectValue existingSelectValue = mMakesButton.getFirstSelectedValue();

    if (existingSelectValue != null && selectValue.name.equals(existingSelectValue.name)) {
      return;
    }

    boolean showAlertDialog = false;

    // With the check on, a make that differs from the VIN make, ignoring case, opens a dialog and
    // nothing is applied. For example, VIN make "Abc" and picked "abc" pass straight through,
    // while "Xyz" opens the dialog.
    if (checkForVinMismatch && (validatedCarInfo != null && validatedCarInfo.getMake() != null && selectValue != null &&
        ! selectValue.name.equalsIgnoreCase(validatedCarInfo.getMake()))) {

      showAlertDialog = true;

      displayMakeChangedFromVinAlert(selectValues);
    }

    if (!showAlertDialog) {
      mMakesButton.setSelectedValues(selectValues);

      if (clearModelsAndTrims) {
        mModelsButton.setSelectedValues(null);
        mTrimsButton.setSelectedValues(null);
      }

      // Loads the model list for the newly chosen make.
      postApiRequest(new CarRequestEvents.ModelsForMake(selectValues.get(0).name));
    }
  }
  private void handleModelsSelection(ArrayList<SelectValue> selectValues, boolean clearTrims) {
    // Same early exits as for makes, by name.
    SelectValue selectValue = (selectValues.size() > 0)? selectValues.get(0) : null;

    if (selectValue == null) {
      return;
    }

    SelectValue existingSelectValue = mModelsButton.getFirstSelectedValue();

    if (existingSelectValue != null && selectValue.name.equals(existingSelectValue.name)) {
      return;
    }

    mModelsButton.setSelectedValues(selectValues);

    if (clearTrims) {
      mTrimsButton.setSelectedValues(null);
    }

    // Expects a make to be selected already, since its first value is read directly.
    postApiRequest(new CarRequestEvents.TrimsForMakeModel(mMakesButton.getFirstSelectedValue().name, selectValues.get(0).name));
  }

  private void handleTrimSelection(ArrayList<SelectValue> selectValues) {
    mTrimsButton.setSelectedValues(selectValues);
  }

  private void handleReEnterVinClick() {
    // Restarts the hosting activity with its own intent, tagged with the cars vertical ordinal,
    // which throws away everything entered.
    Intent intent = getLifecycleActivity().getIntent();
    intent.putExtra("EXTRA_VERTICAL", Vertical.Cars.ordinal());
    getLifecycleActivity().finish();
    getLifecycleActivity().startActivity(intent);
  }

  @Override
  public void saveListingStub() {
    // Saves the current form as a listing with status "Stub". The stub flag on the request makes
    // onSubmitResponse leave the screen on success.
    CarListing carListing = (CarListing) populateListingFromForm();
    carListing.setStatus("Stub");
    showSubmitProgress();
    postApiRequest(new CarRequestEvents.PostListing(carListing, getAddImagesView().getPhotos(), true));
  }


  @Override
  public void deleteListingStub() {
    // Deletes only a stub created in this session for a new listing; when editing, the listing is
    // kept.
    if (!TextUtils.isEmpty(mCreateStubListingId) && !mEdit) {
      CarRequestEvents.DeleteListing deleteStubListing = new CarRequestEvents.DeleteListing();
      deleteStubListing.listingId = mCreateStubListingId;

      postApiRequest(deleteStubListing);
    }
  }

  @Override
  protected boolean validate() {
    // Contact needs an email or a phone. Only when both are empty are both fields and the contact
    // header marked, and the flag is passed to the base validation.
    boolean showContactInvalid = mContactEmailField.hasEmptyValue() && mPhoneNumberField.hasEmptyValue();
    mContactEmailField.setError(showContactInvalid, null);

    mPhoneNumberField.setError(showContactInvalid, null);

    mContactHeader.setTextColor(ContextCompat.getColor(getLifecycleActivity(), showContactInvalid ?
        R.color.red : R.color.form_text));

    return super.validate(showContactInvalid);
  }

  @Override
  protected void attemptSubmit() {
    boolean valid = validate();

    if (valid) {
      submit();
    }
  }

  private void submit() {
    CarListing carListing = (CarListing) populateListingFromForm();

    // A draft's id is recorded before posting so the base class can link the response to it.
    if (carListing.getPhase() == Listing.Phase.DRAFT) {
      setPostingDraftId(carListing.getId());
    }

    showSubmitProgress();
    postApiRequest(new CarRequestEvents.PostListing(carListing, getAddImagesView().getPhotos(), false));
  }

  @Override
  public void populateFormFromListing() {
    // Returns unless the listing is a CarListing.
    if (getListing() == null || !(getListing() instanceof CarListing)) {
      return;
    }
    super.populateFormFromListing();

    Realm realm = DataStore.Companion.getRealm();
    CarListing carListing = (CarListing)getListing();
    boolean isStub = carListing.isStub();

    // The first call for a listing that has a VIN sets edit mode and looks the VIN up. The reply
    // reaches vinValidated, which calls this method again; by then mVinEntered is true, so the
    // listing's values overwrite the lookup's.
    if (!mVinEntered && carListing.getVin() != null && ! carListing.getVin().isEmpty()) {
      mEdit = true;
      doValidateVin(carListing.getVin());
    }

    mVinEntered = true;
    mVinField.setInputType(InputType.TYPE_NULL);

    BaseOption numberDoors = carListing.getNumDoors();
    BaseOption cylinders = carListing.getCylinder();
    BaseOption sellerType = carListing.getSellerType();
    String numberDoorsStr = (numberDoors != null) ? numberDoors.getKey() : "";
    String cylindersStr = (cylinders != null) ? cylinders.getKey() : "";
    String sellerTypeStr = (sellerType != null) ? sellerType.getKey() : "";

    mYearField.setText(carListing.getYear());
    // A stub stores mileage "0", which is shown as an empty field so it has to be filled in.
    if (isStub && carListing.getMiles() != null && carListing.getMiles().equalsIgnoreCase("0")) {
      mMileageField.setText(null);
    }
    else {
      mMileageField.setText(carListing.getMiles());
    }
    mPriceField.setText(carListing.getPrice(false));

    // For stubs, empty listing values are skipped so they do not wipe what the form already holds;
    // full listings always overwrite.
    if (!isStub || ! TextUtils.isEmpty(carListing.getContactName()))
      mContactNameField.setText(carListing.getContactName());
    if (!isStub || ! TextUtils.isEmpty(carListing.getEmail()))
      mContactEmailField.setText(carListing.getEmail());
    String phoneNumber = carListing.getPhone();

    // Falls back to the cell phone number when no main phone is stored.
    if (phoneNumber == null || phoneNumber.isEmpty()) {
      phoneNumber = carListing.getCellPhone();
    }

    // The checkbox is set first. The watcher is then detached while the number is written so it
    // does not react to this text.
    mPhoneAcceptsTexts.setChecked(carListing.textingAvailable());

    if (!isStub || ! TextUtils.isEmpty(phoneNumber)) {
      mPhoneNumberField.removeTextChangedListener(phoneTextWatcher);
      mPhoneNumberField.setText(phoneNumber);
      mPhoneNumberField.addTextChangedListener(phoneTextWatcher);
    }

    if (!isStub || !TextUtils.isEmpty(carListing.getZip()))
      mZipField.setText(carListing.getZip());
    if (!isStub || !TextUtils.isEmpty(carListing.getCity()))
      mCityField.setText(carListing.getCity());
    mVinField.setText(carListing.getVin());
    mDealerNameField.setText(carListing.getDealerName());
    mDealerLicenseField.setText(carListing.getDealerLicense());

    if (!isStub || carListing.getMake() != null)
      mMakesButton.setSelectedValue(SelectValue.buildFrom(carListing.getMake()));
    if (!isStub || carListing.getModel() != null)
      mModelsButton.setSelectedValue(SelectValue.buildFrom(carListing.getModel()));
    if (!isStub || carListing.getTrim() != null)
      mTrimsButton.setSelectedValue(SelectValue.buildFrom(carListing.getTrim()));

    mBodyTypeButton.setSelectedValue(SelectValue.buildFrom(carListing.getBodyType()));
    if (!isStub || !TextUtils.isEmpty(carListing.getState()))
      mStateButton.setSelectedValue(SelectValue.buildFrom(BaseOption.queryOptionWithKey(realm, mVertical, "state", carListing.getState())));
    mLitersButton.setSelectedValue(SelectValue.buildFrom(carListing.getLiters()));
    if (!isStub || carListing.getFuelType() != null)
      mFuelTypeButton.setSelectedValue(SelectValue.buildFrom(carListing.getFuelType()));
    mExteriorColorButton.setSelectedValue(SelectValue.buildFrom(carListing.getExteriorColor()));
    mExteriorConditionButton.setSelectedValue(SelectValue.buildFrom(carListing.getExteriorCondition()));
    mInteriorColorButton.setSelectedValue(SelectValue.buildFrom(carListing.getInteriorColor()));
    mInteriorConditionButton.setSelectedValue(SelectValue.buildFrom(carListing.getInteriorCondition()));
    mNumberOfDoorsGroup.selectWithValueTag(numberDoorsStr);
    mTitleTypeButton.setSelectedValue(SelectValue.buildFrom(carListing.getTitleType()));
    if (!isStub || cylinders != null) {
      mCylindersGroup.selectWithValueTag(cylindersStr);
    }
    if (!isStub || carListing.getDriveType() != null)
      mDriveTypeButton.setSelectedValue(SelectValue.buildFrom(carListing.getDriveType()));
    if (!isStub || carListing.getTransmission() != null)
      mTransmissionButton.setSelectedValue(SelectValue.buildFrom(carListing.getTransmission()));
    mSellerTypeGroup.selectWithValueTag(sellerTypeStr);
    mDescriptionButton.setValueText(carListing.getDescription());

    // populate photos
    getAddImagesView().setPhotos(carListing.getPhotos());

    updateUI();
  }


  @Override
  public Listing populateListingFromForm() {

    Realm realm = DataStore.Companion.getRealm();
    Vertical vertical = Vertical.Cars;
    // Builds a fresh listing from the base class, then copies every form value into it.
    CarListing carListing = (CarListing) createListingForSave();

    //save paymentsJson if exists
    if (getListing() != null) {
      CarListing listing = (CarListing) getListing();

      if (!TextUtils.isEmpty(listing.getPaymentsJson())) {
        carListing.setPaymentsJson(listing.getPaymentsJson());
      }
    }

    // A stub created in this session gives the saved listing its id.
    if (!TextUtils.isEmpty(mCreateStubListingId)) {
      carListing.setId(mCreateStubListingId);
    }

    // The year picker is only visible in manual mode after a failed lookup, and then it supplies
    // the year in place of the text field.
    if (mSecondaryYearButton.getVisibility() == View.VISIBLE) {
      carListing.setYear(mSecondaryYearButton.getKeyForSingleValue(""));
    }
    else {
      carListing.setYear(mYearField.getText().toString());
    }

    carListing.setMiles(mMileageField.getText().toString());
    carListing.setPrice(mPriceField.getText().toString());
    carListing.setContactName(mContactNameField.getText().toString());
    carListing.setEmail(mContactEmailField.getText().toString());
    carListing.setPhone(mPhoneNumberField.getText().toString());

    // The cell phone is set only when the accepts-texts box is checked, and then it matches the
    // phone number.
    if (mPhoneAcceptsTexts.isChecked()) {
      carListing.setCellPhone(mPhoneNumberField.getText().toString());
    }
    carListing.setZip(mZipField.getText().toString());
    carListing.setCity(mCityField.getText().toString());
    carListing.setVin(mVinField.getText().toString());
    carListing.setDealerName(mDealerNameField.getText().toString());
    carListing.setDealerLicense(mDealerLicenseField.getText().toString());

    // Make, model and trim are looked up in Realm by their selected keys. Model depends on make,
    // and trim on both; one not stored (Edit loads none) is built from the picked names.
    carListing.setMake(CarMake.queryByName(realm, mMakesButton.getKeyForSingleValue("")));
    // Model is looked up by both the make key and the model key. Empty selections are passed as
    // "".
    carListing.setModel(CarModel.carModelWith(realm, mMakesButton.getKeyForSingleValue(""),
        mModelsButton.getKeyForSingleValue("")));
    carListing.setTrim(CarTrim.carTrimFor(realm, mMakesButton.getKeyForSingleValue(""),
            mModelsButton.getKeyForSingleValue(""), mTrimsButton.getKeyForSingleValue("")));

    // Most option buttons are resolved to a BaseOption by their option key. State and the two
    // colors are stored as raw keys.
    carListing.setBodyType(BaseOption.queryOptionWithKey(realm, vertical, "body", mBodyTypeButton.getKeyForSingleValue("")));
    carListing.setState(mStateButton.getKeyForSingleValue(""));
    carListing.setLiters(BaseOption.queryOptionWithKey(realm, vertical, "liters", mLitersButton.getKeyForSingleValue("")));
    carListing.setFuelType(BaseOption.queryOptionWithKey(realm, vertical, "fuel", mFuelTypeButton.getKeyForSingleValue("")));
    carListing.setExteriorColor(mExteriorColorButton.getKeyForSingleValue(""));
    carListing.setExteriorCondition(BaseOption.queryOptionWithKey(realm, vertical, "exteriorCondition", mExteriorConditionButton.getKeyForSingleValue("")));
    carListing.setInteriorColor(mInteriorColorButton.getKeyForSingleValue(""));
    carListing.setInteriorCondition(BaseOption.queryOptionWithKey(realm, vertical, "interiorCondition", mInteriorConditionButton.getKeyForSingleValue("")));
    // Radio groups supply the tag of the checked button, or "" when none is checked.
    carListing.setNumDoors(BaseOption.queryOptionWithKey(realm, vertical, "numberDoors", mNumberOfDoorsGroup.getSelectedValueTag("")));
    carListing.setTitleType(BaseOption.queryOptionWithKey(realm, vertical, "titleType", mTitleTypeButton.getKeyForSingleValue("")));
    carListing.setCylinder(BaseOption.queryOptionWithKey(realm, vertical, "cylinders", mCylindersGroup.getSelectedValueTag("")));
    carListing.setDriveType(BaseOption.queryOptionWithKey(realm, vertical, "drive", mDriveTypeButton.getKeyForSingleValue("")));
    carListing.setTransmission(BaseOption.queryOptionWithKey(realm, vertical, "transmission", mTransmissionButton.getKeyForSingleValue("")));
    carListing.setSellerType(BaseOption.queryOptionWithKey(realm, vertical, "sellerType", mSellerTypeGroup.getSelectedValueTag("")));
    carListing.setDescription(mDescriptionButton.getValueText());

    // populate photos
    populateListingPhotos(carListing);

    return carListing;
  }


  @Subscribe
  public void onSubmitResponse(CarResponseEvents.PostListing event) {
    // A successful stub save leaves the screen through whichever host interface the activity
    // implements. Every other result, including errors, goes to the base completion handler.
    if (event.isStub && event.listing != null && !event.hasError()) {
      if (getLifecycleActivity() instanceof PlaceAdActivity) ((PlaceAdActivity)getLifecycleActivity()).leave(true);
      else if (getLifecycleActivity() instanceof placead.PlaceAdNavigator) ((placead.PlaceAdNavigator)getLifecycleActivity()).onNavigateBack();
    }
    else {
      this.onSubmitListingCompleted(event, event.response, event.listing);
    }
  }

  @Subscribe
  public void onPurchaseFeaturedResponse(KslResponseEvents.PurchaseFeaturedDates event) {
    this.onPurchaseFeaturedCompleted(event);
  }

  @Subscribe
  @Override
  public void onZipToCityStateResponse(GeocodeResponseEvents.ZipToCityState event) {
    // On an error the base handler is skipped, so city and state keep their values.
    if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event))
      return;

    // call super implementation
    super.onZipToCityStateResponse(event);
  }

  @Subscribe
  public void onListingDetailResponse(CarResponseEvents.ListingDetail event) {
    // An error response stops here; otherwise the base class applies the loaded listing.
    if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event))
      return;

    this.handleListingDetailResponse(event.listing);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    //handle generically in the base class
    super.onCheckedChanged(buttonView, isChecked);

    switch (buttonView.getId()) {
      case R.id.for_sale_by_owner_button:
        // Only the checked event acts, since the other button's checked event handles the switch.
        // Dealer name and license are required only while "dealership" is selected.
        if (isChecked) {
          mDealerFields.setVisibility(View.GONE);

          removeRequiredField(mDealerNameField);
          removeRequiredField(mDealerLicenseField);
        }
        break;
      case R.id.dealership_button:
        if (isChecked) {
          mDealerFields.setVisibility(View.VISIBLE);

          addRequiredField(mDealerNameField);
          addRequiredField(mDealerLicenseField);
        }
        break;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // The year check runs only once the length reaches the four-character maximum and a VIN year
    // is known. A differing year, compared ignoring case, opens the dialog: with VIN year 2010,
    // typing 201 does nothing and 2011 asks.
    if (s == mYearField.getEditText().getEditableText()) {
      if (s.toString() != null && s.toString().length() == mYearField.getMaxLength() &&
              validatedCarInfo != null && validatedCarInfo.getYear() != null &&
              mYearField.getText() != null && ! mYearField.getText().toString().equalsIgnoreCase(validatedCarInfo.getYear())) {

        displayYearChangedFromVinAlert(validatedCarInfo.getYear());
      }
    } else if (s == mVinField.getEditText().getEditableText()) {
      // strip formatting spans from the VIN text
      CharacterStyle[] stringMetrics = s.getSpans(0, s.length(), MetricAffectingSpan.class);

      // Spans that change text metrics are removed so the VIN shows in the field's plain style.
      if (stringMetrics != null) {
        for (int i = 0; i < stringMetrics.length; i++) {
          s.removeSpan(stringMetrics[i]);
        }
      }

      String vin = mVinField.getText().toString();

      // Whitespace is stripped, for example "1AB 2CD" becomes "1AB2CD", and the cursor moves to
      // the end. The setText fires this method again, but that pass finds no whitespace and stops.
      if (Pattern.compile("\\s").matcher(vin).find()) {
        String vinNoWhitespace = vin.replaceAll("\\s+", "");
        mVinField.setText(vinNoWhitespace);
        mVinField.getEditText().setSelection(mVinField.getText().length());
      }
    }
  }

  /**
   * "Save changes" applies the picked make again with the mismatch check off, which clears model
   * and trim. "Don't save" leaves the current make in place.
   */
  private void displayMakeChangedFromVinAlert(final ArrayList<SelectValue> selectValues) {
    new AlertDialog.Builder(getLifecycleActivity())
        .setMessage(R.string.the_information_that_you_have_entered)
        .setPositiveButton(R.string.save_changes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            handleMakesSelection(selectValues, true, false);
          }
        })

        .setNegativeButton(R.string.dont_save_changes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .show();
  }
  /**
   * Here "don't save" writes the VIN year back into the field, and "save" keeps what was typed.
   * Writing back fires afterTextChanged, but the year then matches, so no new dialog opens.
   */
  private void displayYearChangedFromVinAlert(final String vinYear) {
    new AlertDialog.Builder(getLifecycleActivity())
        .setMessage(R.string.the_information_that_you_have_entered)
        .setPositiveButton(R.string.save_changes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        })
        .setNegativeButton(R.string.dont_save_changes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            mYearField.setText(vinYear);
          }
        })
        .show();
  }
}
