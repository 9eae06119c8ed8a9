/*
 * Drives the form for creating, editing and posting a General listing. Views are bound in
 * initFormFields; populateFormFromListing copies a GeneralListing into them, and
 * populateListingFromForm builds one back for posting through postApiRequest. Results come back
 * through Otto @Subscribe handlers. Shared state connects several flows: mListingContactInfo
 * carries the contact details, mZipCities and mZipStates hold the last zip lookup, and
 * mMarketTypeGroup is rebuilt from the chosen subcategory on every selection change. Opening the
 * screen starts a request chain: Dealers first, then ListingsSearch, whose response can hide the
 * whole form when the posting limit is reached.
 */
package com.dranovan.classifieds.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.activities.EditContactInfoActivity
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.PostListingResponseEvent
import com.dranovan.classifieds.api.event.UserRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.DialogHelper
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.helper.MoneyTextWatcher
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.CurrentUser
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.ListingContactInfo
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Tutorial
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.JsonResponse
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.ui.views.AppCheckBox
import com.dranovan.classifieds.view.CustomRadioGroup
import com.dranovan.classifieds.ui.views.CustomScrollView
import com.dranovan.classifieds.feature.pal.EditContactInfoView
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.view.ScrollInterceptor
import com.dranovan.classifieds.view.TextInputView
import com.squareup.otto.Subscribe
import io.realm.Realm
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Listing module fragment for General listings
 **/
class PlaceAdGeneralFragment : PlaceAdFragment(), ExpandOptionButton.OnValueChangeListener {
    /**
     * Nullable condition picker. It is bound in initFormFields and later read with !!, so those
     * reads depend on initFormFields having run.
     */
    private var mCondition: ExpandOptionButton? = null

    //Seller Type
    private lateinit var mSellerTypeGroup: CustomRadioGroup

    //Category button
    private lateinit var mCategoryButton: ExpandOptionButton
    /**
     * The subcategory key is used both to look up the child Category at save time and to decide
     * which market type buttons are offered.
     */
    private lateinit var mSubcategoryButton: ExpandOptionButton

    //Title,Description button
    private lateinit var mTitleButton: ExpandTextButton
    /**
     * Holds the description text that populateListingFromForm copies into the listing.
     */
    private lateinit var mDescriptionButton: ExpandTextButton

    //Price
    private var mPriceOptionButton: ExpandOptionButton? = null
    /**
     * Required only while mPriceDisplayType is STANDARD. In the ISO and FREE modes
     * updatePriceField clears it, disables it and drops it from the required set.
     */
    private lateinit var mPriceTextEdit: TextInputView

    //Market type
    private lateinit var mMarketTypeGroup: CustomRadioGroup
    /**
     * These three radio buttons outlive every rebuild of mMarketTypeGroup. Their tags hold the
     * market_type option keys assigned in initMarketTypeGroup.
     */
    private lateinit var mForSale: RadioButton
    private lateinit var mInSearchOf: RadioButton
    private lateinit var mForRent: RadioButton
    /**
     * Hidden by updateAvailableMarketTypes whenever fewer than two market types apply.
     */
    private lateinit var mMarketTypesLayout: ViewGroup

    /**
     * Checked when the listing's contact info equals the current user's own info, as computed in
     * updateUseContactInfoButtonFromListingContactInfo.
     */
    private lateinit var mUseMyContactInfoButton: AppCheckBox
    /**
     * Hidden at first. It is shown by initContactInfoView when the profile lacks data needed to
     * post, or when a zip lookup does not contain the saved city.
     */
    private lateinit var mContactInfoView: EditContactInfoView
    /**
     * Starts as the current user's info. It is replaced by the edit activity's result, or read
     * from the visible contact view at save time. Many methods dereference it with !!.
     */
    private var mListingContactInfo: ListingContactInfo? = null
    /**
     * Cities and states from the most recent zip lookup. Until the first response arrives both
     * lists are empty, so populateCityState would null any city or state at that point.
     */
    private var mZipCities = ArrayList<String>()
    private var mZipStates = ArrayList<String>()

    /**
     * Zero until a single dealer record arrives. A value of zero disables the limit check in
     * onMyActiveListingsResponse.
     */
    private var mDealerPostingLimit = 0

    /**
     * Written by updatePriceDisplay and read only by updatePriceField.
     */
    private var mPriceDisplayType = PriceDisplayType.STANDARD

    /**
     * setupUI receives the inflated view before any saved state is loaded. checkPostingLimit then
     * starts the Dealers → ListingsSearch chain, whose last response may hide the form.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_place_ad_general, container, false)
        setupUI(view)
        loadSavedInstanceState(savedInstanceState)
        checkPostingLimit()
        return view
    }

    /**
     * Listing details are fetched on setup only when a live listing on the server is being edited.
     */
    override fun shouldRequestListingDetailOnSetup(): Boolean = isRemoteLiveListingEdit

