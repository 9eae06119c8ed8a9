/*
 * Builds the place-ad form for a home-for-sale listing on top of PlaceAdFragment. initFormFields
 * binds the inflated widgets, then hands them to the base class's required, persisted,
 * draft-change and touch tracking. Data moves two ways: populateFormFromListing copies a
 * HomeListing into the widgets by looking up option records in the Realm store, and
 * populateListingFromForm reads the widgets back into a new HomeListing by turning selected keys
 * into BaseOption records. Submitting runs validate and then posts a
 * HomeRequestEvents.PostListing, and Otto @Subscribe methods receive the responses. Choosing "for
 * rent" asks PlaceAdActivity to switch to the rental vertical. Open-house dates live in a local
 * list that a picker activity adds to and per-row delete buttons remove from.
 */
package com.dranovan.classifieds.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.activities.OpenHouseDatePickerActivity
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.HomeResponseEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.HomeFormHelper
import com.dranovan.classifieds.helper.MoneyTextWatcher
import com.dranovan.classifieds.helper.NumberTextWatcher
import com.dranovan.classifieds.helper.PhoneNumberAcceptsTextsTextWatcher
import com.dranovan.classifieds.helper.PhoneNumberTextWatcher
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.OpenHouse
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.SubOption
import com.dranovan.classifieds.model.TreeNodeSelectValue
import com.dranovan.classifieds.model.Tutorial
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.ui.views.AppCheckBox
import com.dranovan.classifieds.view.CustomRadioGroup
import com.dranovan.classifieds.ui.views.CustomScrollView
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.ui.views.ExpandTreeOptionButton
import com.dranovan.classifieds.view.TextInputView
import com.squareup.otto.Subscribe

import io.realm.RealmList

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Implements CancelSaveAsDraftListener so the hosting activity can put the For Sale button back
 * into the checked state when a draft save is cancelled.
 */
class PlaceAdHomesFragment : PlaceAdFragment(), PlaceAdActivity.CancelSaveAsDraftListener {
    /**
     * Container for the sale-specific fields. updateSaleSectionVisibility makes it visible when
     * For Sale is checked, and its visibility is passed to PlaceAdActivity when switching to
     * rentals.
     */
    private var mForSaleSection: View? = null

    private var mForSaleButton: RadioButton? = null
    private var mForRentButton: RadioButton? = null

    private var mAddressLine1: TextInputView? = null
    private var mAddressLine2: TextInputView? = null
    private var mZip: TextInputView? = null
    private var mCity: TextInputView? = null
    private var mAcreage: TextInputView? = null
    private var mYearBuilt: TextInputView? = null
    private var mSquareFeet: TextInputView? = null
    private var mPrice: TextInputView? = null

    /**
     * Built in code rather than found in the layout. It makes the For Sale and For Rent buttons
     * mutually exclusive, and it is registered as a persisted field.
     */
    private var mSaleTypeRadioGroup: CustomRadioGroup? = null
    /**
     * Created in initRadioGroups, which must run before addRequiredFields and before any call to
     * updateSellerTypeVisibility. Its selected button's tag becomes listing.sellerType.
     */
    private var mSellerTypeRadioGroup: CustomRadioGroup? = null
    private var mContactHeader: TextView? = null
    private var mContactName: TextInputView? = null
    private var mContactEmail: TextInputView? = null
    private var mContactPhone: TextInputView? = null
    private var mPhoneAcceptsTexts: AppCheckBox? = null
    private var mDescription: ExpandTextButton? = null

    private var mAgentAgency: TextInputView? = null
    private var mAgentMls: TextInputView? = null

    private var mState: ExpandOptionButton? = null
    private var mPropertyType: ExpandOptionButton? = null
    private var mBedrooms: ExpandOptionButton? = null
    private var mBathrooms: ExpandOptionButton? = null
    private var mHeating: ExpandOptionButton? = null
    private var mCooling: ExpandOptionButton? = null
    private var mSpecialFeatures: ExpandOptionButton? = null
    private var mBasementType: ExpandOptionButton? = null
    private var mFloorCoverings: ExpandOptionButton? = null
    private var mAppliances: ExpandOptionButton? = null
    private var mExteriorMaterial: ExpandOptionButton? = null
    private var mParking: ExpandTreeOptionButton? = null
    private var mYard: ExpandOptionButton? = null
    private var mSchoolDistrict: ExpandOptionButton? = null
    private var mSellerTypeByOwner: RadioButton? = null
    private var mSellerTypeByAgent: RadioButton? = null

    /**
     * Stays null until initFormFields creates it, and populateFormFromListing replaces it with a
     * fresh list. It is the single source for both the displayed rows and listing.openHouseDates.
     */
    private var mOpenHouseDates: ArrayList<OpenHouse>? = null
    private var mOpenHouseDatesLayout: LinearLayout? = null
    private var mAddOpenHouse: View? = null

