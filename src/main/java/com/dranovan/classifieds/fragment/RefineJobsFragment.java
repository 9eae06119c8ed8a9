/*
 * Builds the jobs search-refine form and moves its values between the widgets and a RefineOptions
 * object. onCreateView wires up the widgets in initForm, seeds default options if needed, and then
 * loads the current options into those widgets. getRefineOptionsFromCurrentInput reads the widgets
 * back using the same keys (such as "employerStatus", "payRangeType" and "salaryFrom"), so the
 * load and build sides must use matching keys. The selected pay-range radio tag decides which pay
 * keys are read and written, and sets the suffix and visibility of the pay fields.
 */
package com.dranovan.classifieds.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.MoneyTextWatcher;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.model.helper.ExpandFieldOptionsBuilder;
import com.dranovan.classifieds.model.helper.RefineOptionsJobsHelper;
import com.dranovan.classifieds.view.CustomCheckboxGroup;
import com.dranovan.classifieds.view.CustomRadioGroup;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.view.TextInputView;

import java.util.ArrayList;

public class RefineJobsFragment extends RefineFragment {
    private ExpandOptionButton mSort;
    private ExpandOptionButton mCategory;
    private ExpandOptionButton mPosted;
    private ExpandOptionButton mEducationLevel;
    private ExpandOptionButton mYearsExperience;
    private ExpandOptionButton mCompanyPerks;
    /**
     * Container for the two pay inputs; it is shown only while the hourly or salary option is
     * active.
     */
    private LinearLayout mPayRangeFields;
    private TextInputView mPayFrom;
    private TextInputView mPayTo;