    /**
     * Adds the delete-image and reorder-image tutorials only when the image strip allows multiple
     * selection and is both enabled and shown. The anchor is held through a WeakReference so the
     * tutorial does not keep the view alive.
     */
    override fun onDisplayTutorials() {
        super.onDisplayTutorials()

        val addImagesView = addImagesView

        // ensure add images view is multi-select
        if (addImagesView != null && !addImagesView.isSingleSelection && addImagesView.isEnabled && addImagesView.isShown) {
            // Both tutorials go to displayTutorials as one list, delete first and reorder second.
            val tutorials: MutableList<Tutorial> = ArrayList()

            tutorials.add(
                Tutorial.Builder()
                    .id(Tutorial.Id.PLACE_LISTING_DELETE_IMAGE)
                    .position(Tutorial.Position.RIGHT)
                    .anchor(WeakReference<View>(addImagesView))
                    .build()
            )

            tutorials.add(
                Tutorial.Builder()
                    .id(Tutorial.Id.PLACE_LISTING_REORDER_IMAGE)
                    .position(Tutorial.Position.RIGHT)
                    .anchor(WeakReference<View>(addImagesView))
                    .build()
            )

            displayTutorials(tutorials)
        }
    }

    /**
     * Binding order matters. The category, subcategory and price option views are bound before
     * initMarketTypeGroup, because updateAvailableMarketTypes reads them. The seller and market
     * groups exist before addRequiredFields and addPersistFields receive them.
     */
    override fun initFormFields(rootView: View) {
        //custom scrollview, allows horizontal scroll interception
        val scrollView = rootView.findViewById<CustomScrollView>(R.id.custom_scroll_view)
        val addImagesView: AddImagesView = rootView.findViewById(R.id.add_photo)
        this.addImagesView = addImagesView
        // Registering the image strip lets the custom scroll view hand horizontal drags to it
        // instead of scrolling vertically.
        scrollView.registerScrollInterceptable(addImagesView as ScrollInterceptor)

        mCategoryButton = rootView.findViewById(com.dranovan.android.classifieds.R.id.category_button)
        // Category changes reach onValueChanged, which refreshes the market types and the price
        // display.
        mCategoryButton?.addOnValueChangeListener(this)
        mSubcategoryButton = rootView.findViewById(com.dranovan.android.classifieds.R.id.subcategory_button)

        mTitleButton = rootView.findViewById(R.id.title_button)
        mDescriptionButton = rootView.findViewById(R.id.description_button)
        mPriceTextEdit = rootView.findViewById(R.id.edit_price)


        // Every edit of the price text runs through MoneyTextWatcher, which formats the input as
        // money.
        mPriceTextEdit.let { priceTextInputView ->
            // add money formatter
            priceTextInputView.addTextChangedListener(MoneyTextWatcher(priceTextInputView.editText, true))
        }

        mPriceOptionButton = rootView.findViewById(R.id.price_option_button)
        mCondition = rootView.findViewById(com.dranovan.android.classifieds.R.id.condition_button)

        // Each picker is given the name of the option group it lists: priceModifier for the price
        // option and condition for the condition.
        initExpandOptionButton(mPriceOptionButton, "priceModifier", false)
        initExpandOptionButton(mCondition, "condition", false)

        initMarketTypeGroup(rootView)
        initSellerTypeGroup(rootView)

        initVertical(Vertical.General, rootView)

        // When a live listing is being edited, category and subcategory are locked. Otherwise they
        // are wired to the category search flow.
        if (isRemoteLiveListingEdit) {
            mCategoryButton?.isEnabled = false
            mSubcategoryButton?.isEnabled = false
        } else {
            initGeneralSearchCategorySubcategoryButton(
                rootView, com.dranovan.android.classifieds.R.id.category_button, com.dranovan.android.classifieds.R.id.subcategory_button,
                true, false, false
            )
        }

        initExpandTitleDescriptionButton(rootView, R.id.title_button, R.id.description_button, resources.getString(R.string.title_and_description))

        initAddImagesView(rootView, R.id.add_photo)

        // Contact info is seeded from the signed-in user's profile. populateFormFromListing may
        // overwrite it later.
        mListingContactInfo = ListingContactInfo.buildForCurrentUser()

        // set required fields
        addRequiredFields(
            mCategoryButton, mSubcategoryButton,
            mTitleButton, mDescriptionButton, mPriceTextEdit,
            mCondition, mSellerTypeGroup
        )

        // Registers value listeners so edits to these fields mark the draft as changed.
        initValueChangeWatchForDraft()

        initUserBillingFields(rootView)

        // Both the checkbox and the edit button send their clicks to onClick, which opens
        // EditContactInfoActivity.
        mUseMyContactInfoButton = rootView.findViewById(R.id.use_my_ksl_contact_info_button)
        mUseMyContactInfoButton.setOnClickListener(this)

        rootView.findViewById<View>(R.id.edit_contact_info_button).setOnClickListener(this)
        mContactInfoView = rootView.findViewById(R.id.edit_contact_info_view)
        // initially hide the view -- this layout is provided as an option for the user
        mContactInfoView.visibility = View.GONE

        // if any required contact fields are missing for posting
        if (mListingContactInfo!!.isMissingRequiredDataToPost) {
            // If the profile is missing data required to post, the editable contact view is shown
            // at once. Otherwise, if a zip exists, its cities and states are fetched under
            // REQUEST_ID_CITIES_AND_STATES so the response handler can check the saved city. With
            // no zip and nothing missing, neither happens.
            initContactInfoView(rootView)
        } else if (!TextUtils.isEmpty(mListingContactInfo!!.zip)) {
            // validate the listing address
            ApiBus.postRequest(REQUEST_ID_CITIES_AND_STATES, GeneralRequestEvents.GetCitiesAndStatesByZip(mListingContactInfo!!.zip))
        }

        // persist all relevant fields
        addPersistFields(
            mCategoryButton, mSubcategoryButton, mTitleButton, mDescriptionButton,
            mPriceTextEdit, mPriceOptionButton, mCondition,
            mMarketTypeGroup, mSellerTypeGroup, mListingContactInfo, mUseMyContactInfoButton
        )
    }