    /**
     * Restoring the saved state runs last. At that point the view hierarchy already exists, and
     * the override of loadSavedInstanceState reads the sale and seller radio buttons.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_place_ad_homes, container, false)
        initVertical(Vertical.Homes, view)

        setupUI(view)

        loadSavedInstanceState(savedInstanceState)

        return view
    }

    /**
     * On a fresh creation this returns right after the base restore. On a restore it recomputes
     * the sale-section and agent-field visibility, because that visibility is set in code from the
     * checked radio buttons rather than restored on its own.
     */
    override fun loadSavedInstanceState(savedInstanceState: Bundle?) {
        super.loadSavedInstanceState(savedInstanceState)

        if (savedInstanceState == null) {
            return
        }

        updateSaleSectionVisibility()
    }

    /**
     * The order matters here. Both radio groups must exist before addRequiredFields,
     * addPersistFields and the default For Sale click. The option buttons must be found before
     * initExpandOptionButton gives them their option groups.
     */
    override fun initFormFields(view: View) {
        val scrollView = view.findViewById<View>(R.id.custom_scroll_view) as CustomScrollView

        // The photo view is registered with the custom scroll view as a scroll-interceptable
        // child, so it can take part in the view's scroll handling.
        addImagesView = view.findViewById<View>(R.id.add_photo) as AddImagesView?
        scrollView.registerScrollInterceptable(addImagesView)

        mForSaleSection = view.findViewById(R.id.for_sale_section)

        // Both sale-type buttons are added to this group and both route their clicks to onClick,
        // where For Rent triggers the vertical switch.
        mSaleTypeRadioGroup = CustomRadioGroup(lifecycleActivity)

        mForSaleButton = view.findViewById<View>(R.id.button_for_sale) as RadioButton
        mForSaleButton!!.setOnClickListener(this)
        mForRentButton = view.findViewById<View>(R.id.button_for_rent) as RadioButton
        mForRentButton!!.setOnClickListener(this)

        mSaleTypeRadioGroup!!.addRadioButton(mForSaleButton!!)
        mSaleTypeRadioGroup!!.addRadioButton(mForRentButton!!)

        (view.findViewById<View>(R.id.heating_button) as ExpandOptionButton).setOnClickListener(this)

        mOpenHouseDates = ArrayList()
        mOpenHouseDatesLayout = view.findViewById<View>(R.id.open_house_dates) as LinearLayout
        mAddOpenHouse = view.findViewById(R.id.add_open_house_button)
        // The add-open-house button is looked up without a cast to a non-null type and is only
        // wired when the layout provides it.
        if (null != mAddOpenHouse) {
            mAddOpenHouse!!.setOnClickListener(this)
        }

        initRadioGroups(view)

        mAddressLine1 = view.findViewById<View>(R.id.edit_address_line_1) as TextInputView?
        mAddressLine2 = view.findViewById<View>(R.id.edit_address_line_2) as TextInputView?
        mZip = view.findViewById<View>(R.id.edit_zip) as TextInputView?
        mCity = view.findViewById<View>(R.id.edit_city) as TextInputView?
        mYearBuilt = view.findViewById<View>(R.id.edit_year_built) as TextInputView?
        mYearBuilt?.maxLength = 4
        mSquareFeet = view.findViewById<View>(R.id.edit_square_footage) as TextInputView?
        mSquareFeet?.addTextChangedListener(NumberTextWatcher(mSquareFeet?.editText))
        mAcreage = view.findViewById<View>(R.id.edit_acreage) as TextInputView?
        mAcreage?.addTextChangedListener(NumberTextWatcher(mAcreage?.editText, true))
        mPrice = view.findViewById<View>(R.id.edit_price) as TextInputView?
        mPrice?.addTextChangedListener(MoneyTextWatcher(mPrice?.editText))

        mContactHeader = view.findViewById<View>(R.id.contact_header_text) as TextView
        mContactName = view.findViewById<View>(R.id.edit_contact_name) as TextInputView?
        mContactEmail = view.findViewById<View>(R.id.edit_contact_email) as TextInputView?
        mContactPhone = view.findViewById<View>(R.id.edit_phone_number) as TextInputView?
        mContactPhone?.addTextChangedListener(PhoneNumberTextWatcher(mContactPhone?.editText))
        mPhoneAcceptsTexts = view.findViewById<View>(R.id.check_accept_texts) as AppCheckBox
        mDescription = view.findViewById<View>(R.id.description_button) as ExpandTextButton

        // This is a second watcher on the same phone field, added after the formatting watcher. It
        // links the phone text to the accepts-texts checkbox, and both watchers run on each edit.
        mContactPhone?.addTextChangedListener(PhoneNumberAcceptsTextsTextWatcher(mContactPhone?.editText, mPhoneAcceptsTexts))

        mAgentAgency = view.findViewById<View>(R.id.edit_agent_agency) as TextInputView?
        mAgentMls = view.findViewById<View>(R.id.edit_agent_mls) as TextInputView?

        mState = view.findViewById<View>(R.id.state_button) as ExpandOptionButton
        mPropertyType = view.findViewById<View>(R.id.property_type_button) as ExpandOptionButton
        mHeating = view.findViewById<View>(R.id.heating_button) as ExpandOptionButton
        mCooling = view.findViewById<View>(R.id.cooling_button) as ExpandOptionButton
        mSpecialFeatures = view.findViewById<View>(R.id.special_features_button) as ExpandOptionButton
        mBasementType = view.findViewById<View>(R.id.basement_type_button) as ExpandOptionButton?
        mAppliances = view.findViewById<View>(R.id.appliances_button) as ExpandOptionButton
        mFloorCoverings = view.findViewById<View>(R.id.floor_coverings_button) as ExpandOptionButton
        mExteriorMaterial = view.findViewById<View>(R.id.exterior_material_button) as ExpandOptionButton
        mParking = view.findViewById<View>(R.id.parking_button) as ExpandTreeOptionButton
        mYard = view.findViewById<View>(R.id.yard_button) as ExpandOptionButton
        mSchoolDistrict = view.findViewById<View>(R.id.school_district_button) as ExpandOptionButton
        mBedrooms = view.findViewById<View>(R.id.bedrooms_button) as ExpandOptionButton
        mBathrooms = view.findViewById<View>(R.id.bathrooms_button) as ExpandOptionButton

        // Links the zip field to the city and state fields. The geocode reply arrives through
        // onZipToCityStateResponse.
        addZipFieldGeoCodeUpdateCityState(mZip, mCity, mState)
        // The string names the BaseOption group to load. Groups passed true are the ones later
        // read with getKeysForMultiValue and filled with setSelectedValues. Groups passed false
        // use the single-value calls.
        initExpandOptionButton(mState, "state", false)
        // Property type uses the overload with an explicit title. Its "kslCategory" selection also
        // feeds analyticsCategoryName.
        initExpandOptionButton(mPropertyType!!, "kslCategory", getString(R.string.property_type), false)
        initExpandOptionButton(mHeating, "heating", false)
        initExpandOptionButton(mCooling, "cooling", false)
        initExpandOptionButton(mSpecialFeatures, "specialFeature", true)
        initExpandOptionButton(mBasementType, "basementType", true)
        initExpandOptionButton(mAppliances, "includedAppliance", true)
        initExpandOptionButton(mFloorCoverings, "floorCovering", true)
        initExpandOptionButton(mExteriorMaterial, "exteriorMaterial", true)
        initExpandOptionButton(mYard, "yard", true)
        initExpandOptionButton(mSchoolDistrict, "schoolDistrict", false)
        initExpandOptionButton(mBedrooms, "bed", false)
        initExpandOptionButton(mBathrooms, "bath", false)

        initAddImagesView(view, R.id.add_photo)

        // Parking (Tree options)
        val nodeOptions = ArrayList<TreeNodeSelectValue>()
        val nodeOptionsKeys = ArrayList<String>()
        // HomeFormHelper turns the flat parkingType options into two-level tree nodes. It fills
        // nodeOptions and nodeOptionsKeys side by side.
        val parkingOptions = BaseOption.queryOptions(Vertical.Homes, "parkingType")
        HomeFormHelper.initParkingTree(nodeOptions, nodeOptionsKeys, parkingOptions)

        // The parking selection is read back in populateListingFromForm through keysForMultiValue
        // and selectedNodes. It is rebuilt from a listing in populateFormFromListing.
        initExpandTwoLevelSelectButton(view, R.id.parking_button, resources.getString(R.string.parking), nodeOptions, nodeOptionsKeys, true)

        // The agent agency and MLS fields are left out here because updateSellerTypeVisibility
        // adds and removes them based on the seller type. Email and phone are also not required on
        // their own; validate requires at least one of them.
        addRequiredFields(
                mAddressLine1, mZip, mState, mCity, mPropertyType, mYearBuilt, mBedrooms, mBathrooms, mSquareFeet,
                mAcreage, mPrice, mContactName, mSellerTypeRadioGroup, mHeating, mCooling,
                mParking, mYard, mDescription
        )

        initExpandTextButton(view, R.id.description_button)

        initContactFormFields(view, "state")
        initUserAddressFormFields(view)
        initUserBillingFields(view)

        initValueChangeWatchForDraft()

        // Default to "For Sale" selected, which shows the sale section
        mForSaleButton!!.isChecked = true
        // The button is checked first because onClick reads isChecked through
        // updateSaleSectionVisibility. This call also runs the base onClick and reports
        // Vertical.Homes to the listener.
        onClick(mForSaleButton!!)

        // Both radio groups are included along with the text and option fields. The open-house
        // list and photos are not part of this call.
        addPersistFields(
                mAddressLine1, mAddressLine2, mZip, mCity, mYearBuilt, mSquareFeet, mAcreage, mPrice,
                mContactName, mContactEmail, mContactPhone, mPhoneAcceptsTexts, mState, mPropertyType,
                mHeating, mCooling, mSpecialFeatures, mBasementType, mAppliances, mFloorCoverings,
                mExteriorMaterial, mParking, mYard, mSchoolDistrict, mBedrooms, mBathrooms, mDescription,
                mSaleTypeRadioGroup, mSellerTypeRadioGroup, mAgentAgency, mAgentMls)
    }