    /**
     * Holds the job-type checkboxes; their tags become the "employerStatus" values.
     */
    private CustomCheckboxGroup mJobType;
    /**
     * Holds the pay-type radio buttons, tagged "", "hourly" and "salary"; the "" tag is the
     * default and means no pay range.
     */
    private CustomRadioGroup mPayRangeType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_refine_jobs, container, false);
        // Set before loadCurrentOptions, because loadCategoryCurrentOption uses mVertical to look
        // up the parent category.
        mVertical = Vertical.Jobs;

        initActionButtons(rootView);
        // Must run before any loading, because it assigns every widget field that
        // loadCurrentOptions writes into.
        initForm(rootView);

        // True only when no options were passed and the form is not being set up for a saved
        // search. In saved-search setup with no options, loadCurrentOptions returns early and the
        // widgets keep their initial state.
        if (!(getRefineOptions() != null || getSetupFormForSavedSearch())) {
            RefineOptions options = RefineOptionsJobsHelper.buildOptions();
            setRefineOptions(options);
            addDefaultLocationToRefineOptions();
        }

        loadCurrentOptions();

        // Applied last, so restored widget state overrides values just loaded from the options.
        loadSavedInstanceState(savedInstanceState);

        return rootView;
    }

    @Override
    protected void initForm(@NonNull View sourceView) {
        super.initForm(sourceView);

        // Assigns mSort, so it must come before the initExpandOptionButton and addPersistFields
        // calls that use it.
        initSort(sourceView);

        setKeyword(sourceView.findViewById(R.id.keyword));

        mCategory = sourceView.findViewById(com.dranovan.android.classifieds.R.id.category_button);
        mPosted = sourceView.findViewById(R.id.jobs_posted_button);
        mEducationLevel = sourceView.findViewById(R.id.education_lvl_button);
        mYearsExperience = sourceView.findViewById(R.id.years_of_experience_button);
        mCompanyPerks = sourceView.findViewById(R.id.company_perks);

        mPayRangeFields = sourceView.findViewById(R.id.pay_range_fields);
        mPayFrom = sourceView.findViewById(R.id.edit_pay_from);
        mPayTo = sourceView.findViewById(R.id.edit_pay_to);

        // Init TextEditViews
        initTextEditView(getKeyword());
        // The pay fields share the keyword field's setup; MoneyTextWatchers are added to them
        // further down.
        initTextEditView(mPayFrom);
        initTextEditView(mPayTo);

        // Init button groups
        initJobType(sourceView);
        initPayRangeType(sourceView);

        // Init ExpandOptionButtons
        initExpandOptionButton(mCategory, new ExpandFieldOptionsBuilder()
                .name("category")
                .multiSelect(true)
                .search(true)
                .searchMatchAll(true)
                .searchHint(getResources().getString(R.string.find_a_category))
                .sortAfterLoad(false)
                .build());

        initExpandOptionButton(mSort, "FIELD_NAME_SAVED_SEARCH_SORT", getString(R.string.sort), false);
        // displayTime is read back with a single-value key, while the next three buttons are read
        // back with multi-value keys.
        initExpandOptionButton(mPosted, "displayTime", false);
        initExpandOptionButton(mEducationLevel, "educationLevel", true);
        initExpandOptionButton(mYearsExperience, "yearsOfExperience", true);
        initExpandOptionButton(mCompanyPerks, "companyPerks", true, false, false);

        //need custom TextWatchers here since we are dealing with currency text fields
        mPayFrom.addTextChangedListener(new MoneyTextWatcher(mPayFrom.getEditText()));
        // The watchers reformat what the user types as money, so getRefineOptionsFromCurrentInput
        // strips that formatting before storing the amounts.
        mPayTo.addTextChangedListener(new MoneyTextWatcher(mPayTo.getEditText()));

        // Starts on the "" (all) option, which is the same value getSelectedValueTag("") returns
        // when nothing else applies.
        mPayRangeType.selectWithValueTag("");

        initLocationField(sourceView);

        // The keyword view stays registered and is still read back when it is hidden, so any
        // existing keyword value is kept.
        if (!getShowInlineKeyword()) {
            getKeyword().setVisibility(View.GONE);
        }

        // Registers the widgets whose state the base class keeps; the location field is not among
        // them.
        addPersistFields(
                mSort, getKeyword(), mCategory, mPosted, mEducationLevel, mYearsExperience, mCompanyPerks,
                mJobType, mPayRangeType, mPayFrom, mPayTo);
    }

    private void initSort(@NonNull View sourceView) {
        mSort = sourceView.findViewById(com.dranovan.android.classifieds.R.id.sort_button);

        // When setting up a saved search, both the sort button and its title are hidden, but mSort
        // is still read by buildSort and getRefineOptionsFromCurrentInput.
        mSort.setVisibility(getSetupFormForSavedSearch() ? View.GONE : View.VISIBLE);
        sourceView.findViewById(R.id.sort_title)
                .setVisibility(!getSetupFormForSavedSearch() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);

        // Each pay-type click clears both amounts, so a figure typed under one pay type is never
        // submitted under another type's keys. "All" hides the fields, hourly shows them with a
        // per-hour suffix, and salary shows them with a per-year suffix.
        switch (view.getId()) {
            case R.id.pay_range_all_button:
                updatePayRangeFields(true, false, true);
                break;

            case R.id.pay_range_hourly_button:
                updatePayRangeFields(true, true, true);
                break;

            case R.id.pay_range_salary_button:
                updatePayRangeFields(false, true,  true);
                break;
        }
    }

    private void initJobType(@NonNull View sourceView) {
        mJobType = new CustomCheckboxGroup(getLifecycleActivity());

        CheckBox cb1 = sourceView.findViewById(R.id.part_time_button);
        CheckBox cb2 = sourceView.findViewById(R.id.full_time_button);
        CheckBox cb3 = sourceView.findViewById(R.id.contract_button);
        CheckBox cb4 = sourceView.findViewById(R.id.temporary_button);

        mJobType.addButton(cb1);
        mJobType.addButton(cb2);
        mJobType.addButton(cb3);
        mJobType.addButton(cb4);

        // These tags are the exact strings stored under "employerStatus" and matched again when
        // loading.
        cb1.setTag("pt");
        cb2.setTag("ft");
        cb3.setTag("ct");
        cb4.setTag("temp");
    }

    private void initPayRangeType(@NonNull View sourceView) {
        mPayRangeType = new CustomRadioGroup(getLifecycleActivity());
        AppCompatRadioButton payRange1 = sourceView.findViewById(R.id.pay_range_all_button);
        AppCompatRadioButton payRange2 = sourceView.findViewById(R.id.pay_range_hourly_button);
        AppCompatRadioButton payRange3 = sourceView.findViewById(R.id.pay_range_salary_button);

        // The fragment itself handles these clicks; see onClick.
        payRange1.setOnClickListener(this);
        payRange2.setOnClickListener(this);
        payRange3.setOnClickListener(this);

        mPayRangeType.addRadioButton(payRange1);
        mPayRangeType.addRadioButton(payRange2);
        mPayRangeType.addRadioButton(payRange3);

        payRange1.setTag("");
        payRange2.setTag("hourly");
        payRange3.setTag("salary");
    }

    /**
     * Both fields always get the same suffix: per_hr when hourly is true, otherwise per_yr. For
     * example, (false, true, false) shows the fields with per_yr and keeps their text.
     */
    private void updatePayRangeFields(boolean hourly, boolean show, boolean clear){
        mPayFrom.setSuffix(getResources().getString(hourly ? R.string.per_hr : R.string.per_yr));
        mPayTo.setSuffix(getResources().getString(!hourly ? R.string.per_yr : R.string.per_hr));
        mPayRangeFields.setVisibility(show ? View.VISIBLE : View.GONE);

        if (clear) {
            mPayFrom.setText(null);
            mPayTo.setText(null);
        }
    }

    private void loadCurrentOptions() {
        RefineOptions refineOptions = getRefineOptions();
        if (refineOptions == null) {
            return;
        }

        loadSearchOption();
        loadSortOption(mSort);
        loadCurrentOption(refineOptions, getKeyword(), ListingTypeMeta.getKeywordSearchKey(Vertical.Jobs));
        loadCategoryCurrentOption();

        loadCurrentOption(refineOptions, mPosted, "displayTime");
        loadCurrentOption(refineOptions, mEducationLevel, "educationLevel");
        loadCurrentOption(refineOptions, mJobType, "employerStatus");
        loadCurrentOption(refineOptions, mPayRangeType, "payRangeType");
        loadCurrentOption(refineOptions, mCompanyPerks, "companyPerks");
        loadCurrentOption(refineOptions, mYearsExperience, "yearsOfExperience");

        // Only "salary" or "hourly" loads amounts and shows the fields. clear is false so the
        // values just loaded are not wiped; for "" or a missing value the fields keep their layout
        // visibility.
        FormItemValue payRangeType = refineOptions.getValueWithKey("payRangeType");
        if (payRangeType != null && payRangeType.getSingleValue() != null &&
                payRangeType.getSingleValue().equals("salary")) {
            loadCurrentOption(refineOptions, mPayFrom, "salaryFrom");
            loadCurrentOption(refineOptions, mPayTo, "salaryTo");
            updatePayRangeFields(false, true, false);
        } else if (payRangeType != null && payRangeType.getSingleValue() != null &&
                payRangeType.getSingleValue().equals("hourly")) {
            loadCurrentOption(refineOptions, mPayFrom, "hourlyFrom");
            loadCurrentOption(refineOptions, mPayTo, "hourlyTo");
            updatePayRangeFields(true, true, false);
        }

        // Jobs location also restores zip, state and miles as well as the search location.
        updateSearchLocationView(
                getRefineOptions().getSearchLocation(),
                getRefineOptions().getValueWithKey("zip"),
                getRefineOptions().getValueWithKey("state"),
                getRefineOptions().getValueWithKey("miles"));
    }

    private void loadCategoryCurrentOption() {
        FormItemValue categoryOption = getRefineOptions().getValueWithKey("category");
        if (categoryOption == null) {
            return;
        }

        // Handle case where only single value is supplied
        if (!categoryOption.isMultiple()) {
            Category category = Category.queryParentCategory(DataStore.Companion.getRealm(), mVertical, categoryOption.getSingleValue());
            if (category != null) {
                SelectValue selectValue = new SelectValue();
                selectValue.key = category.getCatId();
                selectValue.name = category.getName();

                ArrayList<SelectValue> selectValues = new ArrayList<>();
                selectValues.add(selectValue);

                mCategory.setSelectedValues(selectValues);
            }
        }

        // Handle case where we have an array of values
        ArrayList<SelectValue> categories = categoryOption.getSelectValues();
        if (categories != null) {
            mCategory.setSelectedValues(categories);
        }
    }

    /**
     * Starts from fresh helper defaults, so options the form no longer shows are dropped. Sort
     * falls back to null and pay type to "".
     */
    protected RefineOptions getRefineOptionsFromCurrentInput() {
        RefineOptions options = RefineOptionsJobsHelper.buildOptions();

        options.add(FormItemValue.build("sort", mSort.getKeyForSingleValue(null)));
        options.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.Jobs), getKeyword().getText().toString()));
        options.add(FormItemValue.build("category", mCategory.getKeysForMultiValue(), mCategory.getSelectedValues()));
        options.add(FormItemValue.build("employerStatus", mJobType.getAllSelectedValueTags()));
        options.add(FormItemValue.build("payRangeType", mPayRangeType.getSelectedValueTag("")));

        options.add(FormItemValue.build("displayTime", mPosted.getKeyForSingleValue(""), mPosted.getSelectedValues()));
        options.add(FormItemValue.build("educationLevel", mEducationLevel.getKeysForMultiValue(), mEducationLevel.getSelectedValues()));
        options.add(FormItemValue.build("yearsOfExperience", mYearsExperience.getKeysForMultiValue(), mYearsExperience.getSelectedValues()));
        options.add(FormItemValue.build("companyPerks", mCompanyPerks.getKeysForMultiValue(), mCompanyPerks.getSelectedValues()));

        // Pay amounts are written only for hourly or salary. For example, with "hourly" the two
        // inputs become hourlyFrom and hourlyTo, and with "" no pay keys are added.
        String payTypeSelected = mPayRangeType.getSelectedValueTag("");
        if (payTypeSelected.equals("hourly")) {
            options.add(FormItemValue.build("hourlyFrom", FormatHelper.stripPriceFormatting(mPayFrom.getText().toString())));
            options.add(FormItemValue.build("hourlyTo", FormatHelper.stripPriceFormatting(mPayTo.getText().toString())));
        }  else if (payTypeSelected.equals("salary")) {
            options.add(FormItemValue.build("salaryFrom", FormatHelper.stripPriceFormatting(mPayFrom.getText().toString())));
            options.add(FormItemValue.build("salaryTo", FormatHelper.stripPriceFormatting(mPayTo.getText().toString())));
        }

        addLocationSearchDataToOptions(options);

        return options;
    }

    @Override
    protected void buildRefineOptions() {
        // Replaces the stored options with whatever the form now shows.
        setRefineOptions(getRefineOptionsFromCurrentInput());
    }

    @Override
    protected void buildSort() {
        setSortKey(mSort.getKeyForSingleValue(null));
    }

    @Override
    protected boolean validate() {
        // The pay range is checked only after base validation passes; a failure in either step
        // returns false.
        boolean valid = super.validate();

        if (valid) {
            boolean validRange = validatePriceRange(mPayFrom, mPayTo,
                    getString(R.string.invalid_pay_range),
                    getString(R.string.max_pay_greater_min));

            if (!validRange) {
                valid = false;
            }
        }

        return valid;
    }

    @Override
    protected void resetForm() {
        super.resetForm();

        // Sort goes back to the default selection rather than being cleared.
        mSort.setSelectedValue(getDefaultSortSelection());
        getKeyword().clear();
        mCategory.clear();
        mPosted.clear();
        mEducationLevel.clear();
        mYearsExperience.clear();
        mCompanyPerks.clear();
        mJobType.clear();
        mPayRangeType.clear();
        mPayFrom.clear();
        mPayTo.clear();
        // The "" option is selected again after the group is cleared, matching the state set in
        // initForm. The pay fields are hidden directly, as an "All" click would do.
        mPayRangeType.selectWithValueTag("");
        mPayRangeFields.setVisibility(View.GONE);
        resetSearchLocation();
    }
}