    /**
     * May be reached from initFormFields or from the zip response. Zip geocoding is switched off
     * while the zip field is wired and the city and state are filled in, if either is already set.
     * It is switched back on at the end. The view's required and persistable fields are then
     * registered with the form.
     */
    fun initContactInfoView(rootView: View?) {
        // disable zip geocoding while a city or state is already set
        if (!TextUtils.isEmpty(mListingContactInfo!!.city) || !TextUtils.isEmpty(mListingContactInfo!!.state)) {
            setZipGeocodeEnabled(false)
        }

        // hide the check box view
        rootView?.findViewById<View>(R.id.use_my_ksl_contact_info_container)?.visibility = View.GONE

        mContactInfoView.apply {
            // initiate the zip view
            addZipFieldUpdateCitiesAndStates(zip, city, state, true)

            // populate the city and state
            populateCityState()

            // show the view
            visibility = View.VISIBLE

            // set required fields
            addRequiredFields(*requiredFields.toTypedArray())
            // persist all relevant fields
            addPersistFields(*persistableFields.toTypedArray())
        }

        // re-enable zip geocoding
        setZipGeocodeEnabled(true)
    }

    /**
     * Drops a city or state that the latest lookup did not return. For example, with mZipCities =
     * ["Alpha","Beta"] and a contact city of "Gamma", the city becomes null before the view is
     * populated.
     */
    fun populateCityState() {
        // if no match was found for the city or state then set it to null
        if (!mZipCities.contains(mListingContactInfo!!.city)) {
            mListingContactInfo!!.city = null
        }

        if (!mZipStates.contains(mListingContactInfo!!.state)) {
            mListingContactInfo!!.state = null
        }

        // populate the city/state view
        mContactInfoView.populate(mListingContactInfo!!, mVertical)
    }

    /**
     * Adds the price, market type, seller type and image inputs to the change listeners set up by
     * the base class.
     */
    override fun initValueChangeWatchForDraft() {
        super.initValueChangeWatchForDraft()

        mPriceTextEdit?.setOnValueChangedListener(this)
        mMarketTypeGroup?.setOnValueChangedListener(this)
        mSellerTypeGroup?.setOnValueChangedListener(this)
        addImagesView?.setOnValueChangedListener(this)
    }

    /**
     * Any touch on these inputs is reported through the fragment's touch listener. The seller type
     * buttons are reached by index because that group is built in code rather than inflated.
     */
    override fun initTouchListenersToWatchForCreateListingStart() {
        super.initTouchListenersToWatchForCreateListingStart()

        // add watcher to all form fields
        mCategoryButton.setOnTouchListener(this)
        mSubcategoryButton.setOnTouchListener(this)
        mPriceOptionButton!!.setOnTouchListener(this)
        mTitleButton.setOnTouchListener(this)
        mDescriptionButton.setOnTouchListener(this)
        mPriceTextEdit.setOnTouchListener(this)
        mCondition!!.setOnTouchListener(this)

        mForSale.setOnTouchListener(this)
        mInSearchOf.setOnTouchListener(this)
        mForRent.setOnTouchListener(this)
        val btnCount = mSellerTypeGroup.buttonCount
        for (i in 0 until btnCount) {
            (mSellerTypeGroup.getButtonAtIndex(i) as View).setOnTouchListener(this)
        }

        mUseMyContactInfoButton.setOnTouchListener(this)
        mContactInfoView.setOnTouchListener(this)
    }

    /**
     * Assumes the market_type options arrive in a fixed order: index 0 is for sale, 1 is wanted
     * and 2 is for rent. With exactly two options the for-rent button keeps its layout text and
     * gets no tag. With fewer than two options no button is changed.
     */
    private fun initMarketTypeGroup(rootView: View) {
        mMarketTypesLayout = rootView.findViewById(R.id.market_types_layout)
        mForSale = rootView.findViewById(R.id.for_sale_button)
        mInSearchOf = rootView.findViewById(R.id.in_search_of_button)
        mForRent = rootView.findViewById(R.id.for_rent_button)

        //market type options
        val options: List<BaseOption>? = BaseOption.queryOptions(Vertical.General, "market_type")
        //One time setup assumes ordering of market type objects
        if (options != null && options.size > 1) {
            // set text and tags on radio buttons
            mForSale.text = options[0].name
            mForSale.tag = options[0].key

            mInSearchOf.text = options[1].name
            mInSearchOf.tag = options[1].key

            if (options.size > 2) {
                mForRent.text = options[2].name
                mForRent.tag = options[2].key
            }
        }

        // The new buttons are grouped right away, using whatever subcategory is currently
        // selected.
        updateAvailableMarketTypes()
    }

