/*
 * The abstract base for search refine forms. Subclasses fill refineOptions in buildRefineOptions
 * and buildSort; handleSearch then validates the result and hands it to the hosting activity
 * through RefineFragmentListener. The loadCurrentOption overloads and loadSortOption do the
 * reverse and push stored values back into the widgets. The fragment registers with
 * LocationManager in initForm and unregisters in onDestroyView, and device-location callbacks
 * refresh the location view in between. In saved-search mode the form gains a name field, the
 * search button becomes a save button, and validation demands a name plus at least one criterion
 * besides sort.
 */
package com.dranovan.classifieds.fragment

import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dranovan.android.classifieds.R
import com.dranovan.classifieds.activity.BaseActivity
import com.dranovan.classifieds.activity.SearchActivity
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.app.LocationManager
import com.dranovan.classifieds.helper.DialogHelper
import com.dranovan.classifieds.helper.LocationHelper
import com.dranovan.classifieds.helper.MoneyTextWatcher
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.SavedSearch
import com.dranovan.classifieds.model.SearchLocation
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.view.CustomCheckboxGroup
import com.dranovan.classifieds.view.CustomRadioGroup
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.feature.search.refine.LocationSearchView
import com.dranovan.classifieds.view.TextInputView
import com.dranovan.classifieds.ui.views.VerticalTabs
import listeners.VerticalTabsListener
import java.util.ArrayList

/**
 * The hosting activity is reached by casting lifecycleActivity to RefineFragmentListener for the
 * cancel, submit and vertical-tab callbacks, so the host is expected to implement that interface.
 */
abstract class RefineFragment : FormFragment(), View.OnClickListener, TextView.OnEditorActionListener, LocationManager.Listener {

    interface RefineFragmentListener {
        fun onRefineOptionsSubmitted(refineFragment: RefineFragment, refineOptions: RefineOptions?)
        fun onCancelled()
        fun onKeywordUpdated(keyword: String?)
        fun onVerticalSelected(vertical: Vertical?)
    }

    /**
     * Written by subclasses in buildRefineOptions, then read by validate, loadSearchOption and
     * loadSortOption, and passed unchanged to onRefineOptionsSubmitted.
     */
    var refineOptions: RefineOptions? = null

    protected var keyword: TextInputView? = null
    private var priceFrom: TextInputView? = null
    private var priceTo: TextInputView? = null
    private var searchButton: Button? = null
    private var tabButtonsWrapper: View? = null
    private var savedSearchNameInput: TextInputView? = null
    protected  var locationSearchView: LocationSearchView? = null
    /**
     * Has three sources: the savedSearch setter (after validation), a "sort" value found in
     * refineOptions by loadSortOption, and the saved instance state bundle.
     */
    var sortKey: String? = null

    /**
     * Returns null when the form's vertical has no default sort parameter, so callers may end up
     * selecting nothing.
     */
    protected fun getDefaultSortSelection(): SelectValue? {
        var result: SelectValue? = null
        val defaultSortParam = ListingTypeMeta.getDefaultSortParam(getVerticalForForm())
        if (defaultSortParam != null) {
            result = SelectValue().apply {
                key = defaultSortParam.key
                name = defaultSortParam.name
            }
        }
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration for the location permission happens here, before any view exists.
        lifecycleActivity?.let { activity ->
            LocationManager.registerForDeviceLocationPermission(this, activity)
        }
        analyticsLogEnable = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with LocationManager.addListener in initForm, so location callbacks stop reaching
        // this fragment once its views are gone.
        LocationManager.removeListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in loadSavedInstanceState.
        outState.putBoolean("showVerticalTabButtons", showVerticalTabButtons)
        outState.putBoolean("setupFormForSavedSearch", setupFormForSavedSearch)
        outState.putString("sortKey", sortKey)
        savedSearchNameInput?.let {
            outState.putString("savedSearchNameInput", "${it.text}")
        }
    }

