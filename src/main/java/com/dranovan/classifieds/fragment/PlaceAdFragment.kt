package com.dranovan.classifieds.fragment

import Bg.ChangeReceiver
import Hh.ValueChangedListener
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.PostListingResponseEvent
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.JsonResponse
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.FeatureListingView
import com.dranovan.classifieds.view.FormFieldObservable
import com.dranovan.classifieds.view.OnValueChangedListener
import com.dranovan.classifieds.view.TextInputView
import io.realm.RealmModel
import java.text.NumberFormat
import java.util.Date
import java.util.Locale

/**
 * Base of the place-ad forms that PlaceAdActivity hosts (General, Cars, Homes, Jobs, RentalHomes).
 * setupUI builds the form (initFormFields), fills it from the listing being edited and starts
 * watching for changes; isValuesChanged is what the activity's draft prompt asks. It also owns the
 * part every form shares: the price bar, the billing fields, the terms checkbox and the Save and
 * Post buttons, and what follows a post (drafts cleared, analytics, the success dialog).
 */
abstract class PlaceAdFragment : FormFragment(), View.OnTouchListener, OnValueChangedListener,
    ValueChangedListener, ChangeReceiver, CompoundButton.OnCheckedChangeListener, placead.PlaceAdForm {

    /** The host is told when a form asks to switch to another vertical. */
    interface PlaceAdListener {
        fun onPlaceAdVerticalSelected(vertical: Vertical)
    }

    /** The listing the form is filled from; null for a new listing. */
    override var listing: Listing? = null
    var editingListing = false
        @JvmName("assignEditingListing") set
    var renewingListing = false
    var featuringListing = false
    /** Id of the local draft being posted; the draft is removed once the post succeeds. */
    var postingDraftId: String? = null
    var listener: PlaceAdListener? = null
        private set

    /** A posting that costs nothing needs no billing fields. */
    var zeroPrice = false
    var postingPrice = 0f
        private set
    var postingNumDays = 0
        private set

    protected var featureListingView: FeatureListingView? = null
    private var listingCreationStarted = false

    var termsCheckbox: CheckBox? = null
        private set
    var saveButton: View? = null
        private set
    var postButton: View? = null
        private set
    var bottomChargesBar: View? = null
        private set
    var billingFieldsWrapper: View? = null
        private set
    var billingCardNumber: TextInputView? = null
        private set
    var billingSecurityCode: TextInputView? = null
        private set
    var billingExpirationMonth: ExpandOptionButton? = null
        private set
    var billingExpirationYear: ExpandOptionButton? = null
        private set
    var billingFirstName: TextInputView? = null
        private set
    var billingLastName: TextInputView? = null
        private set
    var billingAddress1: TextInputView? = null
        private set
    var billingAddress2: TextInputView? = null
        private set
    var billingCity: TextInputView? = null
        private set
    var billingState: ExpandOptionButton? = null
        private set
    var billingZip: TextInputView? = null
        private set
    var billingPhone: TextInputView? = null
        private set

    /** Builds the form's own fields. */
    protected abstract fun initFormFields(rootView: View)

    /** Posts the form when it validates. */
    protected abstract fun attemptSubmit()

    /** A listing of the form's type built from the form's values. */
    abstract fun populateListingFromForm(): Listing

    /** Fills the form from [listing]; subclasses call this first, then set their fields. */
    open fun populateFormFromListing() {
        zeroPrice = zeroPrice || (listing?.noBilling == true && !renewingListing)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? PlaceAdListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /** A live listing on the server is edited in place: it is no draft, no stub, and keeps its id. */
    val isRemoteLiveListingEdit: Boolean
        get() {
            val l = listing ?: return false
            return editingListing && l.getPhase() != Listing.Phase.DRAFT && !l.hasDraftListingId() && !l.isStub
        }

    /** Whether setupUI asks the server for the whole listing before the form is edited. */
    protected open fun shouldRequestListingDetailOnSetup(): Boolean = isRemoteLiveListingEdit

    protected fun initVertical(vertical: Vertical, rootView: View) {
        mVertical = vertical
    }

    protected open fun setupUI(view: View) {
        // The bottom bar first: the jobs form hides its charges bar while building its fields.
        initBottomBar(view)
        initFormFields(view)
        if (isRemoteLiveListingEdit) {
            setupEditingRemoteListing()
        }
        if (listing != null) {
            populateFormFromListing()
            if (shouldRequestListingDetailOnSetup()) {
                requestListingDetail(listing!!)
            }
        }
        initTouchListenersToWatchForCreateListingStart()
        handleChangeInPrice()
        // Filling the form is not a change of the user's.
        isValuesChanged = false
        triggerTutorialsDisplay()
    }

    private fun initBottomBar(view: View) {
        termsCheckbox = view.findViewById(R.id.terms_checkbox)
        saveButton = view.findViewById(R.id.save_for_later_button)
        postButton = view.findViewById(R.id.post_listing_button)
        bottomChargesBar = view.findViewById(R.id.bottom_charges_bar)
        saveButton?.setOnClickListener(this)
        postButton?.setOnClickListener(this)
    }

    private fun requestListingDetail(listing: Listing) {
        when (mVertical) {
            Vertical.General -> postApiRequest(GeneralRequestEvents.ListingDetail(listing.id))
            Vertical.Cars -> postApiRequest(CarRequestEvents.ListingDetail().apply { listingId = listing.id })
            Vertical.Homes, Vertical.RentalHomes -> postApiRequest(HomeRequestEvents.ListingDetail().apply { listingId = listing.id })
            // The jobs form asks for its listing itself.
            else -> {}
        }
    }

    /** The server's copy of a listing being edited replaces the one the form was opened with. */
    protected fun handleListingDetailResponse(detail: Listing?) {
        if (detail == null) return
        listing = detail
        populateFormFromListing()
        handleChangeInPrice()
        isValuesChanged = false
    }

    /** Editing a live listing, unless it is renewed, costs nothing and can't be kept as a draft. */
    protected open fun setupEditingRemoteListing() {
        if (!renewingListing) {
            zeroPrice = true
        }
        saveButton?.visibility = View.GONE
        updateBillingFieldRequiredness(!zeroPrice)
    }

    /** Registers the form's fields whose changes mark the form changed; subclasses add theirs. */
    protected open fun initValueChangeWatchForDraft() {
        addImagesView?.setOnValueChangedListener(this)
    }

    /** Registers the fields whose first touch starts the creation of a new listing. */
    protected open fun initTouchListenersToWatchForCreateListingStart() {
        addImagesView?.setOnTouchListener(this)
        termsCheckbox?.setOnTouchListener(this)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && !listingCreationStarted && !editingListing) {
            listingCreationStarted = true
            Analytics.trackEvent("Place Ad", "Start Listing", mVertical.toString(), null)
        }
        return false
    }

    override fun onValueChanged(valueChanged: Boolean, field: FormFieldObservable) {
        if (valueChanged) isValuesChanged = true
    }

    override fun onValueChanged(changed: Boolean) {
        if (changed) isValuesChanged = true
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView !== termsCheckbox) isValuesChanged = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.post_listing_button -> {
                removeFocusFromFields()
                val terms = termsCheckbox
                // Posting needs the terms accepted; the dialog accepts them for the user.
                if (terms != null && !terms.isChecked) {
                    showPostAdTermsAndConditions { _, _ ->
                        terms.isChecked = true
                        attemptSubmit()
                    }
                } else {
                    attemptSubmit()
                }
            }
            R.id.save_for_later_button -> (lifecycleActivity as? com.dranovan.classifieds.activity.PlaceAdActivity)?.saveForLater()
            else -> super.onClick(v)
        }
    }

    /** Binds the billing fields of the form's layout (forms without them have none). */
    protected open fun initUserBillingFields(view: View) {
        billingFieldsWrapper = view.findViewById(R.id.billing_fields_wrapper)
        billingCardNumber = view.findViewById(R.id.edit_billing_card_number)
        billingSecurityCode = view.findViewById(R.id.edit_billing_security_code)
        billingExpirationMonth = view.findViewById(R.id.billing_expiration_month_button)
        billingExpirationYear = view.findViewById(R.id.billing_expiration_year_button)
        billingFirstName = view.findViewById(R.id.edit_billing_first_name)
        billingLastName = view.findViewById(R.id.edit_billing_last_name)
        billingAddress1 = view.findViewById(R.id.edit_billing_address_1)
        billingAddress2 = view.findViewById(R.id.edit_billing_address_2)
        billingCity = view.findViewById(R.id.edit_billing_city)
        billingState = view.findViewById(R.id.billing_state_button)
        billingZip = view.findViewById(R.id.edit_billing_zip)
        billingPhone = view.findViewById(R.id.edit_billing_phone)
        billingExpirationMonth?.let { initExpandOptionButton(it, "billingExpirationMonth", false) }
        billingExpirationYear?.let { initExpandOptionButton(it, "billingExpirationYear", false) }
        billingState?.let { initExpandOptionButton(it, "state", false) }
        for (field in billingFields()) {
            if (field is TextInputView) field.setOnValueChangedListener(this)
        }
        updateBillingFieldRequiredness(!zeroPrice && postingPrice > 0)
    }

    private fun billingFields(): List<FormFieldObservable> = listOfNotNull<FormFieldObservable>(
        billingCardNumber, billingSecurityCode, billingExpirationMonth, billingExpirationYear,
        billingFirstName, billingLastName, billingAddress1, billingZip, billingCity, billingState
    )

    /** The billing fields (all but the second address line and phone) are required while a charge is due. */
    protected fun updateBillingFieldRequiredness(chargeRequired: Boolean) {
        billingFieldsWrapper?.visibility = if (chargeRequired) View.VISIBLE else View.GONE
        for (field in billingFields()) {
            if (chargeRequired) addRequiredFieldIfNotExists(field) else removeRequiredField(field)
        }
    }

    /** Fills the form's address fields from the signed-in member. */
    protected fun initUserAddressFormFields(view: View) {
        val user = com.dranovan.classifieds.model.AppData.getCurrentUser()
        (view.findViewById<View>(R.id.edit_address_line_1) as TextInputView?)?.setText(user.street1)
        (view.findViewById<View>(R.id.edit_address_line_2) as TextInputView?)?.setText(user.street2)
        (view.findViewById<View>(R.id.edit_city) as TextInputView?)?.setText(user.city)
        (view.findViewById<View>(R.id.edit_zip) as TextInputView?)?.setText(user.zip)
    }

    /** The price of one featured day for the listing. */
    protected open val pricePerFeaturedDate: Float
        get() = featureListingView?.pricePerDate ?: 0f

    protected open fun updateListingPrice(price: Float, listingLength: Int) {
        postingPrice = price
        postingNumDays = listingLength
        handleChangeInPrice()
    }

    /** Shows what posting costs now: the posting price and the featured days chosen. */
    protected fun handleChangeInPrice() {
        val featuredDays = featureListingView?.selectedDates?.size ?: 0
        val total = (if (zeroPrice) 0f else postingPrice) + featuredDays * pricePerFeaturedDate
        (bottomChargesBar?.findViewById<View>(R.id.charges_total) as TextView?)?.text =
            NumberFormat.getCurrencyInstance(Locale.US).format(total.toDouble())
    }

    /**
     * A new listing of the form's type carrying what the edited listing keeps across a save: its
     * id, phase and dates, plus the billing fields.
     */
    protected fun createListingForSave(): Listing {
        val created: Listing = when (mVertical) {
            Vertical.Cars -> CarListing()
            Vertical.Homes -> HomeListing()
            Vertical.Jobs -> JobListing()
            Vertical.RentalHomes -> RentalHomeListing()
            else -> GeneralListing()
        }
        val source = listing
        if (source != null) {
            created.id = source.id
            created.setPhase(source.getPhase())
            created.createdDate = source.createdDate
            created.postedDate = source.postedDate
            created.expireDate = source.expireDate
            created.memberId = source.memberId
            created.sold = source.sold
            created.cellPhone = source.cellPhone
        }
        created.noBilling = zeroPrice
        if (!zeroPrice) {
            created.billingCardNumber = billingCardNumber?.text?.toString()
            created.billingSecurityCode = billingSecurityCode?.text?.toString()
            created.billingExpirationMonth = picked(billingExpirationMonth, "billingExpirationMonth")
            created.billingExpirationYear = picked(billingExpirationYear, "billingExpirationYear")
            created.billingFirstName = billingFirstName?.text?.toString()
            created.billingLastName = billingLastName?.text?.toString()
            created.billingAddress1 = billingAddress1?.text?.toString()
            created.billingAddress2 = billingAddress2?.text?.toString()
            created.billingCity = billingCity?.text?.toString()
            created.billingState = picked(billingState, "state")
            created.billingZip = billingZip?.text?.toString()
            created.billingPhone = billingPhone?.text?.toString()
        }
        return created
    }

    /** The option of [type] picked on [button]: the stored one, else the pick itself (the jobs store only their bundled options). */
    private fun picked(button: ExpandOptionButton?, type: String): BaseOption? {
        val pick = button?.getFirstSelectedValue() ?: return null
        return BaseOption.queryOptionWithKey(DataStore.getRealm(), mVertical, type, pick.key)
            ?: BaseOption().apply { this.type = type; key = pick.key; name = pick.name }
    }

    /**
     * The photos of the images view, in their order, become the listing's photos; a listing on the
     * back end keeps the photos and main photo it holds there instead, which
     * KslApi.updateListingPhotos compares with the form's to delete those removed.
     */
    protected fun populateListingPhotos(target: Listing) {
        val source = listing
        val onBackEnd = source != null && !source.id.isNullOrEmpty() && !source.hasDraftListingId()
        if (onBackEnd) target.defaultImageUrl = source!!.defaultImageUrl
        val photos = (if (onBackEnd) source!!.photos else addImagesView?.photos) ?: return
        val list = io.realm.RealmList<com.dranovan.classifieds.model.Photo>()
        list.addAll(photos)
        target.photos = list
    }

    /** Stores the form as a local draft (newest first in My Listings) and marks it saved. */
    fun saveListingToDrafts() {
        val draft = populateListingFromForm()
        if (!draft.hasDraftListingId()) {
            draft.populateWithDraftId()
        }
        draft.setPhase(Listing.Phase.DRAFT)
        draft.createdDate = Date()
        DataStore.getRealm().executeTransaction { it.copyToRealmOrUpdate(draft as RealmModel) }
        listing = draft
        isValuesChanged = false
    }

    /** Verticals with server-side drafts save a stub there; see the forms that have one. */
    open fun saveListingStub() {
        saveListingToDrafts()
        (lifecycleActivity as? com.dranovan.classifieds.activity.PlaceAdActivity)?.leave(true)
        (lifecycleActivity as? placead.PlaceAdNavigator)?.onNavigateBack()
    }

    /** Removes the server stub a form made for this listing; forms that make none have none to remove. */
    open fun deleteListingStub() {
        val stub = listing
        if (stub == null || !stub.isStub) return
        when (mVertical) {
            Vertical.General -> postApiRequest(GeneralRequestEvents.DeleteListing().apply { listingId = stub.id })
            Vertical.Cars -> postApiRequest(CarRequestEvents.DeleteListing().apply { listingId = stub.id })
            Vertical.Homes -> postApiRequest(HomeRequestEvents.DeleteListing().apply { listingId = stub.id })
            else -> {}
        }
    }

    /** Screen name logged when the listing has been posted. */
    protected open val screenNameForSuccessfulPosting: String?
        get() = Analytics.formatScreenNamePostingSuccess(mVertical, analyticsCategoryName, analyticsSubCategoryName)

    protected open fun onSubmitListingCompleted(event: PostListingResponseEvent, response: JsonResponse?, listing: Listing?) {
        hideSubmitProgress()
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }
        // The posted listing replaces its local draft.
        val draftId = postingDraftId
        if (draftId != null) {
            val realm = DataStore.getRealm()
            val stored = realm.where(draftClass()).equalTo("id", draftId).findFirst()
            if (stored != null) realm.executeTransaction { io.realm.RealmObject.deleteFromRealm(stored) }
            postingDraftId = null
        }
        isValuesChanged = false
        Analytics.logListingPosted(mVertical, analyticsCategoryName, analyticsSubCategoryName, listing?.id)
        logScreenViewEvent(screenNameForSuccessfulPosting)
        displayPostSuccessAlertDialog()
    }

    private fun draftClass(): Class<out RealmModel> = when (mVertical) {
        Vertical.Cars -> CarListing::class.java
        Vertical.Homes -> HomeListing::class.java
        Vertical.Jobs -> JobListing::class.java
        Vertical.RentalHomes -> RentalHomeListing::class.java
        else -> GeneralListing::class.java
    }

    protected fun onPurchaseFeaturedCompleted(event: KslResponseEvents.PurchaseFeaturedDates?) {
        hideSubmitProgress()
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }
        displayPostSuccessAlertDialog()
    }

    /** Tells the user the listing is up and opens their listings of this vertical. */
    protected open fun displayPostSuccessAlertDialog() {
        val activity = lifecycleActivity ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.listing_posted_title)
            .setMessage(R.string.listing_posted_message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val intent = Intent(activity, MyListingsActivity::class.java)
                intent.putExtra("EXTRA_VERTICAL", mVertical.ordinal)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                activity.finish()
            }
            .show()
    }

    // used by feature/pal/activities/PlaceAdActivity.kt, which hosts the forms as placead.PlaceAdForm
    override var isEditingListing: Boolean
        get() = editingListing
        set(value) { editingListing = value }
    override var isRenewing: Boolean
        get() = renewingListing
        set(value) { renewingListing = value }
    override var isFeaturing: Boolean
        get() = featuringListing
        set(value) { featuringListing = value }
    override var postType: Listing.PostType = Listing.PostType.DEFAULT
    override val hasUnsavedChanges: Boolean
        get() = isValuesChanged

    override fun onSaveAsDraft(isPortal: Boolean, showPrompt: Boolean) {
        if (isPortal) {
            saveListingStub()
        } else {
            saveListingToDrafts()
            (lifecycleActivity as? placead.PlaceAdNavigator)?.onNavigateBack()
        }
    }

    override fun onDraftPromptCancelled() {
        (this as? com.dranovan.classifieds.activity.PlaceAdActivity.CancelSaveAsDraftListener)?.onCancelSaveAsDraft()
    }

    override fun updateUnsavedChanges(hasChanges: Boolean) {
        isValuesChanged = hasChanges
    }

    /** The posting's length in days and its price before the server's price comes (the jobs form). */
    fun setDefaults(count: Int, price: Float) = updateListingPrice(price, count)

    /** The vertical the form posts in (the cars form serves cars and the dealer exchange). */
    var vertical: Vertical
        @JvmName("formVertical") get() = mVertical
        @JvmName("assignFormVertical") set(value) { mVertical = value }
}