    /**
     * The business option is found by its "business" key, and the other option is taken as
     * individual. For options [individual, business], the else branch makes index 1 the business
     * option. Only the business button's text is replaced; the individual button keeps its layout
     * text but still receives its key as a tag.
     */
    private fun initSellerTypeGroup(rootView: View) {

        val individual: RadioButton = rootView.findViewById(R.id.individual_button)
        val business: RadioButton = rootView.findViewById(com.dranovan.android.classifieds.R.id.business_button)

        val options: List<BaseOption>? = BaseOption.queryOptions(Vertical.General, "sellerType")
        if (options != null && options.size > 1) {
            // set tags and texts on radio buttons
            // pick the business option by its key, the other one is individual
            val businessBase: BaseOption
            val individualBase: BaseOption
            if ("business" == options[0].key) {
                businessBase = options[0]
                individualBase = options[1]
            } else {
                businessBase = options[1]
                individualBase = options[0]
            }

            business.text = businessBase.name
            business.tag = businessBase.key
            individual.tag = individualBase.key
        }

        // The group is built in code from the two bound buttons, and its selected tag is the
        // sellerType key saved with the listing.
        mSellerTypeGroup = CustomRadioGroup(lifecycleActivity).apply {
            addRadioButton(individual)
            addRadioButton(business)
        }

        // Individual is the default. populateFormFromListing can select the stored seller type
        // instead.
        individual.isChecked = true
    }

    /**
     * Featured pricing depends on the selected category and subcategory keys. It falls back to the
     * base price when there is no featureListingView.
     */
    override val pricePerFeaturedDate: Float
        get() = if (featureListingView != null) {
            featureListingView!!.getFeaturedPrice(mVertical, mCategoryButton.getKeyForSingleValue(""), mSubcategoryButton.getKeyForSingleValue(""))
        } else {
            super.pricePerFeaturedDate
        }

    /**
     * A CheckBox toggles before its click listener runs, so isChecked already holds the new state
     * here. Both branches open the same editor with the contact info, a checkbox state for cancel
     * and the vertical ordinal.
     */
    override fun onClick(v: View) {
        var isHandled = false
        val contactInfo: ListingContactInfo? = mListingContactInfo
        val isChecked: Boolean = mUseMyContactInfoButton.isChecked
        when (v.id) {
            R.id.edit_contact_info_button -> {
                // flag as dirty so the form gets saved
                isValuesChanged = true
                val intent = Intent(lifecycleActivity, EditContactInfoActivity::class.java).apply {
                    putExtra("EXTRA_LISTING_CONTACT_INFO", contactInfo)
                    putExtra("EXTRA_ORIGINAL_CHECKBOX_STATE", isChecked)
                    putExtra("EXTRA_VERTICAL", mVertical.ordinal)
                }
                // The result returns to onActivityResult under ACTIVITY_CODE_EDIT_CONTACT_INFO.
                startActivityForResult(intent, ACTIVITY_CODE_EDIT_CONTACT_INFO)
                isHandled = true
            }
            R.id.use_my_ksl_contact_info_button -> {
                // set the origin state in the intent
                val wantsMyInfo = !isChecked
                // update the contact info to make prepopulation of contact dialog consistent
                val updatedContactInfo = if (mUseMyContactInfoButton.isChecked)
                    ListingContactInfo.buildForCurrentUser() else contactInfo
                // flag as dirty so the form gets saved
                isValuesChanged = true
                val intent = Intent(lifecycleActivity, EditContactInfoActivity::class.java).apply {
                    putExtra("EXTRA_LISTING_CONTACT_INFO", updatedContactInfo)
                    // !isChecked is the checkbox state before the click. A cancel in
                    // onActivityResult restores exactly that state.
                    putExtra("EXTRA_ORIGINAL_CHECKBOX_STATE", wantsMyInfo)
                    putExtra("EXTRA_VERTICAL", mVertical.ordinal)
                }
                // launch edit contact activity
                startActivityForResult(intent, ACTIVITY_CODE_EDIT_CONTACT_INFO)
                isHandled = true
            }
        }

        // Clicks not matched above are passed to the base fragment.
        if (!isHandled) {
            super.onClick(v)
        }
    }

    /**
     * On RESULT_OK the returned contact info replaces the current one, and the checkbox is
     * recomputed by equality with the user's info. On RESULT_CANCELED the saved original state is
     * restored, and a null data intent leaves the checkbox as it is. After the base class handles
     * the result, a category pick reruns the price and market type logic.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTIVITY_CODE_EDIT_CONTACT_INFO) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // get the contact info from the extra
                    mListingContactInfo = data!!.getSerializableExtra("EXTRA_LISTING_CONTACT_INFO") as ListingContactInfo?
                    updateUseContactInfoButtonFromListingContactInfo(mUseMyContactInfoButton, mListingContactInfo)
                }
                Activity.RESULT_CANCELED ->
                    // reset the button back to its original state
                    mUseMyContactInfoButton.isChecked = data?.getBooleanExtra("EXTRA_ORIGINAL_CHECKBOX_STATE", mUseMyContactInfoButton.isChecked) ?: mUseMyContactInfoButton.isChecked
            }
        }

        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ACTIVITY_FIELD_GENERAL_SEARCH_CATEGORY) {
            handleChangeInPrice()
            updateFormPerSelections()
        }
    }

    /**
     * The checkbox follows whether contactInfo equals a freshly built copy of the current user's
     * info. A null contactInfo leaves the checkbox untouched.
     */
    private fun updateUseContactInfoButtonFromListingContactInfo(button: CheckBox, contactInfo: ListingContactInfo?) {
        val myInfo: ListingContactInfo = ListingContactInfo.buildForCurrentUser()
        if (contactInfo != null) {
            // if the contact info matches the current user -- then the checkbox should be checked
            button.isChecked = contactInfo == myInfo
        }
    }