    override fun loadSavedInstanceState(savedInstanceState: Bundle?) {
        super.loadSavedInstanceState(savedInstanceState)
        // A null bundle means a fresh start, and every flag keeps its field default.
        savedInstanceState ?: return
        showVerticalTabButtons = savedInstanceState.getBoolean("showVerticalTabButtons")
        setupFormForSavedSearch = savedInstanceState.getBoolean("setupFormForSavedSearch")
        // The name input exists only after initSavedSearchFormFields has run; before that this
        // line does nothing.
        savedSearchNameInput?.setText(savedInstanceState.getString("savedSearchNameInput"))
        sortKey = savedInstanceState.getString("sortKey")
        // Applies the restored showVerticalTabButtons flag to the wrapper view, if it is already
        // bound.
        updateVerticalTabButtonsVisibility()
    }

    protected open fun addDefaultLocationToRefineOptions() {
        addDefaultForCurrentLocation(refineOptions)
    }

    /**
     * With "use my location" ticked, the radius is written onto LocationManager.bestSearchLocation
     * itself and that object is stored. Otherwise any typed text is stored as the zip: text
     * "12345" with a radius of 25 gives SearchLocation(zip="12345", radiusMiles=25.0). With empty
     * text and the box unticked, options.searchLocation is left as it was.
     */
    protected fun addLocationSearchDataToOptions(options: RefineOptions) {
        locationSearchView?.let { locationSearch ->
            if (locationSearch.isUseMyLocation) {
                LocationManager.bestSearchLocation.also {
                    it.radiusMiles = locationSearch.getRadiusMiles().toDouble()
                    options.searchLocation = it
                }
            } else if (!TextUtils.isEmpty(locationSearch.getLocationText())) {
                val searchLocation = SearchLocation()
                searchLocation.zip = locationSearch.getLocationText()
                searchLocation.radiusMiles = locationSearch.getRadiusMiles().toDouble()
                options.searchLocation = searchLocation
            }
        }
    }

    protected fun initActionButtons(v: View) {
        v.findViewById<View>(R.id.button_cancel)?.setOnClickListener(this)
        v.findViewById<View>(com.dranovan.classifieds.R.id.button_reset_fields)?.setOnClickListener(this)
        searchButton = v.findViewById(com.dranovan.classifieds.R.id.button_search)
        searchButton?.setOnClickListener(this)
    }

    /**
     * Both references are stored even when one is null, because validatePriceRange reads them
     * later; money watchers are attached only when both fields are present.
     */
    protected fun initMinMaxPriceFields(priceFrom: TextInputView?, priceTo: TextInputView?) {
        this.priceFrom = priceFrom
        this.priceTo = priceTo
        if (this.priceFrom != null && this.priceTo != null) {
            this.priceFrom?.let { pf ->
                pf.addTextChangedListener(MoneyTextWatcher(pf.editText as EditText))
            }
            this.priceTo?.let { pt ->
                pt.addTextChangedListener(MoneyTextWatcher(pt.editText as EditText))
            }
        }
    }

    /**
     * Cancel notifies the host first and then finishes the activity itself.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_cancel -> {
                (lifecycleActivity as RefineFragmentListener?)?.onCancelled()
                lifecycleActivity?.finish()
            }
            com.dranovan.classifieds.R.id.button_reset_fields -> resetForm()
            com.dranovan.classifieds.R.id.button_search -> handleSearch()
        }
    }

    var showInlineKeyword = true

    // overridding in child classes
    protected abstract fun buildRefineOptions()
    /**
     * Subclasses without a sort control keep this no-op; it runs after buildRefineOptions in
     * handleSearch.
     */
    protected open fun buildSort() = Unit

    open fun handleKeywordTextChange(text: String?) = Unit
    val savedSearchName: String?
        get() = savedSearchNameInput?.text?.toString()