    /**
     * The image tutorials are added only when the photo view allows multiple selection and is
     * enabled and on screen. Both tutorials anchor to the view through a WeakReference, so the
     * tutorial does not keep the view alive.
     */
    override fun onDisplayTutorials() {
        super.onDisplayTutorials()

        if (addImagesView != null && !addImagesView!!.isSingleSelection() && addImagesView!!.isEnabled && addImagesView!!.isShown) {
            val tutorials = ArrayList<Tutorial>()
            tutorials.add(Tutorial.Builder()
                    .id(Tutorial.Id.PLACE_LISTING_DELETE_IMAGE)
                    .position(Tutorial.Position.TOP)
                    .arrowPosition(0.06f)
                    .arrowConstraints(Tutorial.ArrowConstraints.ALIGN_PARENT)
                    .anchor(WeakReference<View>(addImagesView)).build())

            tutorials.add(Tutorial.Builder()
                    .id(Tutorial.Id.PLACE_LISTING_REORDER_IMAGE)
                    .position(Tutorial.Position.TOP)
                    .arrowPosition(0.06f)
                    .arrowConstraints(Tutorial.ArrowConstraints.ALIGN_PARENT)
                    .anchor(WeakReference<View>(addImagesView)).build())

            displayTutorials(tutorials);
        }
    }