    /**
     * Marks the listing as "Stub" and posts it with PostType.STUB. onSubmitResponse leaves the
     * screen when that post succeeds.
     */
    override fun saveListingStub() {
        val listing: Listing? = populateListingFromForm()
        (listing as GeneralListing).status = "Stub"

        showSubmitProgress()
        postApiRequest(GeneralRequestEvents.PostListing(listing, addImagesView?.photos, Listing.PostType.STUB))
    }

    // Validate -> populate given form fields -> post
    override fun attemptSubmit() {
        // Posting happens only after validate() passes.
        if (validate()) {
            submit()
        }
    }

    /**
     * Leaves a Crashlytics breadcrumb, then builds the listing from the form. A listing still in
     * the DRAFT phase has its id stored in postingDraftId.
     */
    private fun submit() {
        FirebaseCrashlytics.getInstance().log("${this::class.java.simpleName}.submit")

        val listing = populateListingFromForm() as GeneralListing
        if (listing.getPhase() == Listing.Phase.DRAFT) {
            postingDraftId = listing.id
        }

        // a sold listing being updated is re-posted as available
        val postType: Listing.PostType = if (this.listing?.sold == true) Listing.PostType.SOLD_TO_AVAILABLE else Listing.PostType.DEFAULT
        showSubmitProgress()
        postApiRequest(GeneralRequestEvents.PostListing(listing, addImagesView?.photos, postType))
    }

    /**
     * Anything that is not a GeneralListing is ignored. Fields are copied into the views and into
     * mListingContactInfo. updateFormPerSelections runs last: rebuilding the market group keeps
     * the restored market type only if the new subcategory still offers it.
     */
    override fun populateFormFromListing() {
        if (listing == null || listing !is GeneralListing) {
            return
        }

        super.populateFormFromListing()

        val l: GeneralListing = listing as GeneralListing
        val marketType = l.marketType
        val sellerType = l.sellerType

        mTitleButton.setValueText(l.title)
        mDescriptionButton.setValueText(l.description)
        mCategoryButton.setSelectedValue(SelectValue.buildFrom(l.category))

        mSubcategoryButton.setSelectedValue(SelectValue.buildFrom(l.subcategory))
        mPriceTextEdit.setText(l.getPrice(false))
        mPriceOptionButton!!.setSelectedValue(SelectValue.buildFrom(l.priceModifier))
        mCondition!!.setSelectedValue(SelectValue.buildFrom(l.condition))

        if (marketType != null) {
            // Selects the stored market type in the current group, before updateFormPerSelections
            // rebuilds that group.
            mMarketTypeGroup.selectWithValueTag(marketType.key)
        }

        if (sellerType != null) {
            mSellerTypeGroup.selectWithValueTag(sellerType.key)
        }

        // The listing's contact fields overwrite the profile-based info. mListingContactInfo must
        // already exist from initFormFields.
        mListingContactInfo!!.name = l.contactName
        mListingContactInfo!!.email = l.email
        mListingContactInfo!!.phone = l.phone
        mListingContactInfo!!.phoneMobile = l.cellPhone
        mListingContactInfo!!.city = l.city
        mListingContactInfo!!.state = l.state
        mListingContactInfo!!.zip = l.zip
        mListingContactInfo!!.setAcceptsTexts(l.textingAvailable())

        addImagesView?.setPhotos(l.photos)

        // Runs only when the contact view is bound and visible. It then filters the city and state
        // against the last zip lookup while geocoding is held off.
        if (::mContactInfoView.isInitialized && mContactInfoView.visibility == View.VISIBLE) {
            // disable zip geocoding while a city or state is already set
            if (!TextUtils.isEmpty(mListingContactInfo!!.city) || !TextUtils.isEmpty(mListingContactInfo!!.state)) {
                setZipGeocodeEnabled(false)
            }
            populateCityState()
            setZipGeocodeEnabled(true)
        }

        updateUseContactInfoButtonFromListingContactInfo(mUseMyContactInfoButton, mListingContactInfo)

        updateFormPerSelections()
        handleChangeInPrice()
    }

    /**
     * Starts from createListingForSave, clears both street lines and copies the text fields.
     * Categories and options are looked up in Realm by the selected keys, with "" passed when
     * nothing is selected.
     */
    override fun populateListingFromForm(): Listing {
        val realm = DataStore.realm
        val vertical = Vertical.General

        val l = createListingForSave() as GeneralListing
        l.street1 = ""
        l.street2 = ""
        l.title = mTitleButton.valueText.toString()
        l.description = mDescriptionButton.valueText

        val selectedCategory = Category.queryParentCategory(realm, vertical, mCategoryButton.getKeyForSingleValue(""))
        // The child category is resolved using both the parent key and the subcategory key.
        val selectedSubCategory = Category.queryChildCategory(realm, vertical, mCategoryButton.getKeyForSingleValue(""), mSubcategoryButton.getKeyForSingleValue(""))

        l.category = selectedCategory
        l.subcategory = selectedSubCategory

        l.price = mPriceTextEdit.text.toString()
        l.priceModifier = BaseOption.queryOptionWithKey(realm, vertical, "priceModifier", mPriceOptionButton!!.getKeyForSingleValue(""))
        l.condition = BaseOption.queryOptionWithKey(realm, vertical, "condition", mCondition!!.getKeyForSingleValue(""))

        // Market and seller types are stored as the BaseOption whose key matches the selected
        // radio tag.
        l.marketType = BaseOption.queryOptionWithKey(realm, vertical, "market_type", mMarketTypeGroup.getSelectedValueTag(""))
        l.sellerType = BaseOption.queryOptionWithKey(realm, vertical, "sellerType", mSellerTypeGroup.getSelectedValueTag(""))

        // populate with info set by user on form
        if (mContactInfoView.visibility == View.VISIBLE) {
            // gather the listing contact info
            mListingContactInfo = mContactInfoView.toListingContactInfo()
        }

        l.contactName = mListingContactInfo!!.name
        l.email = mListingContactInfo!!.email
        l.phone = mListingContactInfo!!.phone
        l.city = mListingContactInfo!!.city
        l.state = mListingContactInfo!!.state
        l.zip = mListingContactInfo!!.zip
        // The mobile number is copied only when texts are accepted. Otherwise cellPhone keeps
        // whatever createListingForSave provided.
        if (mListingContactInfo!!.acceptsTexts()) {
            l.cellPhone = mListingContactInfo!!.phoneMobile
        }

        // Attaches the photos before the listing is returned for posting.
        populateListingPhotos(l)
        return l
    }