    protected val isPresentedFromSearch: Boolean
        get() = lifecycleActivity is SearchActivity

    /**
     * Any assignment clears sortKey first. A non-null search then sets it to the validated key, or
     * the vertical's default; an empty result leaves it null so loadSortOption falls back to
     * getDefaultSortSelection.
     */
    var savedSearch: SavedSearch? = null
        set(value) {
            field = value
            sortKey = null
            value?.let {
                val sk = ListingTypeMeta.validateSortKeyOrDefault(getVerticalForForm(), it.sortKey)
                if (!sk.isNullOrEmpty()) {
                    sortKey = sk
                }
            }
        }
    var setupFormForSavedSearch: Boolean = false
    var showVerticalTabButtons: Boolean = false

    /**
     * The button is disabled while options are built and validated, and is turned back on only
     * when validation fails. After a successful submit it stays disabled until enableSearchButton
     * is called. buildRefineOptions must run before validate, which reads refineOptions.
     */
    fun handleSearch() {
        searchButton?.apply { isEnabled = false }

        buildRefineOptions()
        buildSort()

        if (validate()) {
            passRefineOptionsAndFinish(refineOptions)
        } else {
            searchButton?.apply { isEnabled = true }
        }
    }

    fun enableSearchButton() {
        searchButton?.apply { isEnabled = true }
    }

    /**
     * Adds this fragment as a LocationManager listener; onDestroyView removes it.
     */
    protected open fun initForm(view: View) {
        LocationManager.addListener(this)

        val tabs: VerticalTabs? = view.findViewById(R.id.vertical_tabs)
        if (setupFormForSavedSearch && tabs != null) {
            // The services tab is hidden when the form is configured for a saved search.
            tabs.showServices = false
        }
        val baseActivity = (lifecycleActivity as? BaseActivity)
        baseActivity?.setAppBarElevation(0f)

        tabButtonsWrapper = view.findViewById(com.dranovan.classifieds.R.id.vertical_tab_buttons_wrapper)
        if (tabButtonsWrapper != null && tabs != null) {
            updateVerticalTabButtonsVisibility()
            tabs.selectVertical(mVertical)
            tabs.listener = object : VerticalTabsListener {
                override fun onVerticalSelected(vertical: Vertical) {
                    // Tab selections of Vertical.Undefined are not forwarded to the host.
                    if (vertical != Vertical.Undefined) {
                        (lifecycleActivity as RefineFragmentListener?)?.onVerticalSelected(vertical)
                    }
                }
            }
        }

        // The saved-search fields are inserted only after the tabs are configured.
        if (setupFormForSavedSearch) {
            initSavedSearchFormFields(view)
        }
    }

    protected open fun updateVerticalTabButtonsVisibility() {
        tabButtonsWrapper?.apply { visibility = if (showVerticalTabButtons) View.VISIBLE else View.GONE }
    }

    /**
     * The fields are inflated without attaching and then added at index 0, so the name field sits
     * at the top of form_layout. The name input is looked up only after that insertion. The button
     * text changes to "save" even when form_layout is missing.
     */
    private fun initSavedSearchFormFields(view: View) {
        view.findViewById<ViewGroup>(com.dranovan.classifieds.R.id.form_layout)?.let { formLayout ->
            val vi = requireActivity().layoutInflater
            val saveFormFields = vi.inflate(com.dranovan.classifieds.R.layout.view_refine_saved_search_fields, formLayout, false)
            formLayout.addView(saveFormFields, 0)
            savedSearchNameInput = view.findViewById(com.dranovan.classifieds.R.id.saved_search_name)
            savedSearch?.let {
                savedSearchNameInput?.setText(it.name)
            }
        }
        searchButton?.setText(resources.getString(com.dranovan.classifieds.R.string.save))
    }