    /**
     * Adds the text inputs, the image view and the seller-type group to whatever the base class
     * registers, so changes to them call back into this fragment.
     */
    override fun initValueChangeWatchForDraft() {
        super.initValueChangeWatchForDraft()
        mAddressLine1?.setOnValueChangedListener(this)
        mAddressLine2?.setOnValueChangedListener(this)
        mZip?.setOnValueChangedListener(this)
        mCity?.setOnValueChangedListener(this)
        mYearBuilt?.setOnValueChangedListener(this)
        mSquareFeet?.setOnValueChangedListener(this)
        mAcreage?.setOnValueChangedListener(this)
        mPrice?.setOnValueChangedListener(this)
        mContactName?.setOnValueChangedListener(this)
        mContactEmail?.setOnValueChangedListener(this)
        mContactPhone?.setOnValueChangedListener(this)
        addImagesView?.setOnValueChangedListener(this)
        mSellerTypeRadioGroup?.setOnValueChangedListener(this)
        mAgentAgency?.setOnValueChangedListener(this)
        mAgentMls?.setOnValueChangedListener(this)
    }

    /**
     * The seller-type buttons are registered one at a time through getButtonAtIndex. The loop runs
     * zero times when the group has no buttons.
     */
    override fun initTouchListenersToWatchForCreateListingStart() {
        super.initTouchListenersToWatchForCreateListingStart()
        mAddressLine1?.setOnTouchListener(this)
        mAddressLine2?.setOnTouchListener(this)
        mZip?.setOnTouchListener(this)
        mCity?.setOnTouchListener(this)
        mState?.setOnTouchListener(this)
        mPrice?.setOnTouchListener(this)
        mPropertyType?.setOnTouchListener(this)
        mYearBuilt?.setOnTouchListener(this)
        mBedrooms?.setOnTouchListener(this)
        mBathrooms?.setOnTouchListener(this)
        mSquareFeet?.setOnTouchListener(this)
        mAcreage?.setOnTouchListener(this)
        mHeating?.setOnTouchListener(this)
        mCooling?.setOnTouchListener(this)
        mParking?.setOnTouchListener(this)
        mYard?.setOnTouchListener(this)
        mDescription?.setOnTouchListener(this)
        mContactName?.setOnTouchListener(this)
        mContactEmail?.setOnTouchListener(this)
        mContactPhone?.setOnTouchListener(this)
        mPhoneAcceptsTexts?.setOnTouchListener(this)
        mBasementType?.setOnTouchListener(this)
        mAppliances?.setOnTouchListener(this)
        mFloorCoverings?.setOnTouchListener(this)
        mExteriorMaterial?.setOnTouchListener(this)
        mSchoolDistrict?.setOnTouchListener(this)
        mAddOpenHouse?.setOnTouchListener(this)
        mSpecialFeatures?.setOnTouchListener(this)
        for (i in 0..mSellerTypeRadioGroup!!.buttonCount - 1) {
            val button = mSellerTypeRadioGroup!!.getButtonAtIndex(i) as View
            button.setOnTouchListener(this)
        }
    }