    /**
     * After the base class completes the submission, the profile is updated only if the contact
     * view is visible and its save-as-contact box is checked. The posting limit is checked again
     * one second later, through a Handler on the calling thread's Looper.
     */
    override fun onSubmitListingCompleted(event: PostListingResponseEvent, response: JsonResponse?, listing: Listing?) {
        super.onSubmitListingCompleted(event, response, listing)

        // if the contact info view is shown
        if (::mContactInfoView.isInitialized && mContactInfoView.visibility == View.VISIBLE) {
            // if the user checks to save the contact info to profile
            if (mContactInfoView.saveAsContact?.isChecked == true) {
                updateUserContactInfo()
            }
        }

        // re-check the posting limit shortly after posting
        Handler().postDelayed({
            checkPostingLimit()
        }, 1000L)

    }

    /**
     * Step one of the limit chain: ask for the current member's dealer record. onDealerResponse
     * handles the reply.
     */
    private fun checkPostingLimit() {
        val currentUser: CurrentUser = AppData.getCurrentUser()

        postApiRequest(GeneralRequestEvents.Dealers(listOf(currentUser.memberId)))
    }

    /**
     * Splits the name at its first token. "Ann Marie Smith" becomes first "Ann" and last "Marie
     * Smith". An empty name yields [""], so both parts are "".
     */
    private fun updateUserContactInfo() {
        if (!::mContactInfoView.isInitialized) return

        // split name into first and last
        val name = mContactInfoView.name.text.toString()
        val nameTokens = name.split(" ".toRegex()).toTypedArray()
        val firstName = if (nameTokens.isNotEmpty()) nameTokens[0] else ""
        // strip the leading first name to determine last name
        val lastName = name.removePrefix(firstName).trim { it <= ' ' }

        val currentUser: CurrentUser = AppData.getCurrentUser()

        // build and request a user update on the backend
        val updateAccountEvent = UserRequestEvents.UpdateAccount()
        // An email already on the account is kept. The form's email is sent only when the account
        // has none.
        if (TextUtils.isEmpty(currentUser.email)) {
            updateAccountEvent.email = mContactInfoView.email.text.toString()
        } else {
            updateAccountEvent.email = currentUser.email
        }
        updateAccountEvent.firstName = firstName
        updateAccountEvent.lastName = lastName
        // Street lines come from the account. Zip, city key, state key and phone come from the
        // contact view.
        updateAccountEvent.addressLine1 = currentUser.street1
        updateAccountEvent.addressLine2 = currentUser.street2
        updateAccountEvent.zip = mContactInfoView.zip.text.toString()
        updateAccountEvent.city = mContactInfoView.city.getKeyForSingleValue("")
        updateAccountEvent.state = mContactInfoView.state.getKeyForSingleValue("")
        updateAccountEvent.phone = mContactInfoView.phone.text.toString()
        postApiRequest(updateAccountEvent)
    }

    /**
     * Changes to any market type radio reach this method through the listener added in
     * updateAvailableMarketTypes, and they recompute the price display.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isOn: Boolean) {
        super.onCheckedChanged(compoundButton, isOn)
        when (compoundButton.id) {
            R.id.for_rent_button, R.id.for_sale_button, R.id.in_search_of_button -> updatePriceDisplay()
        }
    }

    /**
     * Fired by the category button listener registered in initFormFields.
     */
    override fun onValueChanged(expandButton: ExpandOptionButton) {
        updateFormPerSelections()
    }

    @Subscribe
    fun onSubmitResponse(event: GeneralResponseEvents.PostListing) {
        // A successful STUB post leaves the screen: through PlaceAdActivity.leave(true) when
        // hosted there, otherwise through PlaceAdNavigator's back navigation. Errors and all other
        // post types go to onSubmitListingCompleted.
        if (event.postType == Listing.PostType.STUB && event.listing != null && !event.hasError()) {
            (lifecycleActivity as? PlaceAdActivity)?.leave(true) ?: (lifecycleActivity as? placead.PlaceAdNavigator)?.onNavigateBack()
        } else {
            onSubmitListingCompleted(event, event.response, event.listing)
        }
    }

    @Subscribe
    fun onPurchaseFeaturedResponse(event: KslResponseEvents.PurchaseFeaturedDates?) {
        // Passes the featured-dates purchase result to the base handler.
        onPurchaseFeaturedCompleted(event)
    }