    /**
     * The price range is checked only if super.validate passed. The saved-search checks run even
     * when valid is already false, so name errors still show, but the final return keeps that
     * false.
     */
    override fun validate(): Boolean {
        val valid = super.validate()
        // no point doing this if it's already failed
        if (valid && !validatePriceRange(priceFrom, priceTo,
                    getString(com.dranovan.classifieds.R.string.invalid_price_range),
                    getString(com.dranovan.classifieds.R.string.max_price_greater_min))) {
            return false
        }
        if (setupFormForSavedSearch) {
            // When the name input is absent this counts as not empty, so the name check passes.
            val isFieldEmpty = savedSearchNameInput?.text?.isEmpty() ?: false
            savedSearchNameInput?.setError(isFieldEmpty, getResources().getString(com.dranovan.classifieds.R.string.required))
            if (isFieldEmpty) {
                DialogHelper.showAlert(lifecycleActivity,
                    getResources().getString(com.dranovan.classifieds.R.string.missing_name),
                    getResources().getString(com.dranovan.classifieds.R.string.please_enter_a_name_for_your_search))
                return false
            }
            // at least one refine option must be set for a saved search
            val options = this.refineOptions?.let {
                // Works on a deep copy so that removing "sort" leaves refineOptions untouched. A
                // search holding only a sort value and no searchLocation is rejected as having no
                // criteria.
                val op = RefineOptions.deepCopy(it)
                op?.remove("sort")
                op
            }
            if (options == null || (options.isEmpty() && options.searchLocation == null)) {
                DialogHelper.showAlert(lifecycleActivity,
                        getResources().getString(com.dranovan.classifieds.R.string.please_select_search_criteria))
                return false
            }
        }
        return valid
    }

    private fun passRefineOptionsAndFinish(refineOptions: RefineOptions?) {
        (lifecycleActivity as RefineFragmentListener?)?.onRefineOptionsSubmitted(this, refineOptions)
    }

    /**
     * The host's search is cleared first; if refineOptions is null it stays cleared.
     */
    protected fun loadSearchOption() {
        searchHost?.clearSearch()
        refineOptions?.let {
            searchHost?.loadSearchFromRefineOptions(it)
        }
    }

    /**
     * A "sort" value inside refineOptions overrides sortKey. A key with no name for the current
     * vertical falls back to the default selection, which may be null.
     */
    protected fun loadSortOption(button: ExpandOptionButton) {
        val sortRO = refineOptions?.getValueWithKey("sort")?.singleValue
        if (sortRO != null) {
            this.sortKey = sortRO
        }
        var sortValue: SelectValue? = null

        if (this.sortKey.isNullOrEmpty()) {
            sortValue = getDefaultSortSelection()
        } else {
            val listingTypeMeta = ListingTypeMeta(getVerticalForForm())
            val sortName = listingTypeMeta.getSortNameForKey(this.sortKey)
            if (sortName.isNullOrEmpty()) {
                sortValue = getDefaultSortSelection()
            } else {
                val sortSelection = SelectValue().apply {
                    // This branch runs only when sortKey is non-empty, so the non-null assertion
                    // holds here.
                    key = this@RefineFragment.sortKey!!
                    name = sortName
                }
                sortValue = sortSelection
            }
        }

        button.setSelectedValue(sortValue)
    }

    /**
     * Uses the form item key as the option type name too.
     */
    protected fun loadCurrentOption(refineOptions: RefineOptions?, button: ExpandOptionButton?, formItemValueKeyName: String?) {
        loadCurrentOption(refineOptions, button, formItemValueKeyName, formItemValueKeyName)
    }

    protected fun loadCurrentOption(refineOptions: RefineOptions?, button: ExpandOptionButton?,
                          formItemValueKeyName: String?, typeName: String?) {
        // Returns early when there is no stored value, and the button keeps its current selection.
        val formItemValue = refineOptions?.getValueWithKey(formItemValueKeyName) ?: return
        val selectedOptions: ArrayList<SelectValue> = selectValuesForFormItemValue(formItemValue,typeName)
        button?.setSelectedValues(selectedOptions)
    }

