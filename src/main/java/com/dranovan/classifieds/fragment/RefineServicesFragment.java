/*
 * Builds the services search-refine form: sort, a single-choice category, feature checkboxes, a
 * four-button star rating and a search location. onCreateView sets mHideExtraFields from
 * isPresentedFromSearch before initForm reads it. Defaults are seeded only when no options exist,
 * and the default location is added to the options every time. The rating is held as an int in
 * mRatingSelection, set by onClick or parsed from the "rating" option, and updateRatingBackgrounds
 * highlights only the matching button. When the extra fields are hidden, features and rating are
 * left out of the options that are built.
 */
package com.dranovan.classifieds.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.LocationHelper;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.SearchLocation;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.helper.ExpandFieldOptionsBuilder;
import com.dranovan.classifieds.model.helper.RefineOptionsGeneralHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsServicesHelper;
import com.dranovan.classifieds.view.CustomCheckboxGroup;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;

import java.util.ArrayList;

public class RefineServicesFragment extends RefineFragment {
    /**
     * 0 means no rating is chosen, and 1–4 match the star buttons. The number is written to the
     * "rating" option as a string, for example 3 becomes "3".
     */
    private static int RATING_UNSELECTED = 0;
    private static int RATING_ONE_STAR = 1;
    private static int RATING_TWO_STAR = 2;
    private static int RATING_THREE_STAR = 3;
    private static int RATING_FOUR_STAR = 4;

    /**
     * Set once in onCreateView. It controls both hiding the extra-fields section and whether
     * features and rating are written into the built options.
     */
    private boolean mHideExtraFields;