    @Subscribe
    fun onZipToCityAndStatesResponse(response: GeneralResponseEvents.GetCitiesAndStatesByZip) {
        // The lists are stored first, so initContactInfoView's call to populateCityState filters
        // against this response.
        mZipCities = getCitiesFromZipToCitiesAndStatesResponse(response)
        mZipStates = getStatesFromZipToCitiesAndStatesResponse(response)

        // the saved city does not match the zip -- let the user edit the contact info
        if (response.requestId == REQUEST_ID_CITIES_AND_STATES && !mZipCities.contains(mListingContactInfo?.city)) {
            // Only the startup lookup can reveal the contact view here, and only when the saved
            // city is missing from the returned cities.
            initContactInfoView(view)
        }

        // Once the contact view is bound, its city and state pickers are refilled from this
        // response and made visible.
        if (::mContactInfoView.isInitialized) {
            initExpandOptionButton(mContactInfoView.city, getCitiesSelectValuesFromZipToCitiesAndStatesResponse(response), resources.getString(R.string.city), false)
            mContactInfoView.city.visibility = View.VISIBLE

            initExpandOptionButton(mContactInfoView.state, getStatesSelectValuesFromZipToCitiesAndStatesResponse(response), resources.getString(R.string.state), false)
            mContactInfoView.state.visibility = View.VISIBLE
        }

        super.onZipToCitiesAndStatesResponse(response)
    }

    @Subscribe
    fun onListingDetailResponse(event: GeneralResponseEvents.ListingDetail) {
        // Invalid responses are handled by ApiError, and nothing more happens.
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }

        // The base class handles the detailed listing.
        handleListingDetailResponse(event.listing)
    }

    @Subscribe
    fun onDealerResponse(event: GeneralResponseEvents.Dealers) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }

        // Proceeds only when exactly one dealer record came back, because singleOrNull gives null
        // for none or several. Step two then asks for the member's listings, excluding sold ones.
        event.dealerInfos?.singleOrNull()?.apply {
            // assign dealer posting limit and request user listings count check
            mDealerPostingLimit = this.postingLimit

            val action = GeneralRequestEvents.ListingsSearch()
            action.memberId = AppData.getCurrentUser().memberId
            action.forceNoSold = true
            action.isPostingLimitCheck = true
            postApiRequest(action)
        }
    }

    @Subscribe
    fun onMyActiveListingsResponse(response: GeneralResponseEvents.ListingsSearch) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, response)) {
            return
        }

        // The form is blocked only for a positive limit and outside live edits. With a limit of 5
        // and a count of 5 the form is hidden and the alert is shown; with a limit of 0 it never
        // is.
        if (mDealerPostingLimit > 0 && response.totalListingsCount >= mDealerPostingLimit && !isRemoteLiveListingEdit) {
            // hide the form
            val scrollView = view?.findViewById<CustomScrollView>(R.id.custom_scroll_view)
            scrollView?.visibility = View.GONE

            DialogHelper.showAlert(
                lifecycleActivity,
                "You have reached your limit in posting general listings. To post a new listing, please delete an existing listing and return to this view."
            )
        }
    }

    @Subscribe
    fun onUpdateUserResponse(event: UserResponseEvents.Update) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event, event.response)) {
            return
        }

        // Stores the refreshed account data returned after updateUserContactInfo.
        AppData.updateLoginInfo(event.response)
    }

    /**
     * Market types must be rebuilt first, because updatePriceDisplay reads the group's selected
     * tag, which the rebuild can change.
     */
    private fun updateFormPerSelections() {
        updateAvailableMarketTypes()
        updatePriceDisplay()
    }

    /**
     * The "wanted" market type takes priority. A free category with wanted selected shows ISO, and
     * a free category otherwise shows FREE.
     */
    private fun updatePriceDisplay() {
        val realm: Realm = DataStore.realm
        val vertical = mVertical
        val selectedCategory = Category.queryParentCategory(realm, vertical, mCategoryButton.getKeyForSingleValue(""))

        mPriceDisplayType = PriceDisplayType.STANDARD
        if (mMarketTypeGroup.getSelectedValueTag("").equals("wanted", ignoreCase = true)) {
            mPriceDisplayType = PriceDisplayType.ISO
        } else if (ListingHelper.isCategoryFree(selectedCategory)) {
            mPriceDisplayType = PriceDisplayType.FREE
        }

        updatePriceField()
    }

    /**
     * Updates the market types and market layout view to show and hide market types
     */
    private fun updateAvailableMarketTypes() {
        // get the sub category selected
        val realm = DataStore.realm
        val vertical = mVertical
        // A null subcategory means nothing is selected yet. Only For Sale is then offered.
        val selectedSubcategory = Category.queryChildCategory(realm, vertical, mSubcategoryButton.getKeyForSingleValue(""))

        // Captures the selected key before the old group is cleared and replaced. Group membership
        // and listeners then come only from this call.
        val currentKey = if (::mMarketTypeGroup.isInitialized) {
            mMarketTypeGroup.getSelectedValueTag("").also {
                mMarketTypeGroup.clear()
            }
        } else {
            ""
        }
        mMarketTypeGroup = CustomRadioGroup(lifecycleActivity)

        // With no subcategory, For Sale is the only button and the only member of the group.
        if (selectedSubcategory == null) {
            // hide all views but add sale as default
            mForSale.visibility = View.VISIBLE
            mInSearchOf.visibility = View.GONE
            mForRent.visibility = View.GONE

            mMarketTypeGroup.addRadioButton(mForSale)
        } else {
            // Show all market type buttons that are valid for the selected category
            if (selectedSubcategory.isForSale) {
                mForSale.visibility = View.VISIBLE
                mMarketTypeGroup.addRadioButton(mForSale)
            } else {
                mForSale.visibility = View.GONE
            }

            if (selectedSubcategory.isWanted) {
                mInSearchOf.visibility = View.VISIBLE
                mMarketTypeGroup.addRadioButton(mInSearchOf)
            } else {
                mInSearchOf.visibility = View.GONE
            }

            if (selectedSubcategory.isForRent) {
                mForRent.visibility = View.VISIBLE
                mMarketTypeGroup.addRadioButton(mForRent)
            } else {
                mForRent.visibility = View.GONE
            }
        }

        // restore the previous value if possible.
        mMarketTypeGroup.selectWithValueTag(currentKey)

        // default to the first button when nothing is selected
        if (mMarketTypeGroup.hasEmptyValue() && mMarketTypeGroup.buttonCount > 0) {
            // When the previous key is not among the offered buttons, the first visible button is
            // selected.
            mMarketTypeGroup.checkButtonAtIndex(0)
        }

        // The price option is shown and required only while the selected tag is the For Rent
        // button's tag.
        if (mForRent.tag === mMarketTypeGroup.getSelectedValueTag("")) {
            // for rent is checked -- display the price option button
            mPriceOptionButton!!.visibility = android.view.View.VISIBLE
            addRequiredFieldIfNotExists(mPriceOptionButton)
        } else {
            // for rent is not checked -- hide the price option button
            mPriceOptionButton!!.visibility = android.view.View.GONE
            removeRequiredField(mPriceOptionButton)
        }

        // if there is only 1 available market type buttons -- hide all market types views
        mMarketTypesLayout.visibility = if (mMarketTypeGroup.buttonCount > 1) View.VISIBLE else View.GONE
        // The listener is attached to the new group, so market type changes keep reaching
        // onCheckedChanged.
        mMarketTypeGroup.addOnCheckChangedListener(this)
    }

    /**
     * STANDARD re-enables the price and requires it. ISO and FREE clear and disable it and drop
     * the requirement, so an emptied price never fails validation.
     */
    private fun updatePriceField() {
        when (mPriceDisplayType) {
            PriceDisplayType.STANDARD -> {
                mPriceTextEdit.setHint("Price")
                mPriceTextEdit.isEnabled = true
                addRequiredFieldIfNotExists(mPriceTextEdit)
            }

            PriceDisplayType.ISO -> {
                mPriceTextEdit.setText("")
                mPriceTextEdit.setHint("Price: ISO")
                mPriceTextEdit.isEnabled = false
                removeRequiredField(mPriceTextEdit)
            }

            PriceDisplayType.FREE -> {
                mPriceTextEdit.setText("")
                mPriceTextEdit.setHint("Price: FREE")
                mPriceTextEdit.isEnabled = false
                removeRequiredField(mPriceTextEdit)
            }
        }
    }

    /**
     * STANDARD asks for a price, FREE marks a free category, and ISO marks a wanted listing.
     */
    enum class PriceDisplayType {
        STANDARD, FREE, ISO
    }

    /**
     * Built from the first selected category and subcategory names, each null when nothing is
     * chosen.
     */
    override val screenNameForSuccessfulPosting: String?
        get() {
            val categorySelection = mCategoryButton.getValuesAsStrings()
            val categoryName: String? = if (categorySelection != null && categorySelection.isNotEmpty()) categorySelection[0] else null
            val subCategorySelection = mSubcategoryButton.getValuesAsStrings()
            val subCategoryName: String? = if (subCategorySelection != null && subCategorySelection.isNotEmpty()) subCategorySelection[0] else null
            return Analytics.formatScreenNamePostingSuccess(mVertical, categoryName, subCategoryName)
        }

    // taken from the category button; assigned values are ignored
    override var analyticsCategoryName: String?
        get() {
            //if user does not explicitly choose a category -- then this value will be null
            val categoryNamesSelected = mCategoryButton.getValuesAsStrings()
            // Falls back to the base value when no category name is selected.
            return categoryNamesSelected?.getOrNull(0) ?: super.analyticsCategoryName
        }
        set(value) {}

    // taken from the subcategory button; assigned values are ignored
    override var analyticsSubCategoryName: String?
        get() {
            //if user does not explicitly choose a category -- then this value will be null
            val subcategoryNamesSelected = mSubcategoryButton.getValuesAsStrings()
            // Falls back to the base value when no subcategory name is selected.
            return subcategoryNamesSelected?.getOrNull(0) ?: super.analyticsSubCategoryName
        }
        set(value) {}

    /**
     * REQUEST_ID_CITIES_AND_STATES tags the startup zip lookup so its response can trigger the
     * contact view. ACTIVITY_CODE_EDIT_CONTACT_INFO matches the contact editor's result.
     */
    companion object {

        // region REQUEST CODES
        private const val REQUEST_ID_CITIES_AND_STATES = -500

        private const val ACTIVITY_CODE_EDIT_CONTACT_INFO = 20001
        // endregion

        /**
         * @param listing (optional) the listing for the form to prepopulate fields
         * @return PlaceAdGeneralFragment
         */
        fun newInstance(listing: Listing?): PlaceAdGeneralFragment {
            // The listing is only stored here. It is copied into the form later, when
            // populateFormFromListing runs.
            val fragment = PlaceAdGeneralFragment()
            fragment.listing = listing
            return fragment
        }
    }
}
