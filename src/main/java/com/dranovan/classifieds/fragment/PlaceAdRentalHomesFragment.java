/*
 * Runs the form for placing or editing a rental-home ad, in two phases. First the property
 * location (type, street, zip, city, state) is checked locally and sent to the server as a
 * create-or-edit-property request; the reply sets mIsPropertyAddressValidated and mPropertyId.
 * That flag decides through updateUIForValidationState whether the location group or the listing
 * group is enabled, so listing details can be entered only after a successful validation. Saving a
 * draft or submitting builds a RentalHomeListing from every field and posts an API request. The
 * Otto @Subscribe handlers take the replies and send the user to My Listings. The flag and
 * property id are saved and restored with the instance state.
 */
package com.dranovan.classifieds.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity;
import com.dranovan.classifieds.activity.PlaceAdActivity;
import com.dranovan.classifieds.feature.fieldselection.UtilitySelectActivity;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.HomeResponseEvents;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents;
import com.dranovan.classifieds.app.Constants;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.MoneyTextWatcher;
import com.dranovan.classifieds.helper.NumberTextWatcher;
import com.dranovan.classifieds.helper.PhoneNumberTextWatcher;
import com.dranovan.classifieds.model.Amenity;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.LeaseTerms;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.RentalHomeListing;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.UtilityOption;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.helper.ExpandFieldOptionsBuilder;
import com.dranovan.classifieds.feature.pal.AddImagesView;
import com.dranovan.classifieds.ui.views.AppCheckBox;
import com.dranovan.classifieds.view.CustomRadioGroup;
import com.dranovan.classifieds.ui.views.CustomScrollView;
import com.dranovan.classifieds.ui.views.DisclosureTextButton;
import com.dranovan.classifieds.view.ExpandButton;
import com.dranovan.classifieds.ui.views.ExpandCalendarButton;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.ui.views.ExpandTextButton;
import com.dranovan.classifieds.view.FormFieldObservable;
import com.dranovan.classifieds.ui.views.FormSwitch;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Besides the base form behaviour, it receives the available-date picker result, the
 * cancel-save-as-draft callback, and, as a TextWatcher on the main phone field, the text that is
 * mirrored into the cell phone field.
 */