    /**
     * Button labels and tags come from the sellerType options. The tag is the key that
     * getSelectedValueTag returns and that selectWithValueTag matches.
     */
    private fun initRadioGroups(view: View) {
        mSellerTypeRadioGroup = CustomRadioGroup(lifecycleActivity)
        this.mSellerTypeByAgent = view.findViewById<View>(R.id.seller_type_by_agent) as RadioButton
        this.mSellerTypeByOwner = view.findViewById<View>(R.id.seller_type_by_owner) as RadioButton

        //seller text types
        val sellerTypes = BaseOption.queryOptions(Vertical.Homes, "sellerType")
        if (sellerTypes != null && sellerTypes.size > 1) {
            // Two options are assumed and ordered by key. For example, if the options are [agent
            // option, "By Owner"], the first key is not "By Owner", so byOwner is the option at
            // index 1 and byAgent the one at index 0. With fewer than two options, the buttons
            // keep their layout text and tags.
            val byOwner = if (sellerTypes[0].key == "By Owner") sellerTypes[0] else sellerTypes[1]
            val byAgent = if (sellerTypes[0].key == "By Owner") sellerTypes[1] else sellerTypes[0]

            mSellerTypeByAgent!!.text = byAgent.name
            mSellerTypeByAgent!!.tag = byAgent.key

            mSellerTypeByOwner!!.text = byOwner.name
            mSellerTypeByOwner!!.tag  = byOwner.key
        }

        // The buttons join the group and get click listeners whether or not the option query found
        // anything.
        mSellerTypeRadioGroup!!.addRadioButton(mSellerTypeByAgent!!)
        mSellerTypeRadioGroup!!.addRadioButton(mSellerTypeByOwner!!)
        mSellerTypeByOwner!!.setOnClickListener(this)
        mSellerTypeByAgent!!.setOnClickListener(this)
    }

    /**
     * Rebuilds every row from the list on each call. The old rows are removed first, so a delete
     * or add never leaves duplicate rows.
     */
    private fun updateOpenHouseDatesDisplay() {
        mOpenHouseDatesLayout?.removeAllViews()
        for (openHouse in mOpenHouseDates.orEmpty()) {
            val mRowView = LayoutInflater.from(lifecycleActivity).inflate(R.layout.view_open_house_date, null)

            val mDateDisplay = mRowView.findViewById<View>(R.id.title_open_house) as TextView
            mDateDisplay.text = openHouse.displayString

            // The OpenHouse object is stored as the tag so onClick can remove that exact entry
            // from the list.
            val mDeleteButton = mRowView.findViewById<View>(R.id.button_delete_open_house)
            mDeleteButton.tag = openHouse
            mDeleteButton.setOnClickListener(this)

            // The row is inflated without a parent, so its layout params are supplied here. They
            // set full width and a top margin of the activity vertical margin.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, resources.getDimension(R.dimen.activity_vertical_margin).toInt(), 0, 0)

            mOpenHouseDatesLayout?.addView(mRowView, layoutParams)
        }
    }

    /**
     * The base onClick always runs first, and then the view id selects the homes-specific
     * handling.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.button_for_sale -> {
                updateSaleSectionVisibility()
                listener!!.onPlaceAdVerticalSelected(Vertical.Homes)
            }

            // Asks PlaceAdActivity to switch to the RentalHomes vertical. It passes whether the
            // sale section is currently visible as the first flag and false for the other two.
            R.id.button_for_rent -> (lifecycleActivity as PlaceAdActivity).onVerticalSelected(Vertical.RentalHomes, mForSaleSection!!.visibility == View.VISIBLE, false, false)

            R.id.seller_type_by_owner -> updateSellerTypeVisibility()
            R.id.seller_type_by_agent -> updateSellerTypeVisibility()

            R.id.button_delete_open_house -> {
                // List.remove matches by equals and removes only the first matching entry. The
                // rows are then redrawn from the list.
                val openHouseToDelete = v.tag as OpenHouse
                mOpenHouseDates!!.remove(openHouseToDelete)
                updateOpenHouseDatesDisplay()
            }

            R.id.add_open_house_button -> {
                val intent = Intent(lifecycleActivity, OpenHouseDatePickerActivity::class.java)
                // The picked date comes back through onActivityResult under the
                // ACTIVITY_OPEN_HOUSE request code.
                startActivityForResult(intent, ACTIVITY_OPEN_HOUSE)
            }

            R.id.heating_button -> Log.v("PlaceAdHomesFragment", "Heating Button Pressed")
        }
    }

    /**
     * When By Agent is checked, the agency and MLS fields are shown and required. Otherwise they
     * are hidden, dropped from the required set, and cleared of error state, so an error from an
     * earlier validation does not remain on hidden fields.
     */
    private fun updateSellerTypeVisibility() {
        if (mSellerTypeByAgent != null && mSellerTypeByAgent!!.isChecked) {
            mAgentAgency?.visibility = View.VISIBLE
            mAgentMls?.visibility = View.VISIBLE
            addRequiredField(mAgentAgency)
            addRequiredField(mAgentMls)
        } else {
            mAgentAgency?.visibility = View.GONE
            mAgentMls?.visibility = View.GONE
            removeRequiredField(mAgentAgency)
            removeRequiredField(mAgentMls)

            mAgentAgency?.setError(false, null)
            mAgentMls?.setError(false, null)
        }
    }

