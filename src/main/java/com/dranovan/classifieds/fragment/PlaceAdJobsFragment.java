/*
 * Drives the job-ad posting form. It binds the layout's inputs, fills them from an existing job
 * listing, and builds a JobListing back from them. It talks to the server by posting request
 * events with postApiRequest and receiving replies in the @Subscribe handlers. Price works as a
 * loop: onStart, the promo-code button and package changes each send a PostingPrice request, and
 * onPostingPriceResponse sets the zero-price flag, header text and applied promo code before
 * updateUI shows or hides the billing and package views. Available contracts, the applied code and
 * a scroll flag live in fields and are saved across recreation. Submitting runs validate, then the
 * pay-range check, then a PostListing request.
 */
package com.dranovan.classifieds.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.activity.HowToApplyActivity;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.DialogHelper;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.MoneyTextWatcher;
import com.dranovan.classifieds.helper.PhoneNumberTextWatcher;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.JobListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.data.location.models.Location;
import com.dranovan.classifieds.model.PostingContract;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.feature.pal.AddImagesView;
import com.dranovan.classifieds.view.CustomCheckboxGroup;
import com.dranovan.classifieds.view.CustomRadioGroup;
import com.dranovan.classifieds.ui.views.CustomScrollView;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.ui.views.ExpandTextButton;
import com.dranovan.classifieds.ui.views.FormCheckbox;
import com.dranovan.classifieds.view.TextInputView;
import com.dranovan.classifieds.view.interaction.FieldValueCopyIfUneditedWatcher;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Jobs-vertical form on top of PlaceAdFragment. It passes itself as the click, touch and
 * value-change listener for its fields, and implements the ExpandOptionButton listener so that
 * picking a package re-prices the ad.
 */
public class PlaceAdJobsFragment extends PlaceAdFragment implements ExpandOptionButton.OnValueChangeListener{

    private TextInputView mJobTitle;
    private TextInputView mCompanyName;
    private ExpandOptionButton mCategory;
    private ExpandTextButton mDescription;
    private CustomRadioGroup mJobTypeRadioGroup;
    private FormCheckbox mDoNotDisplayEmail;
    private FormCheckbox mDoNotDisplayPhone;

    private CheckBox mPayRangeHourly;
    private CheckBox mPayRangeSalary;
    private CustomCheckboxGroup mPayRangeType;
    private LinearLayout mPayRangeFields;
    private TextInputView mPayFrom;
    private TextInputView mPayTo;

    private ExpandOptionButton mEducation;
    private ExpandTextButton mPositionResponsibilities;
    private ExpandTextButton mQualifications;
    private ExpandOptionButton mCompanyPerks;
    private ExpandOptionButton mYearsOfExperience;
    private ExpandTextButton mAdditionalInstructions;
    private ExpandOptionButton mHowToApply;
    private ExpandOptionButton mClosingDate;

    private TextInputView mZip;
    private TextInputView mContactName;
    private TextInputView mContactEmail;
    private TextInputView mContactPhone;
    private TextInputView mPromoCode;
    private ExpandOptionButton mCityState;
    private TextView mPriceHeader;

    /**
     * Promo code that the last price reply accepted, which can differ from the text typed in
     * mPromoCode. It becomes null when a typed code gave no discount or after a successful post,
     * and populateListingFromForm writes this value, not the typed text, into the listing.
     */
    private String mAppliedPromoCode = "";
    /**
     * Limits the renew-time jump to the promo field to one time. It is stored in the saved-state
     * bundle, so a recreated fragment does not jump again.
     */
    private boolean mRenewingScrolledToPromoField = false;
    /**
     * Locations from the last zip lookup. populateListingFromForm matches the chosen city slug
     * against them to set city and state. It stays null until a zip reply arrives.
     */
    private ArrayList<Location> mZipLocations;

    private ExpandOptionButton mPackage;
    private TextView mPackageHeader;
    private View mPackageDivider;
    private View mButtonApplyPromoCode;

    /**
     * Business contracts the ad may be posted under. It is set by newInstance, refilled in place
     * by the contracts reply and restored from saved state. An empty list hides the package views
     * in updateUI.
     */
    private ArrayList<PostingContract> mAvailableContracts;

    /**
     * True until the first onStart, so the initial price request goes out once per instance and
     * not on every return to the foreground.
     */
    private boolean mInitialStart = true;

    private FieldValueCopyIfUneditedWatcher mBillingFieldsValueCopyWatcher = new FieldValueCopyIfUneditedWatcher(); // used for auto populating billing information