    /**
     * Keys come from multipleValues or from a single-element list, and are matched against
     * BaseOption rows in Realm for this vertical and type. Keys with no matching row simply drop
     * out of the result, and the result is empty when nothing matches.
     */
    private fun selectValuesForFormItemValue(formItemValue: FormItemValue, typeName: String?): ArrayList<SelectValue> {
        val selectedOptions: ArrayList<SelectValue> = ArrayList()
        val strings = if (formItemValue.isMultiple) formItemValue.multipleValues else arrayListOf(formItemValue.singleValue)
        val baseOptions = BaseOption.queryOptionsWithKeys(DataStore.getRealm(),
                getVerticalForForm(),typeName, strings)

        if (baseOptions != null && !baseOptions.isEmpty()) {
            for (option in baseOptions) {
                selectedOptions.add(SelectValue.buildFrom(option)!!)
            }
        }
        return selectedOptions
    }

    protected fun loadCurrentOption(refineOptions: RefineOptions?, edit: TextInputView?, formItemValueKeyName: String?) {
        val formItemValue = refineOptions?.getValueWithKey(formItemValueKeyName)
        // The text is replaced only when a single value exists; otherwise the field keeps what it
        // has.
        if (formItemValue != null && formItemValue.singleValue != null && edit != null) {
            edit.setText(formItemValue.singleValue)
        }
    }

    protected fun loadCurrentOption(refineOptions: RefineOptions?, radioGroup: CustomRadioGroup?, formItemValueKeyName: String?) {
        val formItemValue = refineOptions?.getValueWithKey(formItemValueKeyName) ?: return
        // A multi-valued entry selects each tag without clearing first, while a single value
        // clears the group before selecting.
        if (formItemValue.isMultiple) {
            if (formItemValue.multipleValues != null && formItemValue.multipleValues.size > 0) {
                for (value in formItemValue.multipleValues) {
                    radioGroup?.selectWithValueTag(value)
                }
            }
        } else {
            if (formItemValue.singleValue != null) {
                radioGroup?.clear()
                radioGroup?.selectWithValueTag(formItemValue.singleValue)
            }
        }
    }

    protected fun loadCurrentOption(refineOptions: RefineOptions?, checkboxGroup: CustomCheckboxGroup?, formItemValueKeyName: String?) {
        val formItemValue = refineOptions?.getValueWithKey(formItemValueKeyName) ?: return
        // Unlike the radio overload, this one never clears, so tags are added to any existing
        // selection.
        if (formItemValue.isMultiple) {
            if (formItemValue.multipleValues != null && formItemValue.multipleValues.size > 0) {
                for (value in formItemValue.multipleValues) {
                    checkboxGroup?.selectWithValueTag(value)
                }
            }
        } else {
            if (formItemValue.singleValue != null) {
                checkboxGroup?.selectWithValueTag(formItemValue.singleValue)
            }
        }
    }

    protected fun loadCurrentOption(refineOptions: RefineOptions?, key: CheckBox?, formItemValueKeyName: String?) {
        val formItemValue = refineOptions?.getValueWithKey(formItemValueKeyName)
        // Only the exact string "true" ticks the box, and this overload never unticks it.
        val isChecked = formItemValue?.singleValue == "true"
        if (isChecked) key?.isChecked = isChecked
    }