    /**
     * The section is only ever made visible here, never hidden. The seller-type fields are
     * refreshed on every call either way.
     */
    private fun updateSaleSectionVisibility() {
        if (mForSaleButton != null && mForSaleButton!!.isChecked) {
            mForSaleSection?.visibility = View.VISIBLE
        }
        updateSellerTypeVisibility()
    }

    /**
     * The contact rule flags both email and phone, and turns the contact header red, only when
     * both are empty. That flag is passed into the base validation. The four-character year check
     * runs only if everything else passed. For example, "199" fails with a dialog and a scroll to
     * the first invalid field, while "1999" passes.
     */
    override fun validate(): Boolean {
        val phoneEmptyAndEmailEmpty = mContactEmail!!.hasEmptyValue() && mContactPhone!!.hasEmptyValue()

        mContactEmail!!.setError(phoneEmptyAndEmailEmpty, null)
        mContactPhone!!.setError(phoneEmptyAndEmailEmpty, null)
        mContactHeader!!.setTextColor(ContextCompat.getColor(requireActivity(), if (phoneEmptyAndEmailEmpty) R.color.red else R.color.form_text))

        var isValid = super.validate(phoneEmptyAndEmailEmpty)

        // ensure YearBuilt has 4 digits
        if (isValid) {
            val buildYearStr = mYearBuilt!!.text
            if (buildYearStr!!.length != 4) {
                isValid = false
                mYearBuilt!!.setError(true, null)
                AlertDialog.Builder(lifecycleActivity)
                        .setMessage(resources.getString(R.string.year_must_be_four_digits))
                        .setPositiveButton(android.R.string.ok) { dialog, which -> }.show()
                scrollToFirstInvalidField()
            }
        }

        return isValid
    }

    /**
     * Nothing is built or posted unless validate returns true.
     */
    override fun attemptSubmit() {
        if (validate()) {
            submit()
        }
    }

    /**
     * Builds the listing from the form. If that listing is still in draft phase, its id is kept in
     * postingDraftId. The photos are sent alongside the listing in the request event rather than
     * inside it.
     */
    private fun submit() {
        val listing = populateListingFromForm() as HomeListing
        if (listing.getPhase() == Listing.Phase.DRAFT) {
            postingDraftId = listing.id
        }

        showSubmitProgress()
        postApiRequest(HomeRequestEvents.PostListing(listing, addImagesView!!.photos))
    }

    /**
     * After the base populate, this returns unless the stored listing is a HomeListing. For Sale
     * is forced on, so the sale section and seller fields are set up before values are filled in.
     * A missing seller type becomes an empty tag.
     */
    override fun populateFormFromListing() {
        super.populateFormFromListing()

        if (listing == null || listing !is HomeListing) {
            return
        }

        // A homes listing is always shown as for sale
        mForSaleButton!!.isChecked = true
        onClick(mForSaleButton!!)

        val realm = DataStore.getRealm()

        val listing = listing as HomeListing?
        val sellerTypeTag = listing!!.sellerType?.key ?: ""

        mAddressLine1!!.setText(listing.address1)
        mAddressLine2!!.setText(listing.address2)
        mCity!!.setText(listing.city)
        // The listing stores the state as a key, so the full option record is looked up in Realm
        // to build the selection.
        mState!!.setSelectedValue(SelectValue.buildFrom(BaseOption.queryOptionWithKey(realm, mVertical, "state", listing.state)))
        mZip!!.setText(listing.zip)
        mAcreage!!.setText(listing.acre)
        mPrice!!.setText(listing.getPrice(false))
        mYearBuilt!!.setText(listing.buildYear)
        mContactPhone!!.setText(listing.phone)
        mSquareFeet!!.setText(listing.squareFoot)
        mContactName!!.setText(listing.contactName)
        mDescription!!.valueText = listing.description
        mHeating!!.setSelectedValue(SelectValue.buildFrom(listing.heating))
        mPropertyType!!.setSelectedValue(SelectValue.buildFrom(listing.propertyType))
        // Bedrooms and bathrooms are null-checked because the single-value buildFrom is called
        // with a non-null option here.
        if (listing.bedrooms != null) {
            mBedrooms!!.setSelectedValue(SelectValue.buildFrom(listing.bedrooms!!))
        }
        if (listing.bathrooms != null) {
            mBathrooms!!.setSelectedValue(SelectValue.buildFrom(listing.bathrooms!!))
        }
        mCooling!!.setSelectedValue(SelectValue.buildFrom(listing.cooling))
        mSchoolDistrict!!.setSelectedValue(SelectValue.buildFrom(listing.schoolDistrict))
        mBasementType!!.setSelectedValues(SelectValue.buildFrom(listing.basementType))
        mSpecialFeatures!!.setSelectedValues(SelectValue.buildFrom(listing.specialFeatures))
        mAppliances!!.setSelectedValues(SelectValue.buildFrom(listing.appliances))
        mFloorCoverings!!.setSelectedValues(SelectValue.buildFrom(listing.floorCovering))
        mExteriorMaterial!!.setSelectedValues(SelectValue.buildFrom(listing.exteriorMaterial))
        mYard!!.setSelectedValues(SelectValue.buildFrom(listing.yard))
        mSellerTypeRadioGroup!!.selectWithValueTag(sellerTypeTag)
        mAgentAgency!!.setText(listing.agentAgency)
        mAgentMls!!.setText(listing.agentMls)

        // parking tree
        val parking = listing.parking
        // Each parking option becomes a root node, and every sub-option whose base option key
        // equals that option's key becomes a child. For example, parking [G] with sub-options
        // [(base G, x), (base C, y)] gives a root G with one child x. The y entry is skipped
        // because no parking option has key C.
        val subOptions = listing.subOptions
        if (parking != null) {
            val nodeList = ArrayList<TreeNodeSelectValue>()
            for (option in parking) {
                val baseNode = TreeNodeSelectValue()
                baseNode.value = SelectValue.buildFrom(option)
                nodeList.add(baseNode)

                if (subOptions != null) {
                    for (subOption in subOptions) {
                        val baseKey = subOption.baseOption?.key ?: ""
                        if (baseKey == option.key) {
                            val subNode = TreeNodeSelectValue()
                            subNode.value = SelectValue.buildFrom(subOption)
                            baseNode.addChild(subNode)
                        }
                    }
                }
            }
            mParking!!.setSelectedNodes(nodeList)
        }

        // Open House Dates
        mOpenHouseDates = ArrayList()
        // This fresh list replaces any earlier entries, so only the listing's dates remain.
        mOpenHouseDates!!.addAll(listing.openHouseDates)

        addImagesView!!.setPhotos(listing.photos)

        updateOpenHouseDatesDisplay()
        // Runs after the seller tag is selected, so the agent fields match the loaded seller type.
        updateSellerTypeVisibility()
    }

