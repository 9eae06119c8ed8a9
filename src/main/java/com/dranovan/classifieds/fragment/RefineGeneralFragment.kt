/*
 * Drives the refine-search form for the General vertical: it wires text fields, two checkbox
 * groups and expand-option buttons, fills them from refineOptions, and reads them back into a new
 * RefineOptions when the search is applied. onViewCreated sets up the form first, builds default
 * options only when none were supplied and the form is not for a saved search, then loads the
 * options into the controls, then applies saved instance state. Loading and reading use the same
 * option keys ("market_type", "category", "min_price" and so on), so a key changed in one place
 * must change in the other. resetForm returns every control to its empty or default state, and
 * onActivityResult pushes a keyword returned from the category screen into the form.
 */
package com.dranovan.classifieds.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout

import com.google.android.material.checkbox.MaterialCheckBox
import com.dranovan.classifieds.R
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.model.Category
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.FormItemValue
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.model.helper.RefineOptionsGeneralHelper
import com.dranovan.classifieds.ui.views.AppCheckBox
import com.dranovan.classifieds.view.CustomCheckboxGroup
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView

import java.util.ArrayList

class RefineGeneralFragment : RefineFragment() {

    /**
     * Groups the market-type checkboxes; each box's tag ("sale", "wanted", "rent") is what
     * allSelectedValueTags reports under "market_type". Null until initAdType runs in initForm.
     */
    private var mAdType: CustomCheckboxGroup? = null
    /**
     * Groups the seller-type checkboxes, tagged "business" and "private". Unlike mAdType, it is
     * also passed to addPersistFields.
     */
    private var mSellerType: CustomCheckboxGroup? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_refine_general, container, false)
        // Marks this form as the General vertical after the base class has run its own
        // onCreateView.
        mVertical = Vertical.General
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initActionButtons(view)
        initForm(view)

        // With no options in saved-search mode nothing is built, so loadCurrentOptions below
        // returns early and the form stays blank.
        if (refineOptions == null && !setupFormForSavedSearch) {
            refineOptions = RefineOptionsGeneralHelper.buildOptions()
            addDefaultLocationToRefineOptions()
        }

        // Must follow initForm, since loading writes into the checkbox groups and buttons created
        // there. Saved instance state is applied afterwards so restored values win over the loaded
        // options.
        loadCurrentOptions()

        loadSavedInstanceState(savedInstanceState)
    }

    override fun initForm(view: View) {
        super.initForm(view)
        initSort(view)
        keyword = view.findViewById(R.id.keyword)
        initTextEditView(keyword)
        initTextEditView(this.view?.findViewById(R.id.edit_price_from))
        initTextEditView(this.view?.findViewById(R.id.edit_price_to))
        initAdType()
        initSellerType()

        // The sort button is configured even when initSort has hidden it for a saved search, so it
        // still holds a key for buildSort.
        initExpandOptionButton(this.view?.findViewById<ExpandOptionButton>(R.id.sort_button)!!,
                "FIELD_NAME_SAVED_SEARCH_SORT", getString(R.string.sort), false)
        initGeneralSearchCategorySubcategoryButton(view, com.dranovan.android.classifieds.R.id.category_button,
                com.dranovan.android.classifieds.R.id.subcategory_button, false, true, true)
        initExpandOptionButton(this.view?.findViewById<ExpandOptionButton>(R.id.ad_posted_button)!!,
                "display_time", false, false)

        initMinMaxPriceFields(this.view?.findViewById(R.id.edit_price_from), this.view?.findViewById(R.id.edit_price_to))

        initLocationField(view)

        initExpandOptionButton(this.view?.findViewById<ExpandOptionButton>(R.id.condition_button), "condition", true)

        // Every keystroke re-evaluates the expand-search wrapper; the listener reads the field's
        // current text rather than the s argument.
        keyword?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                handleKeywordTextChange(keyword?.text.toString())
            }
        })

        // Only the visibility changes: a hidden keyword is still loaded from and written into the
        // options.
        if (!showInlineKeyword) {
            keyword?.visibility = View.GONE
        }

        // Controls handed to addPersistFields; the market-type group is not among them.
        addPersistFields(this.view?.findViewById<ExpandOptionButton>(R.id.sort_button),
                keyword, this.view?.findViewById<TextInputView>(R.id.edit_price_from),
                this.view?.findViewById<TextInputView>(R.id.edit_price_to),
                this.view?.findViewById<ExpandOptionButton>(R.id.category_button),
                this.view?.findViewById<ExpandOptionButton>(R.id.subcategory_button),
                this.view?.findViewById<ExpandOptionButton>(R.id.ad_posted_button),
                this.view?.findViewById<ExpandOptionButton>(R.id.condition_button),
                mSellerType)
    }

    /**
     * Shows the expand-search wrapper only while the keyword is non-empty; null or "" hides it.
     * Throws if the fragment has no view.
     */
    override fun handleKeywordTextChange(text: String?) {
        view?.findViewById<LinearLayout>(R.id.expand_search_wrapper)!!.visibility =
                if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    /**
     * In saved-search mode both the sort button and its title are hidden.
     */
    private fun initSort(view: View) {
        this.view?.findViewById<ExpandOptionButton>(R.id.sort_button)!!.visibility =
                if (setupFormForSavedSearch) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.sort_title).visibility =
                if (setupFormForSavedSearch) View.GONE else View.VISIBLE
    }

    /**
     * Button ids and tags do not match by name: new_button is tagged "sale" and used_button
     * "wanted". These tags are the values stored under "market_type".
     */
    private fun initAdType() {
        mAdType = CustomCheckboxGroup(lifecycleActivity)
        mAdType?.addButton(view?.findViewById(R.id.new_button))
        mAdType?.addButton(view?.findViewById(R.id.used_button))
        mAdType?.addButton(view?.findViewById(R.id.rent_button))
        view?.findViewById<MaterialCheckBox>(R.id.new_button)!!.tag = "sale"
        view?.findViewById<MaterialCheckBox>(R.id.used_button)!!.tag = "wanted"
        view?.findViewById<MaterialCheckBox>(R.id.rent_button)!!.tag = "rent"
    }

    private fun initSellerType() {
        mSellerType = CustomCheckboxGroup(lifecycleActivity)
        mSellerType?.addButton(view?.findViewById(R.id.business_button))
        mSellerType?.addButton(view?.findViewById(R.id.private_button))
        view?.findViewById<MaterialCheckBox>(R.id.business_button)!!.tag = "business"
        view?.findViewById<MaterialCheckBox>(R.id.private_button)!!.tag = "private"
    }

    private fun loadCurrentOptions() {
        // Without options the controls keep whatever initForm left in them.
        if (refineOptions == null) return

        loadSearchOption()
        loadSortOption(view?.findViewById<ExpandOptionButton>(R.id.sort_button)!!)
        // The keyword key comes from ListingTypeMeta, the same lookup used when the options are
        // written back.
        loadCurrentOption(refineOptions, keyword,
                ListingTypeMeta.getKeywordSearchKey(Vertical.General))
        loadCurrentOption(refineOptions, view?.findViewById<CheckBox>(R.id.expand_search),
                "expand_search")
        loadCurrentOption(refineOptions, view?.findViewById<TextInputView>(R.id.edit_price_from),
                "min_price")
        loadCurrentOption(refineOptions, view?.findViewById<TextInputView>(R.id.edit_price_to),
                "max_price")
        // Category must load before subcategory, because a single-value subcategory is resolved
        // under the key the category button then holds.
        loadCurrentOptionCategory()
        loadCurrentOptionSubcategory()
        loadCurrentOption(refineOptions, view?.findViewById<ExpandOptionButton>(R.id.ad_posted_button),
                "display_time")
        loadCurrentOption(refineOptions, mAdType,
                "market_type")
        loadCurrentOption(refineOptions, view?.findViewById<ExpandOptionButton>(R.id.condition_button),
                "condition")
        loadCurrentOption(refineOptions, mSellerType,
                "seller_type")
        // Location view is rebuilt from the stored searchLocation plus the "zip", "state" and
        // "distance" entries, any of which may be null.
        updateSearchLocationView(refineOptions?.searchLocation, refineOptions?.getValueWithKey("zip"),
                refineOptions?.getValueWithKey("state"),
                refineOptions?.getValueWithKey("distance"))
    }

    // Load category with support of handling multiple selections
    private fun loadCurrentOptionCategory() {
        // Returns when no category is stored. A stored selection list is used as-is; otherwise the
        // single value is looked up as a parent category.
        val categoryItemValue = refineOptions?.getValueWithKey("category") ?: return
        val selectedValues = categoryItemValue.selectValues
        if (selectedValues != null) {
            view?.findViewById<ExpandOptionButton>(R.id.category_button)!!.setSelectedValues(selectedValues)
        } else {
            // Look up the category for the stored single value
            val category = Category.queryParentCategory(DataStore.getRealm(), Vertical.General,
                    categoryItemValue.singleValue)
            // Wraps the found category in a one-element selection list. If the lookup finds
            // nothing, the button is left unchanged.
            category?.let {
                val selectValue = SelectValue()
                selectValue.key = it.catId
                selectValue.name = it.name
                val newSelectedValues = ArrayList<SelectValue>()
                newSelectedValues.add(selectValue)
                view?.findViewById<ExpandOptionButton>(R.id.category_button)!!.setSelectedValues(newSelectedValues)
            }
        }
    }

    private fun loadCurrentOptionSubcategory() {
        // Same approach as the category: a list is used directly, a single value goes through a
        // lookup.
        val subcategoryItemValue = refineOptions?.getValueWithKey("subCategory") ?: return
        val selectedValues = subcategoryItemValue.selectValues
        if (selectedValues != null) {
            view?.findViewById<ExpandOptionButton>(R.id.subcategory_button)!!.setSelectedValues(selectedValues)
        } else {
            // Look up the subcategory for the stored single value within the selected category
            val subcategory = Category.queryChildCategory(DataStore.getRealm(), Vertical.General,
                    view?.findViewById<ExpandOptionButton>(R.id.category_button)!!.getKeyForSingleValue(""),
                    subcategoryItemValue.singleValue)
            subcategory?.let {
                val selectValue = SelectValue()
                selectValue.key = it.catId
                selectValue.name = it.name
                val newSelectedValues = ArrayList<SelectValue>()
                newSelectedValues.add(selectValue)
                view?.findViewById<ExpandOptionButton>(R.id.subcategory_button)!!.setSelectedValues(newSelectedValues)
            }
        }
    }

    /**
     * Starts from fresh defaults and adds one entry per control, so values from the previous
     * refineOptions never carry over.
     */
    private fun getRefineOptionsFromCurrentInput(): RefineOptions {
        val options = RefineOptionsGeneralHelper.buildOptions()

        // The keyword is added even when empty; expand_search is added only when checked, so an
        // unchecked box leaves no entry.
        options.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.General), keyword?.text.toString()))
        if (view?.findViewById<AppCheckBox>(R.id.expand_search)!!.isChecked) {
            options.add(FormItemValue.build("expand_search", "true"))
        }
        options.add(FormItemValue.build("sort",
                view?.findViewById<ExpandOptionButton>(R.id.sort_button)!!.getKeyForSingleValue(null)))
        options.add(FormItemValue.build("market_type", mAdType?.allSelectedValueTags))
        val categoryKey = view?.findViewById<ExpandOptionButton>(R.id.category_button)!!.getKeyForSingleValue("")
        // Stores both the single key and the full selection list, which is what lets
        // loadCurrentOptionCategory restore a multiple selection.
        options.add(FormItemValue.build("category", categoryKey,
                view?.findViewById<ExpandOptionButton>(R.id.category_button)!!.getSelectedValues()))
        val subcategoryKey = view?.findViewById<ExpandOptionButton>(R.id.subcategory_button)!!.getKeyForSingleValue("")
        options.add(FormItemValue.build("subCategory", subcategoryKey,
                view?.findViewById<ExpandOptionButton>(R.id.subcategory_button)!!.getSelectedValues()))
        // Price text is passed through FormatHelper.stripPriceFormatting before it is stored; the
        // raw field text is never saved.
        options.add(FormItemValue.build("min_price",
                FormatHelper.stripPriceFormatting(view?.findViewById<TextInputView>(R.id.edit_price_from)!!.text.toString())))
        options.add(FormItemValue.build("max_price",
                FormatHelper.stripPriceFormatting(view?.findViewById<TextInputView>(R.id.edit_price_to)!!.text.toString())))
        // Condition is the one button read as multiple keys rather than a single key.
        options.add(FormItemValue.build("condition", view?.findViewById<ExpandOptionButton>(R.id.condition_button)!!.getKeysForMultiValue(),
                view?.findViewById<ExpandOptionButton>(R.id.condition_button)!!.getSelectedValues()))
        options.add(FormItemValue.build("seller_type", mSellerType?.allSelectedValueTags))
        options.add(FormItemValue.build("display_time",
                view?.findViewById<ExpandOptionButton>(R.id.ad_posted_button)!!.getKeyForSingleValue(""),
                view?.findViewById<ExpandOptionButton>(R.id.ad_posted_button)!!.getSelectedValues()))

        // Location data is added last, after all the form fields.
        addLocationSearchDataToOptions(options)

        return options
    }

    override fun buildRefineOptions() {
        // Replaces refineOptions wholesale with what the controls currently show.
        refineOptions = getRefineOptionsFromCurrentInput()
    }

    override fun buildSort() {
        // The sort key is kept in sortKey, apart from the options; the "sort" entry in the options
        // reads the same button.
        sortKey = view?.findViewById<ExpandOptionButton>(R.id.sort_button)!!.getKeyForSingleValue(null)
    }

    override fun resetForm() {
        super.resetForm()
        // Sort returns to the default selection rather than being cleared; every other control
        // below is emptied.
        view?.findViewById<ExpandOptionButton>(R.id.sort_button)!!.setSelectedValue(getDefaultSortSelection())
        keyword?.clear()
        view?.findViewById<AppCheckBox>(R.id.expand_search)!!.isChecked = false
        view?.findViewById<TextInputView>(R.id.edit_price_from)!!.clear()
        view?.findViewById<TextInputView>(R.id.edit_price_to)!!.clear()
        view?.findViewById<ExpandOptionButton>(R.id.category_button)!!.clear()
        view?.findViewById<ExpandOptionButton>(R.id.subcategory_button)!!.clear()
        view?.findViewById<ExpandOptionButton>(R.id.ad_posted_button)!!.clear()
        mAdType?.clear()
        view?.findViewById<ExpandOptionButton>(R.id.condition_button)!!.clear()
        mSellerType?.clear()
        // Location goes back to its reset state through the base class helper.
        resetSearchLocation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The category request returns a keyword. A missing intent or missing "EXTRA_KEYWORD" extra
        // leaves the field unchanged.
        if (requestCode == ACTIVITY_FIELD_GENERAL_SEARCH_CATEGORY && data != null) {
            data.getStringExtra("EXTRA_KEYWORD")?.let {
                keyword?.setText(it)
                // The host activity is told of the new keyword only if it implements
                // RefineFragmentListener; otherwise only the field changes.
                if (lifecycleActivity is RefineFragment.RefineFragmentListener) {
                    (lifecycleActivity as RefineFragment.RefineFragmentListener?)!!.onKeywordUpdated(it)
                }
            }
        }
    }
}