public class PlaceAdRentalHomesFragment extends PlaceAdFragment
        implements DatePickerDialog.OnDateSetListener, PlaceAdActivity.CancelSaveAsDraftListener, TextWatcher {

    /**
     * Character cap handed to initExpandTextButton for the description field only; the pets and
     * smoking text buttons get no limit from this class.
     */
    private static int DESC_CHAR_LIMIT = 4000;

    /**
     * Property id returned by a successful create-or-edit-property reply. For a new listing,
     * populateListingFromForm copies it into the listing; for an attached listing the id is
     * written onto that listing instead. It survives recreation through onSaveInstanceState.
     */
    private String mPropertyId;
    /**
     * True once the location has been accepted by the server. It starts true when editing an
     * existing listing, is set from each property reply, and is reset to false only by the
     * edit-location confirmation dialog.
     */
    private boolean mIsPropertyAddressValidated;

    private RadioButton mForSaleButton;
    private RadioButton mForRentButton;
    /**
     * Built in code rather than inflated, so that the for-sale and for-rent buttons inflated
     * separately act as one exclusive group. It is also registered as a persist field.
     */
    private CustomRadioGroup mSaleTypeRadioGroup;
    private TextInputView mAddressLine1;
    private TextInputView mCity;
    private ExpandOptionButton mState;
    private TextInputView mZip;
    private DisclosureTextButton mValidateAddress;
    private ExpandOptionButton mPropertyType;

    /**
     * Holds the listing fields that follow the location. It is hidden for a brand-new listing
     * until validation succeeds.
     */
    private LinearLayout mValidatedAddressSection;
    private TextInputView mTitle;
    private TextInputView mPrice;
    private ExpandOptionButton mBedrooms;
    private ExpandOptionButton mBathrooms;
    private TextInputView mSquareFeet;
    private TextInputView mYearBuilt;
    private ExpandTextButton mDescription;

    private ExpandCalendarButton mAvailableDate;
    private ExpandOptionButton mWasherDryer;
    private ExpandOptionButton mParking;
    private ExpandOptionButton mAirConditioning;
    private ExpandOptionButton mHeating;
    private ExpandOptionButton mUnit;
    private ExpandOptionButton mCommunity;

    private TextInputView mAcres;

    private ExpandOptionButton mMinLeaseLength;
    private ExpandOptionButton mMaxLeaseLength;
    private TextInputView mSecurityDeposit;
    private SwitchMaterial mOnApprovedCredit;
    private TextInputView mAmountRefundable;
    private TextInputView mPetDeposit;
    private TextInputView mMonthlyPetRent;
    private TextInputView mApplicationFee;
    private SwitchMaterial mCreditBackgroundCheck;
    private TextInputView mApplicationUrl;

    private ExpandOptionButton mUtilities;
    private ExpandTextButton mPets;

    private FormSwitch mCatsEnabled;
    private FormSwitch mDogsEnabled;

    private ExpandTextButton mSmoking;
    private FormSwitch mSmokingEnabled;

    private TextInputView mContactName;
    private TextInputView mCompany;
    private TextInputView mWebsite;
    private TextInputView mEmail;
    private TextInputView mPhone;
    private TextInputView mCellPhone;
    /**
     * While checked, the cell phone field is disabled and kept equal to the main phone field
     * through this fragment's TextWatcher callbacks.
     */
    private AppCheckBox mUseSamePhoneNumber;

    /**
     * Creates the fragment with the listing to edit, or null for a new ad. The listing is attached
     * through setListing rather than constructor arguments, because Android recreates fragments
     * through the public no-argument constructor below.
     */
    public static PlaceAdRentalHomesFragment newInstance(Listing listing) {
        PlaceAdRentalHomesFragment fragment = new PlaceAdRentalHomesFragment();
        fragment.setListing(listing);
        return fragment;
    }

    public PlaceAdRentalHomesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing listing already has a property on the server, so it counts as validated and
        // its listing fields open enabled. A new ad starts with only the location fields usable.
        mIsPropertyAddressValidated = getEditingListing();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The views must be set up before the saved flag is restored, and the
        // flag must be restored before updateUIForValidationState reads it. Otherwise a rotated
        // screen would fall back to the onCreate value.
        View content = inflater.inflate(R.layout.fragment_place_ad_rental_homes, container, false);
        initVertical(Vertical.RentalHomes, content);
        setupUI(content);
        loadSavedInstanceState(savedInstanceState);
        updateUIForValidationState();
        return content;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in loadSavedInstanceState.
        outState.putString("mPropertyId", mPropertyId);
        outState.putBoolean("mPropertyAddressValidated", mIsPropertyAddressValidated);
    }

    @Override
    protected void loadSavedInstanceState(Bundle savedInstanceState) {
        super.loadSavedInstanceState(savedInstanceState);

        // A fresh fragment has no bundle, so the values assigned in onCreate stay in force.
        if (savedInstanceState == null) {
            return;
        }

        mPropertyId = savedInstanceState.getString("mPropertyId");
        mIsPropertyAddressValidated = savedInstanceState.getBoolean("mPropertyAddressValidated");
    }

    @Override
    protected void initFormFields(View content) {
        CustomScrollView scrollView = (CustomScrollView) content.findViewById(R.id.custom_scroll_view);

        // The add-photo view is fetched and registered with the custom scroll view before
        // initAddImagesView runs further down.
        setAddImagesView((AddImagesView) content.findViewById(R.id.add_photo));
        scrollView.registerScrollInterceptable(getAddImagesView());

        mSaleTypeRadioGroup = new CustomRadioGroup(getLifecycleActivity());
        mForSaleButton = (RadioButton) content.findViewById(R.id.button_for_sale);
        // Both radio buttons route their clicks to onClick, where choosing sale switches the
        // activity to the homes vertical.
        mForSaleButton.setOnClickListener(this);
        mForRentButton = (RadioButton) content.findViewById(R.id.button_for_rent);
        mForRentButton.setOnClickListener(this);

        mSaleTypeRadioGroup.addRadioButton(mForSaleButton);
        mSaleTypeRadioGroup.addRadioButton(mForRentButton);
        // Rent is preselected because this fragment is the rental vertical.
        // populateFormFromListing and onCancelSaveAsDraft set it again.
        mForRentButton.setChecked(true);

        mAddressLine1 = (TextInputView) content.findViewById(R.id.edit_address_line_1);
        mZip = (TextInputView) content.findViewById(R.id.edit_zip);
        mCity = (TextInputView) content.findViewById(R.id.edit_city);
        mState = (ExpandOptionButton) content.findViewById(R.id.state_button);
        mPropertyType = (ExpandOptionButton) content.findViewById(R.id.property_type_button);
        mValidateAddress = (DisclosureTextButton) content.findViewById(R.id.validate_address_button);
        mValidateAddress.setOnClickListener(this);

        mValidatedAddressSection = (LinearLayout) content.findViewById(R.id.for_rent_validated_section);
        mTitle = (TextInputView) content.findViewById(R.id.edit_title);
        mPrice = (TextInputView) content.findViewById(R.id.rent_price_button);
        // Each money field gets its own MoneyTextWatcher bound to that field's EditText, so the
        // formatting applies per field.
        mPrice.addTextChangedListener(new MoneyTextWatcher(mPrice.getEditText()));
        mBedrooms = (ExpandOptionButton) content.findViewById(R.id.bedrooms_button);
        mBathrooms = (ExpandOptionButton) content.findViewById(R.id.bathrooms_button);

        mSquareFeet = (TextInputView) content.findViewById(R.id.edit_square_footage);
        mYearBuilt = (TextInputView) content.findViewById(R.id.edit_year_built);
        mAcres = (TextInputView) content.findViewById(R.id.acres_button);
        mDescription = (ExpandTextButton) content.findViewById(R.id.description_button);
        mAvailableDate = (ExpandCalendarButton) content.findViewById(R.id.available_date_button);
        mAvailableDate.setOnClickListener(this);

        mWasherDryer = (ExpandOptionButton) content.findViewById(R.id.washer_dryer);
        mParking = (ExpandOptionButton) content.findViewById(R.id.parking);
        mAirConditioning = (ExpandOptionButton) content.findViewById(R.id.air_conditioning);
        mHeating = (ExpandOptionButton) content.findViewById(R.id.heating);
        mUnit = (ExpandOptionButton) content.findViewById(R.id.unit_button);
        mCommunity = (ExpandOptionButton) content.findViewById(R.id.community_button);

        mMinLeaseLength = (ExpandOptionButton) content.findViewById(R.id.min_lease_length_button);
        mMaxLeaseLength = (ExpandOptionButton) content.findViewById(R.id.max_lease_length_button);
        mSecurityDeposit = (TextInputView) content.findViewById(R.id.edit_security_deposit);
        mSecurityDeposit.addTextChangedListener(new MoneyTextWatcher(mSecurityDeposit.getEditText()));
        mOnApprovedCredit = (SwitchMaterial) content.findViewById(R.id.check_on_approved_credit);
        mAmountRefundable = (TextInputView) content.findViewById(R.id.edit_amount_refundable);
        mAmountRefundable.addTextChangedListener(new MoneyTextWatcher(mAmountRefundable.getEditText()));
        mPetDeposit = (TextInputView) content.findViewById(R.id.edit_pet_deposit);
        mPetDeposit.addTextChangedListener(new MoneyTextWatcher(mPetDeposit.getEditText()));
        mMonthlyPetRent = (TextInputView) content.findViewById(R.id.edit_monthly_pet_rent);
        mMonthlyPetRent.addTextChangedListener(new MoneyTextWatcher(mMonthlyPetRent.getEditText()));
        mApplicationFee = (TextInputView) content.findViewById(R.id.edit_application_fee);
        mApplicationFee.addTextChangedListener(new MoneyTextWatcher(mApplicationFee.getEditText()));
        mCreditBackgroundCheck = (SwitchMaterial) content.findViewById(R.id.check_credit_background);
        mApplicationUrl = (TextInputView) content.findViewById(R.id.edit_application_url);

        mUtilities = (ExpandOptionButton) content.findViewById(R.id.utilities_button);
        mUtilities.setOnClickListener(this);

        mPets = (ExpandTextButton) content.findViewById(R.id.pets_button);
        mSmoking = (ExpandTextButton) content.findViewById(R.id.smoking_button);
        mCatsEnabled = (FormSwitch) content.findViewById(R.id.cats_enable);
        mDogsEnabled = (FormSwitch) content.findViewById(R.id.dogs_enable);
        mSmokingEnabled = (FormSwitch) content.findViewById(R.id.smoking_enable);

        mContactName = (TextInputView) content.findViewById(R.id.edit_contact_name);
        mCompany = (TextInputView) content.findViewById(R.id.edit_contact_company);
        mWebsite = (TextInputView) content.findViewById(R.id.edit_contact_website);
        mEmail = (TextInputView) content.findViewById(R.id.edit_contact_email);

        mPhone = (TextInputView) content.findViewById(R.id.edit_phone_number);
        mPhone.addTextChangedListener(new PhoneNumberTextWatcher(mPhone.getEditText()));
        mCellPhone = (TextInputView) content.findViewById(R.id.edit_cell_phone_number);
        mCellPhone.addTextChangedListener(new PhoneNumberTextWatcher(mCellPhone.getEditText()));
        mUseSamePhoneNumber = (AppCheckBox) content.findViewById(R.id.check_use_same_phone_number);
        // Checking the box disables and fills the cell field, then registers this fragment on the
        // main phone so onTextChanged copies later edits. Unchecking re-enables and clears the
        // cell field and removes that watcher, so the mirroring stops.
        mUseSamePhoneNumber.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mCellPhone.setEnabled(false);
                mCellPhone.setText(mPhone.getText().toString());
                mPhone.addTextChangedListener(this);
            } else {
                mCellPhone.setEnabled(true);
                mCellPhone.clear();
                mPhone.removeTextChangedListener(this);
            }
        });

        mSquareFeet.addTextChangedListener(new NumberTextWatcher(mSquareFeet.getEditText()));

        // Links the zip field to a geocode lookup that fills city and state. The reply comes back
        // through onZipToCityStateResponse.
        addZipFieldGeoCodeUpdateCityState(mZip, mCity, mState);
        // These option-set names must match the names used in the BaseOption.queryOptionWithKey
        // calls in populateListingFromForm and populateFormFromListing, or the stored keys will
        // not resolve.
        initExpandOptionButton(mState, "pal_usStates", false);
        initExpandOptionButton(mPropertyType, "pal_propertyType", false);
        initExpandOptionButton(mBedrooms, "pal_bedrooms", false);
        initExpandOptionButton(mBathrooms, "pal_bathrooms", false);

        // Minimum and maximum lease length draw from the same option set and are set up as a range
        // pair.
        initExpandRangeOptionButton(mMinLeaseLength, mMaxLeaseLength, "pal_leaseLength", "pal_leaseLength");
        initExpandOptionButton(mWasherDryer, "pal_washerDryer", false);
        initExpandOptionButton(mParking, "pal_parking", false);
        initExpandOptionButton(mAirConditioning, "pal_airConditioning", false);
        initExpandOptionButton(mHeating, "pal_heating", false);
        // Home and community amenities allow several picks, shown as checkboxes. Their selections
        // become Amenity lists on save.
        initExpandOptionButton(mUnit, new ExpandFieldOptionsBuilder()
                .name("srp_homeAmenities")
                .multiSelect(true)
                .displayType(Constants.FieldSelectDisplayType.Checkbox)
                .build());
        initExpandOptionButton(mCommunity, new ExpandFieldOptionsBuilder()
                .name("srp_communityAmenities")
                .multiSelect(true)
                .displayType(Constants.FieldSelectDisplayType.Checkbox)
                .build());

        initAddImagesView(content, R.id.add_photo);
        initExpandTextButton(content, R.id.description_button, DESC_CHAR_LIMIT);
        initExpandTextButton(content, R.id.pets_button);
        initExpandTextButton(content, R.id.smoking_button);
        initContactFormFields(content, "pal_usStates");
        initUserAddressFormFields(content);
        // Runs after every field above has been looked up, because it attaches listeners to those
        // views.
        initValueChangeWatchForDraft();

        // With no attached listing the listing section stays hidden. Only
        // updateUIForValidationState shows it again, after a successful validation.
        if (getListing() == null) {
            mValidatedAddressSection.setVisibility(View.GONE);
        }

        // Required for a full submit. Acres, available date, amenities, the deposits and fees, the
        // application URL, utilities, pets, smoking, company, website and phones may stay empty.
        addRequiredFields(
                mAddressLine1, mCity, mState, mZip, mPropertyType,
                mTitle, mPrice, mBedrooms, mBathrooms, mSquareFeet, mYearBuilt,
                mDescription, mWasherDryer, mParking, mAirConditioning,
                mHeating, mMinLeaseLength, mMaxLeaseLength,
                mContactName, mEmail);

        // The persist list adds the optional inputs, the sale-type group and the same-phone
        // checkbox to the required ones. It does not include the pet, smoking and credit switches.
        addPersistFields(
                mAddressLine1, mCity, mState, mZip, mPropertyType,
                mTitle, mPrice, mBedrooms, mBathrooms, mSquareFeet, mYearBuilt,
                mAcres, mDescription, mAvailableDate, mWasherDryer, mParking,
                mAirConditioning, mHeating, mUnit, mCommunity, mMinLeaseLength,
                mMaxLeaseLength, mSecurityDeposit, mAmountRefundable, mPetDeposit, mMonthlyPetRent,
                mApplicationFee, mApplicationUrl, mUtilities,
                mPets, mSmoking, mSaleTypeRadioGroup,
                mContactName, mCompany,
                mWebsite, mEmail, mPhone, mUseSamePhoneNumber, mCellPhone);
    }

    @Override
    protected void initValueChangeWatchForDraft() {
        super.initValueChangeWatchForDraft(); // call at beginning of method

        // Registers this fragment as the value-changed listener on the text inputs and on the
        // photo view, so edits there reach the fragment's draft-change handling.
        mAddressLine1.setOnValueChangedListener(this);
        mZip.setOnValueChangedListener(this);
        mCity.setOnValueChangedListener(this);
        mPrice.setOnValueChangedListener(this);
        mYearBuilt.setOnValueChangedListener(this);
        mSquareFeet.setOnValueChangedListener(this);
        mTitle.setOnValueChangedListener(this);
        mYearBuilt.setOnValueChangedListener(this);
        mSecurityDeposit.setOnValueChangedListener(this);
        mAmountRefundable.setOnValueChangedListener(this);
        mPetDeposit.setOnValueChangedListener(this);
        mMonthlyPetRent.setOnValueChangedListener(this);
        mApplicationFee.setOnValueChangedListener(this);
        mApplicationUrl.setOnValueChangedListener(this);
        getAddImagesView().setOnValueChangedListener(this);

        mAcres.setOnValueChangedListener(this);
        mPrice.setOnValueChangedListener(this);
        mSecurityDeposit.setOnValueChangedListener(this);
        mAmountRefundable.setOnValueChangedListener(this);
        mApplicationFee.setOnValueChangedListener(this);
        mApplicationUrl.setOnValueChangedListener(this);
        mPetDeposit.setOnValueChangedListener(this);
        mMonthlyPetRent.setOnValueChangedListener(this);

        mContactName.setOnValueChangedListener(this);
        mCompany.setOnValueChangedListener(this);
        mWebsite.setOnValueChangedListener(this);
        mEmail.setOnValueChangedListener(this);
        mPhone.setOnValueChangedListener(this);
        mCellPhone.setOnValueChangedListener(this);
    }

    @Override
    protected void initTouchListenersToWatchForCreateListingStart() {
        // Only the location inputs and the validate button get the touch listener. For a new ad,
        // these are the only controls enabled before validation.
        mPropertyType.setOnTouchListener(this);
        mAddressLine1.setOnTouchListener(this);
        mZip.setOnTouchListener(this);
        mCity.setOnTouchListener(this);
        mState.setOnTouchListener(this);
        mValidateAddress.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A click can come from a child view inside an expand button. Using the enclosing button's
        // id lets the switch below match the ids declared in the layout.
        View button = ExpandButton.Companion.getExpandButtonFromView(v);
        int id = button == null ? v.getId() : button.getId();

        switch (id) {
            case R.id.available_date_button:
                // The picker opens on the date already in the field, or on today when the field is
                // empty or cannot be parsed as MM/dd/yyyy. Calendar months are zero-based,
                // matching what DatePickerDialog expects.
                Calendar c = Calendar.getInstance();

                String value = mAvailableDate.getValueText();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        SimpleDateFormat sdf = getAvailableDateFormat();
                        c.setTime(sdf.parse(value));
                    } catch (ParseException e) {
                        //Leave at now
                    }
                }

                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(getLifecycleActivity(), this, year, month, day);
                dialog.show();
                break;

            case R.id.button_for_sale:
                // The form is cleared on switching to homes only when the listing section is
                // showing, since only then may it hold listing data beyond the location.
                boolean clearForm = mValidatedAddressSection.getVisibility() == View.VISIBLE;
                ((PlaceAdActivity) getLifecycleActivity()).onVerticalSelected(Vertical.Homes, clearForm, false, false);
                break;
            case R.id.button_for_rent:
                getListener().onPlaceAdVerticalSelected(Vertical.RentalHomes);
                break;

            case R.id.utilities_button:
                // Focus is dropped and the utilities button is recorded as the one being edited.
                // The picker receives the current selections and returns under
                // ACTIVITY_FIELD_SELECT.
                removeFocusFromFields();
                setEditingExpandOptionButton(mUtilities);
                Intent intent = new Intent(getLifecycleActivity(), UtilitySelectActivity.class);
                intent.putExtra("EXTRA_INITIAL_VALUES", mUtilities.getSelectedValues());
                startActivityForResult(intent, ACTIVITY_FIELD_SELECT);
                break;

            case R.id.validate_address_button:
                // Once validated, the same button edits the location, after a confirmation.
                // Otherwise it starts validation.
                if (mIsPropertyAddressValidated) {
                    showEditPropertyConfirmationDialog();
                } else {
                    handleValidateProperty();
                }
                break;
        }
    }

    private SimpleDateFormat getAvailableDateFormat() {
        // US-locale MM/dd/yyyy is the single format used to show, parse and store the available
        // date across this class. A new formatter is built on every call.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    }

    private void showEditPropertyConfirmationDialog() {
        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(R.string.edit_property_location)
                .setPositiveButton(getString(R.string.proceed), (dialogInterface, i) -> {
                    // Proceeding unlocks the location group and locks the listing group. Cancel
                    // leaves both untouched.
                    mIsPropertyAddressValidated = false;
                    updateUIForValidationState();
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Checks the property fields locally and, if they are filled in, asks the server to create or edit the property
     */
    private void handleValidateProperty() {
        // The request is posted only when every visible location field has a value. The progress
        // indicator is hidden again in onCreateOrEditPropertyResponse.
        if (validatePropertyLocally()) {
            showSubmitProgress(R.string.validating);

            RentalHomeRequestEvents.CreateOrEditProperty createOrEditProperty =
                    new RentalHomeRequestEvents.CreateOrEditProperty();

            // The request carries only the location, the property type and any existing property
            // id, not the listing details.
            createOrEditProperty.listing = populateListingFromFormForCreateProperty();
            postApiRequest(createOrEditProperty);
        }
    }

    private boolean validatePropertyLocally() {
        boolean missedValues = false;
        // Every empty, visible field in this list gets an error mark before the single alert, so
        // the user sees all misses at once. Hidden fields are never counted as missing.
        FormFieldObservable[] fields = {
                mPropertyType,
                mAddressLine1,
                mZip,
                mCity,
                mState,
        };

        for (FormFieldObservable field : fields) {
            if (field.hasEmptyValue() && field.isVisible()) {
                field.setError(true, null);
                missedValues = true;
            }
        }

        if (missedValues) {
            alertRequiredFields();
        }

        return !missedValues;
    }

    private void updateUIForValidationState() {
        // The two groups are always opposite: location fields are editable exactly when listing
        // fields are not.
        setPropertyFieldsEnabled(!mIsPropertyAddressValidated);
        setListingFieldsEnabled(mIsPropertyAddressValidated);

        if (mIsPropertyAddressValidated) {
            mValidateAddress.setText(R.string.edit_location);
            // The section is only ever made visible here. Turning the flag off greys the fields
            // but leaves the section shown.
            mValidatedAddressSection.setVisibility(View.VISIBLE);
        } else {
            mValidateAddress.setText(R.string.validate);
        }
    }

    /**
     * Called to save listings to 'stub'
     */
    @Override
    public void saveListingStub() {
        // A draft is the full form forced to status "stub". needsCreateStub is true when no
        // existing listing is being edited.
        RentalHomeRequestEvents.SaveListingDraft saveListingDraft = new RentalHomeRequestEvents.SaveListingDraft();

        RentalHomeListing listing = (RentalHomeListing) populateListingFromForm();
        listing.setStatus("stub");
        saveListingDraft.listing = listing;
        saveListingDraft.needsCreateStub = !getEditingListing();
        saveListingDraft.photos = getAddImagesView().getPhotos();

        showSubmitProgress();
        postApiRequest(saveListingDraft);
    }

    @Override
    protected boolean validate() {
        // Delegates to the base validation, passing false, over the fields registered in
        // initFormFields.
        return super.validate(false);
    }

    @Override
    protected void attemptSubmit() {
        // A failed validation leaves the form as is; submit runs only on success.
        if (validate()) {
            submit();
        }
    }

    private void submit() {
        // Unlike a draft, the submitted listing keeps the status set by populateListingFromForm:
        // "stub" for a new ad, or the existing listing's own status.
        RentalHomeListing listing = (RentalHomeListing) populateListingFromForm();

        showSubmitProgress();

        RentalHomeRequestEvents.SaveListing saveListing = new RentalHomeRequestEvents.SaveListing();

        saveListing.needsCreateStub = !getEditingListing();
        saveListing.listing = listing;
        saveListing.photos = getAddImagesView().getPhotos();

        postApiRequest(saveListing);
    }

    /**
     * Populates the form with the attached listing
     */
    @Override
    public void populateFormFromListing() {
        // Returns early unless a RentalHomeListing is attached, because the casts below would fail
        // on any other listing type.
        if (getListing() == null || !(getListing() instanceof RentalHomeListing)) {
            return;
        }

        // Checking rent and replaying the click notifies the listener that the rental vertical is
        // selected.
        mForRentButton.setChecked(true);
        onClick(mForRentButton);

        Realm realm = DataStore.Companion.getRealm();
        RentalHomeListing listing = (RentalHomeListing) getListing();

        mAddressLine1.setText(listing.getAddress1());
        mCity.setText(listing.getCity());
        // The state is stored as a key. It is turned back into an option through Realm so the
        // button shows a proper selection.
        mState.setSelectedValue(SelectValue.buildFrom(BaseOption.queryOptionWithKey(realm, mVertical, "pal_usStates", listing.getState())));
        mZip.setText(listing.getZip());

        // A stored price that reads "$0" is left out, so the price field stays blank instead of
        // showing zero.
        if (!"$0".equals(listing.getPrice(false))) {
            mPrice.setText(listing.getPrice(false));
        }

        mSquareFeet.setText(listing.getSquareFoot());
        mDescription.setValueText(listing.getDescription());
        Date availableDate = listing.getAvailableDate();
        if (availableDate != null) {
            mAvailableDate.setValueText(getAvailableDateFormat().format(availableDate));
        }

        mTitle.setText(listing.getTitle());
        mPropertyType.setSelectedValue(SelectValue.buildFrom(listing.getPropertyType()));

        // Bedrooms and bathrooms are null-checked before building a selection; the other
        // single-choice options are passed straight to SelectValue.buildFrom.
        if (listing.getBedrooms() != null) {
            mBedrooms.setSelectedValue(SelectValue.buildFrom(listing.getBedrooms()));
        }
        if (listing.getBathrooms() != null) {
            mBathrooms.setSelectedValue(SelectValue.buildFrom(listing.getBathrooms()));
        }

        mYearBuilt.setText(listing.getBuildYear());

        mCatsEnabled.setChecked(listing.getCatsAllowed());
        mDogsEnabled.setChecked(listing.getDogsAllowed());
        mPets.setValueText(listing.getPetsDescription());

        mSmokingEnabled.setChecked(listing.getSmokingAllowed());
        mSmoking.setValueText(listing.getSmokingDescription());

        mAcres.setText(listing.getAcre());

        // Without lease terms, every lease-related field keeps its initial value.
        LeaseTerms leaseTerms = listing.getLeaseTerms();
        if (leaseTerms != null) {
            mMinLeaseLength.setSelectedValue(SelectValue.buildFrom(leaseTerms.getMinLeaseLength()));
            mMaxLeaseLength.setSelectedValue(SelectValue.buildFrom(leaseTerms.getMaxLeaseLength()));
            mSecurityDeposit.setText(leaseTerms.getSecurityDepositFormatted());
            mOnApprovedCredit.setChecked(leaseTerms.isOnApprovedCredit());
            mAmountRefundable.setText(leaseTerms.getAmountRefundable());
            mPetDeposit.setText(leaseTerms.getPetDeposit());
            mMonthlyPetRent.setText(leaseTerms.getMonthlyPetFee());
            mApplicationFee.setText(leaseTerms.getApplicationFee());
            mCreditBackgroundCheck.setChecked(leaseTerms.isBackgroundCheckRequired());
            mApplicationUrl.setText(leaseTerms.getApplicationUrl());
        }
        mWasherDryer.setSelectedValue(SelectValue.buildFrom(listing.getWasherDryer()));
        mParking.setSelectedValue(SelectValue.buildFrom(listing.getParking()));
        mAirConditioning.setSelectedValue(SelectValue.buildFrom(listing.getAirConditioning()));
        mHeating.setSelectedValue(SelectValue.buildFrom(listing.getHeating()));

        // Amenities are rebuilt as selections from their keys only, matching how
        // populateListingFromForm creates them from keys.
        RealmList<Amenity> amenityRealmList = listing.getPropertyAmenities();
        {
            if (amenityRealmList != null) {
                ArrayList<SelectValue> amenities = new ArrayList<SelectValue>();

                for (Amenity amenity : amenityRealmList) {
                    amenities.add(SelectValue.buildFrom(amenity.getKey()));
                }

                mUnit.setSelectedValues(amenities);
            }
        }

        amenityRealmList = listing.getCommunityAmenities();
        {
            if (amenityRealmList != null) {
                ArrayList<SelectValue> amenities = new ArrayList<SelectValue>();

                for (Amenity amenity : amenityRealmList) {
                    amenities.add(SelectValue.buildFrom(amenity.getKey()));
                }

                mCommunity.setSelectedValues(amenities);
            }
        }

        // Utilities are built from the whole option rather than just its key. On save,
        // selectValue.extra is passed back into UtilityOption.
        RealmList<UtilityOption> utilities = listing.getUtilities();
        if (utilities != null) {
            ArrayList<SelectValue> utilitiesList = new ArrayList<>();
            for (UtilityOption utility : utilities) {
                utilitiesList.add(SelectValue.buildFrom(utility));
            }

            mUtilities.setSelectedValues(utilitiesList);
        }

        mContactName.setText(listing.getContactName());
        mCompany.setText(listing.getCompany());
        mWebsite.setText(listing.getWebsite());
        mEmail.setText(listing.getEmail());
        mPhone.setText(listing.getPhone());
        mCellPhone.setText(listing.getCellPhone());

        // The same-phone box is ticked only when a main phone exists and equals the cell phone. An
        // empty phone never counts as shared.
        boolean same = !TextUtils.isEmpty(listing.getPhone()) && listing.getPhone().equals(listing.getCellPhone());
        mUseSamePhoneNumber.setChecked(same);

        getAddImagesView().setPhotos(listing.getPhotos());
    }

    @Override
    public Listing populateListingFromForm() {
        Realm realm = DataStore.Companion.getRealm();
        Vertical vertical = Vertical.RentalHomes;
        RentalHomeListing listing = (RentalHomeListing) createListingForSave();

        // A new ad takes the property id from the validation reply and starts as "stub". An
        // existing ad keeps its id, property id, status and coordinates.
        if (getListing() == null) {
            listing.setPropertyId(mPropertyId);
            listing.setStatus("stub");
        } else {
            RentalHomeListing fromListing = (RentalHomeListing) getListing();
            listing.setPropertyId(fromListing.getPropertyId());
            listing.setId(fromListing.getId());
            listing.setStatus(fromListing.getStatus());
            listing.setLat(fromListing.getLat());
            listing.setLon(fromListing.getLon());
        }

        // The created date is set to the current time each time the form is read, for drafts and
        // submits alike.
        listing.setCreatedDate(new Date());
        listing.setAddress1(mAddressLine1.getText().toString());
        listing.setCity(mCity.getText().toString());
        listing.setState(mState.getKeyForSingleValue(""));
        listing.setZip(mZip.getText().toString());
        listing.setPrice(mPrice.getText().toString());
        listing.setSquareFoot(mSquareFeet.getText().toString());
        listing.setDescription(mDescription.getValueText());

        // Any failure, such as an empty or malformed date or a null value, is caught, and the
        // listing then has no available date instead of aborting the save.
        try {
            SimpleDateFormat sdf = getAvailableDateFormat();
            listing.setAvailableDate(sdf.parse(mAvailableDate.getValueText()));
        } catch (Exception e) {
            listing.setAvailableDate(null);
        }

        listing.setTitle(mTitle.getText().toString());
        // Each single-choice button's selected key is resolved to a stored option under the same
        // option-set name used in initFormFields.
        listing.setPropertyType(BaseOption.queryOptionWithKey(realm, vertical, "pal_propertyType", mPropertyType.getKeyForSingleValue("")));
        listing.setBedrooms(BaseOption.queryOptionWithKey(realm, vertical, "pal_bedrooms", mBedrooms.getKeyForSingleValue("")));
        listing.setBathrooms(BaseOption.queryOptionWithKey(realm, vertical, "pal_bathrooms", mBathrooms.getKeyForSingleValue("")));
        listing.setBuildYear(mYearBuilt.getText().toString());
        listing.setWasherDryer(BaseOption.queryOptionWithKey(realm, vertical, "pal_washerDryer", mWasherDryer.getKeyForSingleValue("")));
        listing.setParking(BaseOption.queryOptionWithKey(realm, vertical, "pal_parking", mParking.getKeyForSingleValue("")));
        listing.setAirConditioning(BaseOption.queryOptionWithKey(realm, vertical, "pal_airConditioning", mAirConditioning.getKeyForSingleValue("")));
        listing.setHeating(BaseOption.queryOptionWithKey(realm, vertical, "pal_heating", mHeating.getKeyForSingleValue("")));

        // Multi-select lists are copied only when something is selected. Each amenity is built
        // from its key, with null as the second argument.
        if (!mUnit.hasEmptyValue()) {
            for (SelectValue selectValue : mUnit.getSelectedValues()) {
                listing.addPropertyAmenity(Amenity.Companion.buildFrom(selectValue.key, null));
            }
        }

        if (!mCommunity.hasEmptyValue()) {
            for (SelectValue selectValue : mCommunity.getSelectedValues()) {
                listing.addCommunityAmenity(Amenity.Companion.buildFrom(selectValue.key, null));
            }
        }

        if (!mUtilities.hasEmptyValue()) {
            for (SelectValue selectValue : mUtilities.getSelectedValues()) {
                // Utilities keep the extra value carried by each selection, alongside the key.
                listing.addUtility(UtilityOption.Companion.buildFrom(selectValue.key, null, selectValue.extra));
            }
        }

        listing.setCatsAllowed(mCatsEnabled.isChecked());
        listing.setDogsAllowed(mDogsEnabled.isChecked());
        listing.setPetsDescription(mPets.getValueText());

        listing.setSmokingAllowed(mSmokingEnabled.isChecked());
        listing.setSmokingDescription(mSmoking.getValueText());

        listing.setContactName(mContactName.getText().toString());
        listing.setCompany(mCompany.getText().toString());
        listing.setWebsite(mWebsite.getText().toString());
        listing.setEmail(mEmail.getText().toString());
        listing.setPhone(mPhone.getText().toString());
        listing.setCellPhone(mCellPhone.getText().toString());

        listing.setAcre(mAcres.getText().toString());

        // A fresh LeaseTerms object is built on every call and replaces whatever the listing held.
        // Lease lengths resolve through the shared "pal_leaseLength" option set.
        LeaseTerms leaseTerms = new LeaseTerms();
        leaseTerms.setMinLeaseLength(BaseOption.queryOptionWithKey(realm, vertical, "pal_leaseLength", mMinLeaseLength.getKeyForSingleValue("")));
        leaseTerms.setMaxLeaseLength(BaseOption.queryOptionWithKey(realm, vertical, "pal_leaseLength", mMaxLeaseLength.getKeyForSingleValue("")));
        leaseTerms.setSecurityDepositFormatted(mSecurityDeposit.getText().toString());
        leaseTerms.setOnApprovedCredit(mOnApprovedCredit.isChecked());
        leaseTerms.setAmountRefundable(mAmountRefundable.getText().toString());
        leaseTerms.setPetDeposit(mPetDeposit.getText().toString());
        leaseTerms.setMonthlyPetFee(mMonthlyPetRent.getText().toString());
        leaseTerms.setApplicationFee(mApplicationFee.getText().toString());
        leaseTerms.setBackgroundCheckRequired(mCreditBackgroundCheck.isChecked());
        leaseTerms.setApplicationUrl(mApplicationUrl.getText().toString());

        listing.setLeaseTerms(leaseTerms);

        // Photos from the add-images view are attached last, after all scalar fields are set.
        populateListingPhotos(listing);

        return listing;
    }

    /**
     * Builds the smaller listing sent for property validation. It carries the existing property id
     * when editing, but no listing id, status or details.
     */
    public RentalHomeListing populateListingFromFormForCreateProperty() {
        Realm realm = DataStore.Companion.getRealm();
        Vertical vertical = Vertical.RentalHomes;
        RentalHomeListing listing = (RentalHomeListing) createListingForSave();

        if (getListing() != null) {
            RentalHomeListing fromListing = (RentalHomeListing) getListing();
            listing.setPropertyId(fromListing.getPropertyId());
        }

        listing.setAddress1(mAddressLine1.getText().toString());
        listing.setCity(mCity.getText().toString());
        listing.setState(mState.getKeyForSingleValue(""));
        listing.setZip(mZip.getText().toString());
        listing.setPropertyType(BaseOption.queryOptionWithKey(realm, vertical, "pal_propertyType", mPropertyType.getKeyForSingleValue("")));

        return listing;
    }

    /**
     * Location group, toggled against the listing group by updateUIForValidationState.
     */
    private void setPropertyFieldsEnabled(boolean enabled) {
        mPropertyType.setEnabled(enabled);
        mAddressLine1.setEnabled(enabled);
        mCity.setEnabled(enabled);
        mState.setEnabled(enabled);
        mZip.setEnabled(enabled);
    }

    /**
     * Listing group, including the terms checkbox and the save and post buttons, so nothing can be
     * saved or posted before validation.
     */
    private void setListingFieldsEnabled(boolean enabled) {
        mValidatedAddressSection.setEnabled(enabled);
        getAddImagesView().setEnabled(enabled);
        mTitle.setEnabled(enabled);
        mPrice.setEnabled(enabled);
        mBedrooms.setEnabled(enabled);
        mBathrooms.setEnabled(enabled);
        mSquareFeet.setEnabled(enabled);
        mYearBuilt.setEnabled(enabled);
        mAcres.setEnabled(enabled);
        mDescription.setEnabled(enabled);
        mAvailableDate.setEnabled(enabled);
        mWasherDryer.setEnabled(enabled);
        mParking.setEnabled(enabled);
        mAirConditioning.setEnabled(enabled);
        mHeating.setEnabled(enabled);
        mUnit.setEnabled(enabled);
        mCommunity.setEnabled(enabled);
        mMinLeaseLength.setEnabled(enabled);
        mMaxLeaseLength.setEnabled(enabled);
        mSecurityDeposit.setEnabled(enabled);
        mOnApprovedCredit.setEnabled(enabled);
        mAmountRefundable.setEnabled(enabled);
        mPetDeposit.setEnabled(enabled);
        mMonthlyPetRent.setEnabled(enabled);
        mApplicationFee.setEnabled(enabled);
        mApplicationUrl.setEnabled(enabled);
        mCreditBackgroundCheck.setEnabled(enabled);
        mUtilities.setEnabled(enabled);
        mPets.setEnabled(enabled);
        mSmoking.setEnabled(enabled);
        mCatsEnabled.setEnabled(enabled);
        mDogsEnabled.setEnabled(enabled);
        mSmokingEnabled.setEnabled(enabled);
        mContactName.setEnabled(enabled);
        mCompany.setEnabled(enabled);
        mWebsite.setEnabled(enabled);
        mEmail.setEnabled(enabled);
        mPhone.setEnabled(enabled);

        // While the same-phone box is ticked, the cell field stays disabled even when the group is
        // enabled, because its text is mirrored from the main phone.
        if (enabled && mUseSamePhoneNumber.isChecked()) {
            mCellPhone.setEnabled(false);
        } else {
            mCellPhone.setEnabled(enabled);
        }

        mUseSamePhoneNumber.setEnabled(enabled);
        getTermsCheckbox().setEnabled(enabled);
        getSaveButton().setEnabled(enabled);
        getPostButton().setEnabled(enabled);
    }

    private void navigateToMyListings() {
        // The vertical is passed by ordinal. CLEAR_TOP together with finish() keeps this form out
        // of the back stack.
        Intent intent = new Intent(getContext(), MyListingsActivity.class);
        intent.putExtra("EXTRA_VERTICAL", mVertical.ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getLifecycleActivity().finish();
    }

    @Subscribe
    public void onCreateOrEditPropertyResponse(RentalHomeResponseEvents.CreateOrEditProperty event) {
        // The flag is set from the reply's error state before any error handling. A failed
        // validation therefore leaves the location editable and the listing fields locked.
        hideSubmitProgress();
        mIsPropertyAddressValidated = !event.hasError();
        updateUIForValidationState();

        // On an error the handler returns before the property id is stored, so mPropertyId keeps
        // its previous value.
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
            return;
        }

        // The new id is also written onto an attached listing, because populateListingFromForm
        // reads the property id from that listing when one exists.
        mPropertyId = event.propertyId;
        if (getListing() != null) {
            ((RentalHomeListing) getListing()).setPropertyId(mPropertyId);
        }
    }

    @Subscribe
    public void onSaveListingDraftResponse(RentalHomeResponseEvents.SaveListingDraft event) {
        // On a draft error the progress indicator is hidden and the user stays on the form. On
        // success they are taken to My Listings.
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
            hideSubmitProgress();
            return;
        }

        hideSubmitProgress();
        navigateToMyListings();
    }

    @Subscribe
    public void onSubmitResponse(RentalHomeResponseEvents.SaveListing event) {
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
            hideSubmitProgress();
            return;
        }

        // When the server reports the activation limit, navigation and hiding the progress
        // indicator wait until the explanatory dialog is dismissed. Otherwise navigation happens
        // at once.
        if (event.isActivationLimitExceeded) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.could_not_activate_listing)
                    .setMessage(R.string.for_rent_posting_limit_exceeded_message)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(dialog -> {
                        navigateToMyListings();
                        hideSubmitProgress();
                    })
                    .show();
        } else {
            navigateToMyListings();
        }
    }

    @Override
    @Subscribe
    public void onZipToCityStateResponse(GeocodeResponseEvents.ZipToCityState event) {
        // Error replies stop here, before the base handler would fill city and state from the
        // reply.
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
            return;
        }

        super.onZipToCityStateResponse(event);
    }

    @Subscribe
    public void onListingDetailResponse(HomeResponseEvents.ListingDetail event) {
        // Error replies are handled and dropped. Valid listing details go to the base
        // handleListingDetailResponse.
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
            return;
        }

        handleListingDetailResponse(event.listing);
    }

    @Override
    protected String getAnalyticsCategoryName() {
        return super.getAnalyticsCategoryName();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Builds the date from the picker values and formats it as MM/dd/yyyy. Calendar months are
        // zero-based, so picker month 0 is written as 01 and month 11 as 12.
        Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
        SimpleDateFormat sdf = getAvailableDateFormat();
        mAvailableDate.setValueText(sdf.format(calendar.getTime()));
    }

    @Override
    public void onCancelSaveAsDraft() {
        // When the user backs out of saving a draft after choosing sale, the rent button is
        // checked again to match the form still shown.
        mForRentButton.setChecked(true);
    }

    // TextWatcher

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Called only while the same-phone box is ticked, since this watcher is attached just
        // then. Each change to the main phone is copied in full into the cell field.
        mCellPhone.setText(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