    /**
     * Starts from createListingForSave and copies the id of the listing being edited, when one
     * exists. Single-select fields are turned from keys into BaseOption records with
     * queryOptionWithKey, and multi-select fields into lists with queryOptionsWithKeys, each
     * within the homes vertical.
     */
    override fun populateListingFromForm(): Listing {
        val realm = DataStore.getRealm()
        val vertical = Vertical.Homes
        val listing = createListingForSave() as HomeListing

        if (this.listing != null) {
            listing.id = this.listing!!.id
        }
        listing.address1 = mAddressLine1!!.text.toString()
        listing.address2 = mAddressLine2!!.text.toString()
        listing.city = mCity!!.text.toString()
        listing.state = mState!!.getKeyForSingleValue("")
        listing.zip = mZip!!.text.toString()
        listing.acre = mAcreage!!.text.toString()
        listing.price = mPrice!!.text.toString()
        listing.buildYear = mYearBuilt!!.text.toString()
        listing.phone = mContactPhone!!.text.toString()
        // cellPhone is filled with the phone number only when texts are accepted. Otherwise it
        // keeps whatever createListingForSave produced.
        if (mPhoneAcceptsTexts!!.isChecked) {
            listing.cellPhone = mContactPhone!!.text.toString()
        }
        listing.isPhoneAcceptsTexts = mPhoneAcceptsTexts!!.isChecked
        listing.email = mContactEmail!!.text.toString()
        listing.squareFoot = mSquareFeet!!.text.toString()
        listing.contactName = mContactName!!.text.toString()
        listing.description = mDescription!!.valueText
        listing.agentAgency = mAgentAgency!!.text.toString()
        listing.agentMls = mAgentMls!!.text.toString()
        listing.heating = BaseOption.queryOptionWithKey(realm, vertical, "heating", mHeating!!.getKeyForSingleValue(""))
        listing.propertyType = BaseOption.queryOptionWithKey(realm, vertical, "kslCategory", mPropertyType!!.getKeyForSingleValue(""))
        listing.bedrooms = BaseOption.queryOptionWithKey(realm, vertical, "bed", mBedrooms!!.getKeyForSingleValue(""))
        listing.bathrooms = BaseOption.queryOptionWithKey(realm, vertical, "bath", mBathrooms!!.getKeyForSingleValue(""))
        listing.cooling = BaseOption.queryOptionWithKey(realm, vertical, "cooling", mCooling!!.getKeyForSingleValue(""))
        listing.schoolDistrict = BaseOption.queryOptionWithKey(realm, vertical, "schoolDistrict", mSchoolDistrict!!.getKeyForSingleValue(""))
        listing.basementType = BaseOption.queryOptionsWithKeys(realm, vertical, "basementType", mBasementType!!.getKeysForMultiValue())
        listing.specialFeatures = BaseOption.queryOptionsWithKeys(realm, vertical, "specialFeature", mSpecialFeatures!!.getKeysForMultiValue())
        listing.appliances = BaseOption.queryOptionsWithKeys(realm, vertical, "includedAppliance", mAppliances!!.getKeysForMultiValue())
        listing.floorCovering = BaseOption.queryOptionsWithKeys(realm, vertical, "floorCovering", mFloorCoverings!!.getKeysForMultiValue())
        listing.exteriorMaterial = BaseOption.queryOptionsWithKeys(realm, vertical, "exteriorMaterial", mExteriorMaterial!!.getKeysForMultiValue())
        listing.yard = BaseOption.queryOptionsWithKeys(realm, vertical, "yard", mYard!!.getKeysForMultiValue())
        listing.sellerType = BaseOption.queryOptionWithKey(realm, vertical, "sellerType", mSellerTypeRadioGroup!!.getSelectedValueTag(""))

        //Parking (Tree options)
        val parkingList = BaseOption.queryOptionsWithKeys(realm, vertical, "parkingType", mParking!!.keysForMultiValue)
        // For each selected parking option, the first tree node with the same name is found. Only
        // that node's first child becomes a SubOption. For example, Garage with child x and
        // Carport with no child give subOptions [(Garage, x)]. If parkingList is null, parking and
        // subOptions are left as created.
        val subOptionlist = RealmList<SubOption>()

        if(null != parkingList) {
            for (baseOption in parkingList) {
                for (node in mParking!!.selectedNodes) {
                    if (node.value.name == baseOption.name) {
                        if (node.childCount > 0) {
                            subOptionlist.add(SubOption.getForBaseOption(realm, baseOption, node.getChild(0).value.name))
                        }
                        break
                    }
                }
            }
            listing.parking = parkingList
            listing.subOptions = subOptionlist
        }

        // open house dates
        val openHouseList = RealmList<OpenHouse>()
        // The in-memory dates are copied into a RealmList, which is the type the listing field
        // takes.
        for (openHouseDate in mOpenHouseDates!!) {
            openHouseList.add(openHouseDate)
        }
        listing.openHouseDates = openHouseList

        populateListingPhotos(listing)

        return listing
    }