    /**
     * Sets state straight on the new instance rather than through arguments, so after recreation
     * the contracts come back only from the saved bundle. updateListingPrice runs here before any
     * view exists. Its mPriceHeader null check keeps it off the UI, and initFormFields applies the
     * stored price and days again once the header is bound.
     */
    public static PlaceAdJobsFragment newInstance(Listing listing, ArrayList<PostingContract> availableContractsList, float listingPrice, int postingNumDays){
        final PlaceAdJobsFragment f = new PlaceAdJobsFragment();
        f.setListing(listing);
        f.mAvailableContracts = availableContractsList;
        f.updateListingPrice(listingPrice, postingNumDays);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes sure the list exists when the fragment was built without newInstance, so later
        // clear and addAll calls have a list to work on.
        if(mAvailableContracts == null){
            mAvailableContracts = new ArrayList<>();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mInitialStart){
            // The listing is passed only when editing, so the request can price that listing. A
            // new ad is priced with no promo code and no contract.
            getListingPrice(null, null, getEditingListing() ? getListing() : null);
            mInitialStart = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_place_ad_jobs, container, false);
        initVertical(Vertical.Jobs, v);
        setupUI(v);
        // Saved state is read after setupUI, so the restored contracts and promo code are applied
        // to views that already exist.
        loadSavedInstanceState(savedInstanceState);
        // Only a published (non-draft) listing that is being edited is fetched again. The
        // ListingDetail reply replaces the listing and refills the form, while a draft is used as
        // held locally.
        if(getEditingListing() && getListing().getPhase() != Listing.Phase.DRAFT){
            JobRequestEvents.ListingDetail request = new JobRequestEvents.ListingDetail();
            request.listingId = getListing().getId();
            postApiRequest(request);
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in loadSavedInstanceState. Renaming one side
        // silently loses that value on restore.
        outState.putString("mAppliedPromoCode", mAppliedPromoCode);
        outState.putBoolean("mRenewingScrolledToPromoField", mRenewingScrolledToPromoField);
        outState.putParcelableArrayList("mAvailableContracts", mAvailableContracts);
    }

    @Override
    protected void loadSavedInstanceState(Bundle savedInstanceState) {
        super.loadSavedInstanceState(savedInstanceState);
        // The base restore always runs first. A null bundle means a fresh start, and the fields
        // keep their values from newInstance or onCreate.
        if(savedInstanceState == null){
            return;
        }
        mAppliedPromoCode = savedInstanceState.getString("mAppliedPromoCode");
        mRenewingScrolledToPromoField = savedInstanceState.getBoolean("mRenewingScrolledToPromoField");
        mAvailableContracts = savedInstanceState.getParcelableArrayList("mAvailableContracts");
        // Re-applies visibility for the restored contracts and price flag, then schedules a scroll
        // to the top.
        updateUI();
        scrollToTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the flag checked inside scrollToPromoCodeFieldIfNeeded limits
        // the delayed scroll to once while renewing.
        scrollToPromoCodeFieldIfNeeded();
    }

    /**
     * Binds every form view and wires its listeners. Order matters: initRadioGroups and
     * initPayRangeType create the groups that addRequiredFields, initValueChangeWatchForDraft and
     * addPersistFields use later. mPackage, mPackageHeader and mPackageDivider must be bound
     * before initPackageField and updateUI touch them.
     */
    protected void initFormFields(View v){
        initRadioGroups(v);

        mPriceHeader                    = (TextView)v.findViewById(R.id.price_header);

        mJobTitle                       = (TextInputView)v.findViewById(R.id.edit_job_title);
        mCompanyName                    = (TextInputView)v.findViewById(R.id.edit_company_name);
        mZip                            = (TextInputView)v.findViewById(R.id.edit_zip);
        mContactName                    = (TextInputView)v.findViewById(R.id.edit_contact_name);
        mContactEmail                   = (TextInputView)v.findViewById(R.id.edit_contact_email);
        mContactPhone                   = (TextInputView)v.findViewById(R.id.edit_phone_number);
        // Formats the phone number as the user types.
        mContactPhone.addTextChangedListener(new PhoneNumberTextWatcher(mContactPhone.getEditText()));
        mPromoCode                      = (TextInputView)v.findViewById(R.id.edit_promo_code);
        mCategory                       = (ExpandOptionButton)v.findViewById(R.id.job_category_button);
        mCityState                      = (ExpandOptionButton)v.findViewById(R.id.city_state_button);
        mEducation                      = (ExpandOptionButton)v.findViewById(R.id.education_lvl_button);
        mHowToApply                    = (ExpandOptionButton)v.findViewById(R.id.how_to_apply_button);
        mYearsOfExperience              = (ExpandOptionButton)v.findViewById(R.id.years_of_experience_button);
        mCompanyPerks                   = (ExpandOptionButton)v.findViewById(R.id.company_perks);
        mPositionResponsibilities       = (ExpandTextButton)v.findViewById(R.id.position_responsibilities_button);
        mQualifications                 = (ExpandTextButton)v.findViewById(R.id.position_qualifications_button);
        mAdditionalInstructions         = (ExpandTextButton)v.findViewById(R.id.additional_instructions_button);
        mClosingDate                    = (ExpandOptionButton)v.findViewById(R.id.closing_date_button);
        setAddImagesView((AddImagesView) v.findViewById(R.id.add_photo));
        mDescription                    = (ExpandTextButton)v.findViewById(R.id.position_description_button);

        mDoNotDisplayEmail              = (FormCheckbox)v.findViewById(R.id.check_do_not_display_email);
        mDoNotDisplayPhone              = (FormCheckbox)v.findViewById(R.id.check_do_not_display_phone);

        mPayRangeFields                 = (LinearLayout)v.findViewById(R.id.pay_range_fields);
        mPayFrom                        = (TextInputView)v.findViewById(R.id.edit_pay_from);
        mPayTo                          = (TextInputView)v.findViewById(R.id.edit_pay_to);
        initPayRangeType(v);
        // Both pay fields get a money formatter that runs as the user types.
        mPayFrom.addTextChangedListener(new MoneyTextWatcher(mPayFrom.getEditText()));
        mPayTo.addTextChangedListener(new MoneyTextWatcher(mPayTo.getEditText()));

        mPackage                        = (ExpandOptionButton)v.findViewById(R.id.package_button);
        // Package picks reach this fragment's onValueChanged, which asks for a new price.
        mPackage.addOnValueChangeListener(this);
        mPackageHeader                  = (TextView)v.findViewById(R.id.package_sub_header);
        mPackageDivider                 = v.findViewById(R.id.package_divider);


        // scrollview
        final CustomScrollView scrollView = (CustomScrollView)v.findViewById(R.id.custom_scroll_view);
        // Limits the image picker to a single selection and registers it with the scroll view as
        // an interceptable child.
        getAddImagesView().setSingleSelction(true);
        scrollView.registerScrollInterceptable(getAddImagesView());

        // The header view exists only from here on, so the price and days stored before binding
        // are shown now.
        updateListingPrice(getPostingPrice(), getPostingNumDays());
        mYearsOfExperience.setSuffix(getResources().getString(R.string.experience));

        // Ties the zip field to the city selector. The lookup reply arrives in
        // onGetLocationsByZipResponse.
        addZipFieldUpdateLocations(mZip, mCityState);

        // Each string key names an option set for the Jobs vertical. The last argument is true
        // only for company perks, the one field here that populateListingFromForm reads with
        // getKeysForMultiValue.
        initExpandOptionButton(v, R.id.job_category_button, "category", false);
        initExpandHowToApplyButton(v, R.id.how_to_apply_button);
        initExpandOptionButton(v, R.id.education_lvl_button, "educationLevel", false);
        initExpandOptionButton(v, R.id.years_of_experience_button, "yearsOfExperience", false);
        initExpandOptionButton(v, R.id.company_perks, "companyPerks", true);
        // The city selector starts with no options. They are filled when a zip lookup returns.
        initExpandOptionButton(mCityState, new ArrayList<SelectValue>(), getResources().getString(R.string.city), false);
        initExpandTextButton(v, R.id.position_description_button);
        initExpandTextButton(v, R.id.position_responsibilities_button);
        initExpandTextButton(v, R.id.position_qualifications_button);
        initExpandTextButton(v, R.id.additional_instructions_button);
        initExpandOptionButton(v, R.id.closing_date_button, "closingDate", false);
        initContactFormFields(v, "state");
        initUserAddressFormFields(v);
        initAddImagesView(v, R.id.add_photo);

        // Needs mAvailableContracts, which onCreate has already made non-null.
        initPackageField();

        mButtonApplyPromoCode = v.findViewById(R.id.button_apply_promo_code);
        // Clicks land in onClick, which prices the form with the typed promo code.
        mButtonApplyPromoCode.setOnClickListener(this);

        // register the fields that must be filled in
        addRequiredFields(mJobTitle, mCompanyName, mCategory, mDescription, mZip, mCityState, mJobTypeRadioGroup,
                mContactName, mContactEmail, mContactPhone, mHowToApply);

        // On the phone field, Next or Previous hides the keyboard instead of moving focus, and
        // returning true consumes the action. Other actions return false and get the default
        // handling.
        mContactPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    View currFocus = getLifecycleActivity().getCurrentFocus();
                    if (currFocus != null) {
                        InputMethodManager inputManager = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(currFocus.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });


        initValueChangeWatchForDraft();

        // Runs after the contact, zip and phone fields are bound, because the copy watchers read
        // them.
        initUserBillingFields(v);

        // Applies contract and price visibility before the first layout.
        updateUI();
        scrollToTop();//override previous scroll since ui has changed

        // Hands these fields to the base class for persisting. mPackage is not among them.
        addPersistFields(mJobTitle, mCompanyName, mZip, mContactName, mContactEmail, mContactPhone, mPromoCode,
                mCategory, mCityState, mPayRangeType, mPayFrom, mPayTo, mEducation, mYearsOfExperience, mCompanyPerks,
                mHowToApply, mPositionResponsibilities, mQualifications, mAdditionalInstructions, mClosingDate,
                mDescription, mJobTypeRadioGroup, mDoNotDisplayEmail, mDoNotDisplayPhone);
    }

    @Override
    protected void initUserBillingFields(View v) {
        super.initUserBillingFields(v);

        mBillingFieldsValueCopyWatcher.addChangeListenerToFill(mContactName.getEditText(), getBillingFirstName().getEditText(), new FieldValueCopyIfUneditedWatcher.FillMethod() {
            @Override
            public String fill(String value) {
                // indexOf finds the first space, so a name that starts with a space gives index 0
                // and an empty first name.
                int index = value.indexOf(" ");
                if(index != -1){
                    return value.substring(0, index);
                }
                return value;
            }
        });

        mBillingFieldsValueCopyWatcher.addChangeListenerToFill(mContactName.getEditText(), getBillingLastName().getEditText(), new FieldValueCopyIfUneditedWatcher.FillMethod() {
            @Override
            public String fill(String value) {
                int index = value.indexOf(" ");
                String last = "";
                if(index != -1){
                    // Takes everything after the first space, so middle names end up in the last
                    // name.
                    last = value.substring(index+1, value.length());
                }
                return last;
            }
        });

        // Zip and phone are copied unchanged.
        mBillingFieldsValueCopyWatcher.addChangeListenerToFill(mZip.getEditText(), getBillingZip().getEditText());
        mBillingFieldsValueCopyWatcher.addChangeListenerToFill(mContactPhone.getEditText(), getBillingPhone().getEditText());
    }

    @Override
    protected void setupUI(View v){
        super.setupUI(v);
        // When renewing, scrolls to the promo code field. scrollToPromoCodeField checks that
        // getView() is not null before it scrolls.
        if(getRenewingListing()){
            scrollToPromoCodeField();
        }
    }

    /**
     * Builds the package options as a blank-key default entry followed by one entry per contract,
     * then pre-selects the first real contract. With 2 contracts the list holds 3 entries and
     * data.get(1) is the first contract. With no contracts only the default exists and nothing is
     * selected. A null list gives an empty selector.
     */
    private void initPackageField(){
        // Returns early if the package button isn't bound yet.
        if(mPackage == null){
            return;
        }

        ArrayList<SelectValue> data = new ArrayList<>();
        if(mAvailableContracts != null){
            // add default contract
            SelectValue defaultSelectValue = new SelectValue();
            // The empty key marks the default package, which getKeyForSingleValue("") reads back
            // the same way as no selection.
            defaultSelectValue.key = "";
            defaultSelectValue.name = getResources().getString(R.string.default_business_package_name);
            data.add(defaultSelectValue);

            for(PostingContract contract : mAvailableContracts){
                data.add(contract.getAsSelectValue());
            }
        }

        initExpandOptionButton(mPackage, data, getResources().getString(R.string.select_business_package), false);
        if(data.size() > 1) {
            // auto-select the first contract since there's a blank default contract
            mPackage.setSelectedValue(data.get(1));
        }
    }

    /**
     * Registers this fragment for value changes on the text inputs, the job-type group, the image
     * view, the two hide checkboxes and the pay fields. The expand buttons are not in this list.
     */
    protected void initValueChangeWatchForDraft(){
        super.initValueChangeWatchForDraft();
        mJobTitle.setOnValueChangedListener(this);
        mCompanyName.setOnValueChangedListener(this);
        mZip.setOnValueChangedListener(this);
        mContactName.setOnValueChangedListener(this);
        mContactEmail.setOnValueChangedListener(this);
        mContactPhone.setOnValueChangedListener(this);
        mPromoCode.setOnValueChangedListener(this);
        mJobTypeRadioGroup.setOnValueChangedListener(this);
        getAddImagesView().setOnValueChangedListener(this);
        mDoNotDisplayEmail.setOnValueChangedListener(this);
        mDoNotDisplayPhone.setOnValueChangedListener(this);

        mPayRangeType.setOnValueChangedListener(this);
        mPayFrom.setOnValueChangedListener(this);
        mPayTo.setOnValueChangedListener(this);
    }

    /**
     * Sends any touch on a form or billing field to this fragment's touch handler. The job-type
     * group is created in code rather than taken from the layout, so each of its buttons is
     * registered on its own.
     */
    protected void initTouchListenersToWatchForCreateListingStart(){
        super.initTouchListenersToWatchForCreateListingStart();
        mJobTitle.setOnTouchListener(this);
        mCompanyName.setOnTouchListener(this);
        mZip.setOnTouchListener(this);
        mContactName.setOnTouchListener(this);
        mContactEmail.setOnTouchListener(this);
        mContactPhone.setOnTouchListener(this);
        mPromoCode.setOnTouchListener(this);
        mButtonApplyPromoCode.setOnTouchListener(this);
        
        mCategory.setOnTouchListener(this);
        mCityState.setOnTouchListener(this);
        mEducation.setOnTouchListener(this);
        mYearsOfExperience.setOnTouchListener(this);
        mCompanyPerks.setOnTouchListener(this);
        mHowToApply.setOnTouchListener(this);
        mPositionResponsibilities.setOnTouchListener(this);
        mQualifications.setOnTouchListener(this);
        mAdditionalInstructions.setOnTouchListener(this);
        mClosingDate.setOnTouchListener(this);
        mDescription.setOnTouchListener(this);

        for(int i = 0; i < mJobTypeRadioGroup.getButtonCount(); i++){
            mJobTypeRadioGroup.getButtonAtIndex(i).setOnTouchListener(this);
        }

        mDoNotDisplayEmail.setOnTouchListener(this);
        mDoNotDisplayPhone.setOnTouchListener(this);
        mPayRangeHourly.setOnTouchListener(this);
        mPayRangeSalary.setOnTouchListener(this);

        mPackage.setOnTouchListener(this);

        // Payment
        getBillingCardNumber().setOnTouchListener(this);
        getBillingExpirationMonth().setOnTouchListener(this);
        getBillingExpirationYear().setOnTouchListener(this);
        getBillingSecurityCode().setOnTouchListener(this);
        getBillingFirstName().setOnTouchListener(this);
        getBillingLastName().setOnTouchListener(this);
        getBillingAddress1().setOnTouchListener(this);
        getBillingAddress2().setOnTouchListener(this);
        getBillingZip().setOnTouchListener(this);
        getBillingCity().setOnTouchListener(this);
        getBillingState().setOnTouchListener(this);
        getBillingPhone().setOnTouchListener(this);
    }

    /**
     * Labels the four job-type buttons from the employerStatus options in stored order: option 0
     * goes to part time, 1 to full time, 2 to contract and 3 to temporary. Each button is tagged
     * with its option's key, which populateListingFromForm reads back and populateFormFromListing
     * matches against.
     */
    private void initRadioGroups(View view){
        mJobTypeRadioGroup = new CustomRadioGroup(getLifecycleActivity());
        RadioButton partTimeButton = (RadioButton)view.findViewById(R.id.part_time_button);
        RadioButton fullTimeButton = (RadioButton)view.findViewById(R.id.full_time_button);
        RadioButton contractButton = (RadioButton)view.findViewById(R.id.contract_button);
        RadioButton temporaryButton = (RadioButton)view.findViewById(R.id.temporary_button);

        List<BaseOption> employeeOptions = BaseOption.queryOptions(Vertical.Jobs, "employerStatus");
        // size() > 3 means at least four options, one per button. Any extra options are ignored.
        // With fewer than four, the buttons keep their layout text and get no tag.
        if(employeeOptions.size() > 3){
            partTimeButton.setText(employeeOptions.get(0).getName());
            partTimeButton.setTag(employeeOptions.get(0).getKey());
            fullTimeButton.setText(employeeOptions.get(1).getName());
            fullTimeButton.setTag(employeeOptions.get(1).getKey());
            contractButton.setText(employeeOptions.get(2).getName());
            contractButton.setTag(employeeOptions.get(2).getKey());
            temporaryButton.setText(employeeOptions.get(3).getName());
            temporaryButton.setTag(employeeOptions.get(3).getKey());
        }

        mJobTypeRadioGroup.addRadioButton(partTimeButton);
        mJobTypeRadioGroup.addRadioButton(fullTimeButton);
        mJobTypeRadioGroup.addRadioButton(contractButton);
        mJobTypeRadioGroup.addRadioButton(temporaryButton);
    }

    /**
     * Puts the two pay-type checkboxes in a group and routes their clicks to onClick, where
     * checking one unchecks the other. The tags "hourly" and "salary" are looked up as
     * payRangeType keys on save and matched on reload.
     */
    private void initPayRangeType(View view){
        mPayRangeType = new CustomCheckboxGroup(getLifecycleActivity());
        mPayRangeHourly = (CheckBox) view.findViewById(R.id.pay_range_hourly_button);
        mPayRangeSalary = (CheckBox) view.findViewById(R.id.pay_range_salary_button);

        mPayRangeHourly.setOnClickListener(this);
        mPayRangeSalary.setOnClickListener(this);

        mPayRangeType.addButton(mPayRangeHourly);
        mPayRangeType.addButton(mPayRangeSalary);

        mPayRangeHourly.setTag("hourly");
        mPayRangeSalary.setTag("salary");
    }

    /**
     * Switches both pay suffixes between per-hour and per-year text and shows the pay fields only
     * when asked. Clicks pass clearValues true, so an amount typed for one pay type is never kept
     * under the other. Reloading from a listing passes false to keep the values just filled in.
     */
    private void updatePayRangeFields(boolean showHourly, boolean showRangeFields, boolean clearValues){
        mPayFrom.setSuffix(getResources().getString(showHourly ? R.string.per_hr : R.string.per_yr));
        mPayTo.setSuffix(getResources().getString(showHourly ? R.string.per_hr : R.string.per_yr));
        mPayRangeFields.setVisibility(showRangeFields ? View.VISIBLE : View.GONE);

        if(clearValues){
            mPayFrom.setText(null);
            mPayTo.setText(null);
        }
    }

    /**
     * Opens a separate screen instead of an inline list. The button is recorded with
     * setEditingExpandOptionButton so the result under ACTIVITY_FIELD_SELECT can be applied to it,
     * and the current value is sent as EXTRA_INITIAL_VALUE. The screen launched is the one in
     * feature.pal.activities, not the imported HowToApplyActivity whose option helpers are used
     * elsewhere here.
     */
    private void initExpandHowToApplyButton(View view, int id){
        ExpandOptionButton eob = (ExpandOptionButton)view.findViewById(id);

        eob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ExpandOptionButton button = ExpandOptionButton.getExpandOptionButtonFromView(v);
                // Ignores clicks from views that don't resolve to an ExpandOptionButton.
                if(button == null) return;
                removeFocusFromFields();
                setEditingExpandOptionButton(button);
                Intent intent = new Intent(getLifecycleActivity(), com.dranovan.classifieds.feature.pal.activities.HowToApplyActivity.class);
                intent.putExtra("EXTRA_INITIAL_VALUE", (java.io.Serializable) button.getFirstSelectedValue());
                startActivityForResult(intent, ACTIVITY_FIELD_SELECT);
            }
        });
    }

    protected void setupEditingRemoteListing() {
        // After the base sets up a remote listing for editing, refreshes the billing and package
        // visibility for the edit case.
        super.setupEditingRemoteListing();
        updateUI();
    }

    /**
     * Recomputes visibility from the listing state, the zero-price flag and the contracts. It is
     * called after each price reply, contract reply and restore. The bottom bar and promo button
     * are only ever hidden here, never shown again.
     */
    private void updateUI(){
        if(getEditingListing() && !getRenewingListing() && getListing().getPhase() != Listing.Phase.DRAFT){
            // editing a published listing without renewing: no charges,
            // hide bottom bar because editing is free
            // and don't allow them to apply promo code.
            getBottomChargesBar().setVisibility(View.GONE);
            mButtonApplyPromoCode.setVisibility(View.GONE);
        }

        //billing fields are not shown if card is not needed
        final boolean chargeRequired = !getZeroPrice();
        // Billing inputs appear and become required only when the price is above zero. Editing a
        // published ad priced 0 hides them, and the 75 fallback price shows them.
        getBillingFieldsWrapper().setVisibility(chargeRequired ? View.VISIBLE : View.GONE);
        updateBillingFieldRequiredness(chargeRequired);

        // Package views show only when there is at least one contract.
        Boolean hasContracts = mAvailableContracts != null && mAvailableContracts.size() > 0;
        mPackage.setVisibility(hasContracts ? View.VISIBLE : View.GONE);
        mPackageHeader.setVisibility(hasContracts ? View.VISIBLE : View.GONE);
        mPackageDivider.setVisibility(hasContracts ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the header's two format slots with the day count and a US-dollar amount: 60 days at 75
     * gives "60" and "$75.00". This is skipped while views are unbound, as when newInstance calls
     * it.
     */
    protected void updateListingPrice(float price, int listingLength){
        super.updateListingPrice(price, listingLength);

        if(mPriceHeader != null) {
            final NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
            final String priceHeaderFormat = getResources().getString(R.string.jobs_post_ad_info_header);
            String priceHeader = String.format(priceHeaderFormat, "" + listingLength, formatter.format(price));
            mPriceHeader.setText(priceHeader);
        }
    }

    /**
     * Sends a PostingPrice request along with the renewing flag. A null or non-job listing is sent
     * as null, and null promoCode and contractKey mean none. The reply arrives in
     * onPostingPriceResponse.
     */
    private void getListingPrice(String promoCode, String contractKey, Listing editingListing){
        JobListing listing;
        if(editingListing instanceof JobListing){
            listing = (JobListing)editingListing;
        } else {
            listing = null;
        }
        postApiRequest(new JobRequestEvents.PostingPrice(listing, getRenewingListing(), promoCode, contractKey));
    }

    @Override
    protected void displayPostSuccessAlertDialog(){
        super.displayPostSuccessAlertDialog();
        mPromoCode.setText(null);
        mAppliedPromoCode = null;
        getListingPrice(null, null, null);
    }

    @Subscribe
    public void onAvailableContractsResponse(JobResponseEvents.AvailableContracts response){
        mAvailableContracts.clear();
        if(response != null && response.contracts != null && !response.hasError()) {
            mAvailableContracts.addAll(response.contracts);
        }

        if(mPackage != null){
            initPackageField();
            updateUI();
            scrollToTop();
        }
    }

    @Subscribe
    public void onPostingPriceResponse(JobResponseEvents.PostingPrice response){
        float price;
        final int listingDays;
        final float listingPriceDiscount;

        Boolean hasCachedListing = getListing() != null && getListing().getPhase() != Listing.Phase.DRAFT && getEditingListing() && !getRenewingListing();
        if(hasCachedListing){
            // no cost to modify a listing
            price = 0;
        } else {
            // default listing fee
            price = 75f;
        }

        if(response == null || response.cartCalculation == null || response.hasError()){
            listingPriceDiscount = 0;
            listingDays = 60;
        } else {
            price = response.cartCalculation.getDueNowAmount();
            listingPriceDiscount = response.cartCalculation.getListingOriginalAmount() - response.cartCalculation.getChargedAmount();
            listingDays = response.cartCalculation.getListingLength();
        }

        // A typed code with a discount of 0 or less is reported as not found and not applied. This
        // includes a failed request. Otherwise the typed text, even when empty, becomes the
        // applied code.
        if(!TextUtils.isEmpty(mPromoCode.getText().toString()) && listingPriceDiscount <= 0){
            DialogHelper.showAlert(getLifecycleActivity(), null, getResources().getString(R.string.promo_code_not_found));
            mAppliedPromoCode = null;
        }else{
            mAppliedPromoCode = mPromoCode.getText().toString();
        }

        // A price of zero or less marks the ad free, which hides billing in updateUI.
        setZeroPrice(price <= 0);
        updateListingPrice(price, listingDays);
        updateUI();

        // Hides the progress that the promo-code button showed, if any.
        if(getSubmitProgress() != null){
            hideSubmitProgress();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_apply_promo_code:
                // Shows progress, which onPostingPriceResponse hides, then prices the current form
                // with the typed code and the chosen contract key.
                showSubmitProgress(R.string.validating);
                getListingPrice(mPromoCode.getText().toString(), mPackage.getKeyForSingleValue(""), populateListingFromForm());
                break;
            case R.id.pay_range_hourly_button:
                // Unchecks the other box so hourly and salary stay exclusive. hasEmptyValue is
                // read after this click has toggled the box, so unchecking hourly hides the pay
                // fields and clears them.
                mPayRangeSalary.setChecked(false);
                updatePayRangeFields(true, !mPayRangeType.hasEmptyValue(), true);
                break;
            case R.id.pay_range_salary_button:
                mPayRangeHourly.setChecked(false);
                updatePayRangeFields(false, !mPayRangeType.hasEmptyValue(), true);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void attemptSubmit(){
        if(validate()){
            if(validatePriceRange(mPayFrom, mPayTo, getString(R.string.invalid_pay_range), getString(R.string.max_pay_greater_min))){
                submit();
            } else {
                scrollToField(mPayFrom, getRelativeTop(mPayFrom));
            }
        }
    }

    /**
     * Builds the listing from the form. For a draft, its id is recorded with setPostingDraftId
     * before posting. Photos go with the request, and the reply arrives in onSubmitResponse.
     */
    private void submit(){
        JobListing listing = (JobListing)populateListingFromForm();
        if(listing.getPhase() == Listing.Phase.DRAFT){
            setPostingDraftId(listing.getId());
        }
        showSubmitProgress();
        postApiRequest(new JobRequestEvents.PostListing(listing, getAddImagesView().getPhotos()));
    }

    @Override
    public void populateFormFromListing(){
        super.populateFormFromListing();

        if(getListing() == null || !(getListing() instanceof JobListing)){
            return;
        }

        DataStore.Companion.getRealm();
        final JobListing listing = (JobListing)getListing();

        final String closingDate;
        // Uses the same MM/dd/yyyy pattern that populateListingFromForm parses, so the closing
        // date survives a round trip. A null date becomes empty text.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        if(listing.getClosingDate() != null){
            closingDate = sdf.format(listing.getClosingDate());
        } else {
            closingDate = "";
        }

        String jobType = listing.getJobType() != null ? listing.getJobType().getKey() : "";

        SelectValue applyValue;
        // A Url listing becomes the website option carrying its URL. Any other apply method
        // becomes the selectOptionForKsl option.
        if(listing.getApplyMethod() == JobListing.ApplyMethod.Url){
            applyValue = HowToApplyActivity.selectOptionForWebsite(listing.getApplicationUrl());
        }else{
            applyValue = HowToApplyActivity.selectOptionForKsl();
        }


        // City and state become a selection only when both are present. The key is the location
        // slug, the same form populateListingFromForm compares against the zip locations.
        if( !TextUtils.isEmpty(listing.getCity()) && !TextUtils.isEmpty(listing.getState())){
            Location l = Location.Companion.buildFromCityState(listing.getCity(), listing.getState());
            SelectValue value = new SelectValue();
            value.key = l.getSlug();
            value.name = l.getDisplayText();
            mCityState.setSelectedValue(value);
            mCityState.setVisibility(View.VISIBLE);

        }
        mZip.setText(listing.getZip());
        mDescription.setValueText(listing.getDescription());
        mClosingDate.setSelectedValue(SelectValue.buildFrom(closingDate));
        mCategory.setSelectedValue(SelectValue.buildFrom(listing.getCategory()));
        mCompanyName.setText(listing.getCompanyName());
        mJobTitle.setText(listing.getJobTitle());
        mEducation.setSelectedValue(SelectValue.buildFrom(listing.getEducationLevel()));
        mJobTypeRadioGroup.selectWithValueTag(jobType);
        mHowToApply.setSelectedValue(applyValue);
        mContactName.setText(listing.getContactName());
        mContactEmail.setText(listing.getEmail());
        mContactPhone.setText(listing.getPhone());
        mDoNotDisplayEmail.setChecked(listing.isEmailHidden());
        mDoNotDisplayPhone.setChecked(listing.isPhoneHidden());
        mAdditionalInstructions.setValueText(listing.getAdditionalInstructions());
        // A null value leaves the years field as it was.
        if(listing.getYearsOfExperience() != null){
            mYearsOfExperience.setSelectedValue(SelectValue.buildFrom(listing.getYearsOfExperience()));
        }
        mCompanyPerks.setSelectedValues(SelectValue.buildFrom(listing.getCompanyPerks()));
        mQualifications.setValueText(listing.getQualifications());
        mPositionResponsibilities.setValueText(listing.getResponsibilities());
        mPromoCode.setText(listing.getPromoCode());
        if(listing.getPayRangeType() != null){
            mPayRangeType.selectWithValueTag(listing.getPayRangeType().getKey());
        }


        // Amounts of zero or less are not written, so the field stays empty. The fields are shown
        // with their values kept because clearValues is false.
        if(listing.isSalary()){
            if(FormatHelper.stripNumberGetValue(listing.getSalaryFrom()) > 0) {
                mPayFrom.setText(listing.getSalaryFrom());
            }
            if(FormatHelper.stripNumberGetValue(listing.getSalaryTo()) > 0){
                mPayTo.setText(listing.getSalaryTo());
            }
            updatePayRangeFields(false, true, false);
        }else if(listing.isHourly()){
            if(FormatHelper.stripNumberGetValue(listing.getHourlyFrom()) > 0){
                mPayFrom.setText(listing.getHourlyFrom());
            }
            if(FormatHelper.stripNumberGetValue(listing.getHourlyTo()) > 0){
                mPayTo.setText(listing.getHourlyTo());
            }
            updatePayRangeFields(true, true, false);
        }
        getAddImagesView().setPhotos(listing.getPhotos());

    }

    @Override
    public Listing populateListingFromForm() {
        final Realm realm = DataStore.Companion.getRealm();
        final Vertical v = Vertical.Jobs;

        Date closingDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        // An empty or unparsable closing date leaves it null.
        try {
            closingDate = sdf.parse(mClosingDate.getKeyForSingleValue(""));
        } catch (ParseException e) {
            // ignore
        }

        final JobListing listing = (JobListing)createListingForSave();
        String citySlug = mCityState.getKeyForSingleValue("");
        // City and state are set only when the selected slug matches a location from the last zip
        // lookup, ignoring case. Without a zip reply they stay as createListingForSave left them.
        if(mZipLocations != null) {
            for(Location loc : mZipLocations) {
                if(loc.getSlug().equalsIgnoreCase(citySlug)) {
                    listing.setCity(loc.getCity());
                    listing.setState(loc.getState());
                }
            }
        }
        listing.setZip(mZip.getText().toString());
        listing.setDescription(mDescription.getValueText());
        listing.setClosingDate(closingDate);
        listing.setCategory(Category.queryParentCategory(realm, v, mCategory.getKeyForSingleValue("")));
        listing.setCompanyName(mCompanyName.getText().toString());
        listing.setJobTitle(mJobTitle.getText().toString());
        listing.setEducationLevel(BaseOption.queryOptionWithKey(realm, v, "educationLevel", mEducation.getKeyForSingleValue("")));
        listing.setJobType(BaseOption.queryOptionWithKey(realm, v, "employerStatus", mJobTypeRadioGroup.getSelectedValueTag("")));
        listing.setContactName(mContactName.getText().toString());
        listing.setEmail(mContactEmail.getText().toString());
        listing.setPhone(mContactPhone.getText().toString());
        listing.setEmailHidden(mDoNotDisplayEmail.isChecked());
        listing.setPhoneHidden(mDoNotDisplayPhone.isChecked());
        listing.setAdditionalInstructions(mAdditionalInstructions.getValueText());
        listing.setYearsOfExperience(BaseOption.queryOptionWithKey(realm, v, "yearsOfExperience", mYearsOfExperience.getKeyForSingleValue("")));
        listing.setCompanyPerks(BaseOption.queryOptionsWithKeys(realm, v, "companyPerks", mCompanyPerks.getKeysForMultiValue()));
        listing.setQualifications(mQualifications.getValueText());
        listing.setResponsibilities(mPositionResponsibilities.getValueText());
        // Uses the applied code, not the typed text, so a code the price reply rejected is not
        // sent.
        listing.setPromoCode(mAppliedPromoCode);
        listing.setContractId(mPackage.getKeyForSingleValue(""));
        // The apply method is Url only when the selected key equals WEBSITE's string. Any other
        // key or no selection gives Default.
        listing.setApplyMethod( HowToApplyActivity.ApplicationMethod.WEBSITE.toString().equals(mHowToApply.getKeyForSingleValue("")) ? JobListing.ApplyMethod.Url : JobListing.ApplyMethod.Default);

        SelectValue applyValue = mHowToApply.getFirstSelectedValue();
        // The selected option's name is stored as the application URL whatever the method is.
        if(applyValue != null){
            listing.setApplicationUrl(applyValue.name);
        }

        listing.setPayRangeType(BaseOption.queryOptionWithKey(realm, v, "payRangeType", mPayRangeType.getSelectedValueTag("")));
        // All four pay amounts are cleared first so a change of pay type drops the old pair. Only
        // the pair for the chosen type is set, and none when no type is chosen.
        listing.setHourlyFrom(null);
        listing.setHourlyTo(null);
        listing.setSalaryFrom(null);
        listing.setSalaryTo(null);
        if(listing.isHourly()){
            listing.setHourlyFrom(mPayFrom.getText().toString());
            listing.setHourlyTo(mPayTo.getText().toString());
        } else if(listing.isSalary()){
            listing.setSalaryFrom(mPayFrom.getText().toString());
            listing.setSalaryTo(mPayTo.getText().toString());
        }

        listing.setRenew(getRenewingListing());
        return listing;
    }

    @Subscribe
    public void onSubmitResponse(JobResponseEvents.PostListing response){
        // Passes the post reply and its listing to the base's completion handling.
        onSubmitListingCompleted(response, response.response, response.listing);
    }

    @Subscribe
    public void onGetLocationsByZipResponse(JobResponseEvents.GetLocationsByZip response){
        mZipLocations = getLocationsFromZipToLocationResponse(response);
        initExpandOptionButton(mCityState,
                getLocationSelectValuesFromZipToLocationResponse(response),
                getResources().getString(R.string.city), false);
        mCityState.setVisibility(View.VISIBLE);
        super.onZipToLocationsResponse(response);
    }

    private void scrollToPromoCodeFieldIfNeeded(){
        // When renewing, schedules one jump 100 ms later. The flag is set before posting, so later
        // resumes skip it.
        if(getRenewingListing() && !mRenewingScrolledToPromoField){
            mRenewingScrolledToPromoField = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToPromoCodeField();
                }
            }, 100);
        }
    }

    /**
     * The scroll offset is the wrapper's top minus the scroll view's top, both from
     * getRelativeTop. A wrapper at 1400 and a scroll view at 200 gives scrollTo(0, 1200).
     */
    private void scrollToPromoCodeField(){
        if(getView() != null){

            final int y = getRelativeTop(getView().findViewById(R.id.promo_code_wrapper));

            ScrollView scrollView = (ScrollView)getView().findViewById(R.id.custom_scroll_view);
            if(scrollView != null){
                scrollView.scrollTo(0, y - getRelativeTop(scrollView));
            }
        }
    }

    /**
     * Scrolls to the top 200 ms later on the main thread. Callers use it after updateUI changes
     * which sections are visible.
     */
    private void scrollToTop(){
        if(getView() != null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrollView sv = (ScrollView)getView().findViewById(R.id.custom_scroll_view);
                    if(sv != null){
                        getRelativeTop(sv);
                        sv.scrollTo(0, 0);
                    }
                }
            }, 200);
        }
    }

    /**
     * Reports the parent category name of the chosen category, falling back to the base value when
     * none is selected or found.
     */
    protected String getAnalyticsCategoryName(){
        Category category = Category.queryParentCategory(DataStore.Companion.getRealm(), mVertical, mCategory.getKeyForSingleValue(""));
        if(category != null){
            return category.getName();
        } else {
            return super.getAnalyticsCategoryName();
        }
    }

    @Subscribe
    public void onListingDetailResponse(JobResponseEvents.ListingDetail event){
        if ( ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
            return;
        }

        setListing(event.listing);
        populateFormFromListing();
    }

    @Override
    public void onValueChanged(ExpandOptionButton button) {
        if(button == mPackage){
            getListingPrice(mPromoCode.getText().toString(), mPackage.getKeyForSingleValue(""), populateListingFromForm());
        }
    }
}