    private ExpandOptionButton mSort;
    private ExpandOptionButton mCategory;
    private int mRatingSelection;
    private View mRatingOneStar;
    private View mRatingTwoStar;
    private View mRatingThreeStar;
    private View mRatingFourStar;
    private CustomCheckboxGroup mFeaturesButtonGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_refine_services, container, false);
        mVertical = Vertical.Services;

        // hide all the secondary fields if invoked from search
        mHideExtraFields = isPresentedFromSearch();

        // mHideExtraFields must already be set here, because initForm reads it to hide the extra
        // section.
        initActionButtons(rootView);
        initForm(rootView);

        if (getRefineOptions() == null) {
            setRefineOptions(RefineOptionsServicesHelper.buildOptions());
        }

        // Called even when options were passed in, and before loadCurrentOptions, so the location
        // view reflects the default.
        addDefaultLocationToRefineOptions();
        loadCurrentOptions();
        loadSavedInstanceState(savedInstanceState);

        return rootView;
    }

    @Override
    protected void initForm(@NonNull View sourceView) {
        super.initForm(sourceView);

        mSort = sourceView.findViewById(com.dranovan.android.classifieds.R.id.sort_button);
        mCategory = sourceView.findViewById(com.dranovan.android.classifieds.R.id.category_button);
        mRatingOneStar = sourceView.findViewById(R.id.rating_one_star);
        mRatingTwoStar = sourceView.findViewById(R.id.rating_two_star);
        mRatingThreeStar = sourceView.findViewById(R.id.rating_three_star);
        mRatingFourStar = sourceView.findViewById(R.id.rating_four_star);

        // Star clicks reach onClick, which records the selection and repaints the buttons.
        mRatingOneStar.setOnClickListener(this);
        mRatingTwoStar.setOnClickListener(this);
        mRatingThreeStar.setOnClickListener(this);
        mRatingFourStar.setOnClickListener(this);

        initExpandOptionButton(mSort, "FIELD_NAME_SAVED_SEARCH_SORT", getString(R.string.sort), false);
        // Unlike the jobs form, this category is single-choice and is read back with
        // getKeyForSingleValue.
        initExpandOptionButton(mCategory, new ExpandFieldOptionsBuilder()
                .name("category")
                .search(true)
                .searchMatchAll(true)
                .searchHint(getResources().getString(R.string.find_a_category))
                .build());

        initFeaturesGroup(sourceView);
        initLocationField(sourceView);

        // mRatingSelection is not among these fields.
        addPersistFields(mSort, mCategory, mFeaturesButtonGroup);

        if (mHideExtraFields) {
            sourceView.findViewById(R.id.refine_extra_fields).setVisibility(View.GONE);
        }
    }

    private void initFeaturesGroup(@NonNull View sourceView) {
        mFeaturesButtonGroup = new CustomCheckboxGroup(getLifecycleActivity());

        CheckBox cb1 = sourceView.findViewById(R.id.has_coupons_button);
        CheckBox cb2 = sourceView.findViewById(R.id.has_photos_button);
        CheckBox cb3 = sourceView.findViewById(R.id.has_video_button);
        CheckBox cb4 = sourceView.findViewById(R.id.has_website_button);

        mFeaturesButtonGroup.addButton(cb1);
        mFeaturesButtonGroup.addButton(cb2);
        mFeaturesButtonGroup.addButton(cb3);
        mFeaturesButtonGroup.addButton(cb4);

        // Each tag is the checkbox's label text, so the "features" values are these label strings.
        cb1.setTag(cb1.getText().toString());
        cb2.setTag(cb2.getText().toString());
        cb3.setTag(cb3.getText().toString());
        cb4.setTag(cb4.getText().toString());
    }

    private void loadCurrentOptions() {
        RefineOptions refineOptions = getRefineOptions();
        if (refineOptions == null) {
            return;
        }

        loadSearchOption();
        loadSortOption(mSort);
        loadCurrentOptionCategory();
        loadCurrentOption(refineOptions, mFeaturesButtonGroup, "features");

        // Reset to 0 first. A missing or non-numeric value (including null, which parseInt
        // rejects) leaves it at 0. A number outside 1–4, such as "5", is kept but no button is
        // highlighted.
        mRatingSelection = RATING_UNSELECTED;
        FormItemValue rating = refineOptions.getValueWithKey("rating");
        if (rating != null) {
            String ratingStr = rating.getSingleValue();
            try {
                mRatingSelection = Integer.parseInt(ratingStr);
            } catch (Exception ignored) {}
        }

        // Only the search location is restored; zip, state and miles are passed as null.
        updateSearchLocationView(getRefineOptions().getSearchLocation(), null, null, null);
        updateRatingBackgrounds();
    }

    private void loadCurrentOptionCategory() {
        FormItemValue category = getRefineOptions().getValueWithKey("category");
        if (category == null ) {
            return;
        }

        // Handle case where we have an array of values
        ArrayList<SelectValue> categories = category.getSelectValues();
        // A list of values takes precedence; a single id is looked up as a parent category in the
        // Services vertical.
        if (categories != null) {
            mCategory.setSelectedValues(categories);
        } else {
            // Handle case where only single value is supplied
            Category categoryInstance = Category.queryParentCategory(DataStore.Companion.getRealm(), Vertical.Services, category.getSingleValue());
            if (categoryInstance != null) {
                SelectValue selectValue = new SelectValue();
                selectValue.key = categoryInstance.getCatId();
                selectValue.name = categoryInstance.getName();

                ArrayList<SelectValue> selectValues = new ArrayList<>();
                selectValues.add(selectValue);

                mCategory.setSelectedValues(selectValues);
            }
        }
    }

    @Override
    protected void addDefaultLocationToRefineOptions() {
        // Delegates to the services helper, which adds its default for the current location to the
        // stored options.
        RefineOptionsServicesHelper.addDefaultForCurrentLocation(getRefineOptions());
    }

    private ArrayList<SelectValue> getFeaturesSelectValues() {
        ArrayList<SelectValue> options = new ArrayList<>();
        options.add(SelectValue.build("coupons", "Has Coupons", "", "Has Coupons"));
        options.add(SelectValue.build("images", "Has Photos", "", "Has Photos"));
        options.add(SelectValue.build("videos", "Has Video", "", "Has Video"));
        options.add(SelectValue.build("website", "Has Website", "", "Has Website"));
        return options;
    }

    private RefineOptions getRefineOptionsFromCurrentInput() {
        // Category falls back to "" when nothing is selected.
        RefineOptions options = RefineOptionsGeneralHelper.buildOptions();
        options.add(FormItemValue.build("sort", mSort.getKeyForSingleValue(null)));
        options.add(FormItemValue.build("category", mCategory.getKeyForSingleValue(""), mCategory.getSelectedValues()));

        if (!mHideExtraFields) {
            options.add(FormItemValue.build("features", mFeaturesButtonGroup.getAllSelectedValueTags()));
            // Written even when no rating is chosen, as "0".
            options.add(FormItemValue.build("rating", Integer.toString(mRatingSelection)));
        }

        addLocationSearchDataToOptions(options);

        return options;
    }

    @Override
    protected void buildRefineOptions() {
        setRefineOptions(getRefineOptionsFromCurrentInput());
    }

    @Override
    protected void buildSort() {
        setSortKey(mSort.getKeyForSingleValue(null));
    }

    @Override
    protected void resetForm() {
        super.resetForm();

        mSort.setSelectedValue(getDefaultSortSelection());
        mCategory.clear();
        mFeaturesButtonGroup.clear();

        resetSearchLocation();

        // Rating returns to none and all four buttons are repainted as unselected.
        mRatingSelection = RATING_UNSELECTED;
        updateRatingBackgrounds();
        resetSearchLocation();
    }

    @Override
    protected void resetSearchLocation() {
        // Uses the user's current location (or its default) with a fixed 25-mile radius, and no
        // zip, state or miles.
        SearchLocation searchLocation = LocationHelper
                .getInstance()
                .getCurrentUserLocationWithDefault();

        searchLocation.setRadiusMiles(25D);

        updateSearchLocationView(searchLocation, null, null, null);
    }

    @Override
    public void onClick(View view) {
        // Tapping a star selects it, and tapping it again keeps it selected, so there is no toggle
        // off. Other views go to the base class, and backgrounds are repainted after every click,
        // including delegated ones.
        switch(view.getId())
        {
            case R.id.rating_one_star:
                mRatingSelection = RATING_ONE_STAR;
                break;
            case R.id.rating_two_star:
                mRatingSelection = RATING_TWO_STAR;
                break;
            case R.id.rating_three_star:
                mRatingSelection = RATING_THREE_STAR;
                break;
            case R.id.rating_four_star:
                mRatingSelection = RATING_FOUR_STAR;
                break;
            default:
                super.onClick(view);
        }

        updateRatingBackgrounds();
    }

    private void updateRatingBackgrounds() {
        // Every button gets the unselected drawable except the one whose constant equals
        // mRatingSelection; with 0, none of them is selected.
        Drawable deselected = ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.button_unselected);
        Drawable selected = ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.button_selected);

        mRatingOneStar.setBackground(mRatingSelection == RATING_ONE_STAR ? selected : deselected);
        mRatingTwoStar.setBackground(mRatingSelection == RATING_TWO_STAR ? selected : deselected);
        mRatingThreeStar.setBackground(mRatingSelection == RATING_THREE_STAR ? selected : deselected);
        mRatingFourStar.setBackground(mRatingSelection == RATING_FOUR_STAR ? selected : deselected);
    }
}