    /**
     * Otto delivers this by event type. The post response goes to the base class together with its
     * listing.
     */
    @Subscribe
    fun onSubmitResponse(event: HomeResponseEvents.PostListing) {
        onSubmitListingCompleted(event, event.response, event.listing)
    }

    @Subscribe
    fun onPurchaseFeaturedResponse(event: KslResponseEvents.PurchaseFeaturedDates?) {
        onPurchaseFeaturedCompleted(event)
    }

    /**
     * Error responses are handled by ApiError and stop here, so the base class only sees valid
     * geocode results.
     */
    @Subscribe
    override fun onZipToCityStateResponse(responseEvent: GeocodeResponseEvents.ZipToCityState?) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, responseEvent)) {
            return
        }
        super.onZipToCityStateResponse(responseEvent)
    }

    /**
     * A valid detail response hands its listing to the base class. Invalid ones are handled by
     * ApiError and go no further.
     */
    @Subscribe
    fun onListingDetailResponse(event: HomeResponseEvents.ListingDetail) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }
        handleListingDetailResponse(event.listing)
    }

    /**
     * An OK result for ACTIVITY_OPEN_HOUSE appends the returned OpenHouse, if any, and redraws the
     * rows. Even a null extra counts as handled. Every other request code or result code is passed
     * to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var isHandled = false

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ACTIVITY_OPEN_HOUSE -> {
                    val openHouse = data!!.getSerializableExtra("EXTRA_OPEN_HOUSE") as OpenHouse?
                    if (openHouse != null) {
                        mOpenHouseDates?.add(openHouse)
                        updateOpenHouseDatesDisplay()
                    }
                    isHandled = true
                }
            }
        }
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Uses the display name of the selected property-type option as the analytics category. It
     * falls back to the base value when no option matches. The setter simply passes through.
     */
    override var analyticsCategoryName: String?
        get() {
            val realm = DataStore.getRealm()
            val category = BaseOption.queryOptionWithKey(realm, mVertical, "kslCategory", mPropertyType?.getKeyForSingleValue(""))
            return category?.name ?: super.analyticsCategoryName
        }
        set(analyticsCategoryName) {
            super.analyticsCategoryName = analyticsCategoryName
        }

    /**
     * Only the checked state is restored here. onClick is not called, so the vertical listener is
     * not notified and the section visibility is not recomputed.
     */
    override fun onCancelSaveAsDraft() {
        mForSaleButton?.isChecked = true
    }

    companion object {

        /**
         * The request code that identifies the open-house picker's result in onActivityResult.
         */
        private val ACTIVITY_OPEN_HOUSE = 245

        /**
         * Stores the given listing, which may be null, on a new fragment before any of its views
         * are created.
         */
        fun newInstance(listing: Listing?): PlaceAdHomesFragment {
            val fragment = PlaceAdHomesFragment()
            fragment.listing = listing
            return fragment
        }
    }
}