    protected fun initTextEditView(textEditView: TextInputView?) {
        textEditView?.setOnEditorActionListener(this)
    }

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        var handled = false
        // Only the keyboard's search action triggers a search; other actions return false so
        // default handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handled = true
            handleSearch()
        }
        return handled
    }

    protected open fun initLocationField(view: View) {
        locationSearchView = view.findViewById(com.dranovan.classifieds.R.id.location_search_view)
        locationSearchView?.setVertical(mVertical)
        locationSearchView?.getTextEdit()?.setOnEditorActionListener(this)
        // Ticking "use my location" requests a device location, which arrives later through
        // onLocationResult.
        locationSearchView?.setUseMyLocationChangedListener { _, isChecked ->
            if (isChecked) {
                LocationManager.getDeviceLocation(lifecycleActivity as? BaseActivity)
            }
        }
    }

    protected fun updateSearchLocationView(searchLocation: SearchLocation?, zipCity: FormItemValue?, state: FormItemValue?, distance: FormItemValue?) {
        locationSearchView?.let {
            it.bindSearchLocation(searchLocation, zipCity, state, distance)
        }
    }

    protected open fun resetSearchLocation() {
        updateSearchLocationView(null, null, null, null)
    }

    /**
     * Keeps the radius currently chosen in the view while replacing the location with the best
     * device location.
     */
    private fun updateForDeviceLocation() {
        locationSearchView?.let {
            val deviceLocation = LocationManager.bestSearchLocation
            deviceLocation.radiusMiles = it.getRadiusMiles().toDouble()
            updateSearchLocationView(deviceLocation, null, null, null)
        }
    }

    private fun addDefaultForCurrentLocation(refineOptions: RefineOptions?) {
        // Options that already hold a legacy location for this vertical are left as they are.
        if (LocationHelper.refineContainsLegacyLocation(getVerticalForForm(), refineOptions)) {
            return
        }
        if (refineOptions != null && refineOptions.searchLocation == null) {
            val realm = DataStore.getRealm()
            // Realm allows changes to managed objects only inside a write transaction, so the
            // assignment is wrapped in begin and commit.
            realm.beginTransaction()
            refineOptions.searchLocation = LocationManager.bestSearchLocation
            realm.commitTransaction()
        }
    }

    override fun onLocationResult(deviceLocation: Location?, locationUpdated: Boolean) {
        // A non-null location that was not updated refreshes the view. A null location unticks
        // "use my location". An updated non-null location does nothing here.
        if (!locationUpdated && deviceLocation != null) {
            updateForDeviceLocation()
        } else if (deviceLocation == null) {
            locationSearchView?.let {
                if (it.isUseMyLocation) {
                    it.setUseMyLocation(false)
                }
            }
        }
    }

    /**
     * Any reverse-geocoding result re-binds the view from LocationManager.bestSearchLocation; the
     * event's own contents are not read.
     */
    override fun onLocationReverseGeocoded(e: GeocodeResponseEvents.LatLngToCityStateZip) {
        updateForDeviceLocation()
    }

    // used by feature/search/refine/{Search,Refine}Activity.kt (the current search and refine screens)
    var showTitle = true
    var showCloseButton = false
    var animate = false
    var isNewSearch = true
    /**
     * Exposes resetForm and loadSearchOption under public names.
     */
    fun reset() = resetForm()
    fun refresh() = loadSearchOption()

    // used by feature/savedsearches/CreateSavedSearchActivity.kt (the current saved-search form)
    val nameInput: TextInputView? get() = savedSearchNameInput
    val saveButton: Button? get() = searchButton
    /** The form's alert and home-screen choices; it offers none, so the defaults (shown on home). */
    val saveOptions = kotlinx.coroutines.flow.MutableStateFlow(Hj.SavedSearchOptions())
    /**
     * Another name for setupFormForSavedSearch; set it before initForm runs so the saved-search
     * fields are added.
     */
    var isSavedSearchMode: Boolean
        get() = setupFormForSavedSearch
        set(value) { setupFormForSavedSearch = value }
    var descriptionLabel: String? = null
    fun currentVertical(): Vertical = getVerticalForForm()
    /**
     * Only replaces the stored options; the widgets change only once refresh or the
     * loadCurrentOption overloads run.
     */
    fun applyRefineOptions(options: RefineOptions?) { refineOptions = options }
}
