/*
 * Runs the car search-refinement form: it inflates the layout, binds each widget to a
 * RefineOptions key, fills the widgets from the current options and, on request, rebuilds a fresh
 * RefineOptions from whatever the widgets hold. Make, model and trim form a dependent chain. The
 * model picker needs a make, the trim picker needs a model, and results come back through
 * onActivityResult, which prunes any model or trim selection whose parent is gone. Model
 * selections are stored as make nodes with model children, and trim selections as model nodes with
 * trim children. When the stored options name makes or models with no local Realm records, API
 * requests are posted, and the Otto subscriber methods reload the model and trim widgets once the
 * responses arrive.
 */
package com.dranovan.classifieds.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.feature.fieldselection.FieldCarMakeSelectActivity;
import com.dranovan.classifieds.feature.fieldselection.FieldCarModelMultipleSelectActivity;
import com.dranovan.classifieds.feature.fieldselection.FieldCarModelSingleSelectActivity;
import com.dranovan.classifieds.activity.FieldTwoLevelSelectActivity;
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.CarFormHelper;
import com.dranovan.classifieds.helper.DialogHelper;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.model.CarMake;
import com.dranovan.classifieds.model.CarModel;
import com.dranovan.classifieds.model.CarTrim;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.TreeNodeSelectValue;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.model.helper.RefineOptionsCarsHelper;
import com.dranovan.classifieds.ui.views.AppCheckBox;
import com.dranovan.classifieds.view.CustomCheckboxGroup;
import com.dranovan.classifieds.view.CustomRadioGroup;
import com.dranovan.classifieds.view.ExpandButton;
import com.dranovan.classifieds.ui.views.ExpandOptionButton;
import com.dranovan.classifieds.ui.views.ExpandTreeOptionButton;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Car-specific refine form. It holds the car widgets and the key strings that tie each one to an
 * options entry, and it calls inherited helpers such as initExpandOptionButton, loadCurrentOption,
 * addPersistFields and the location methods for the shared work.
 */
public class RefineCarsFragment extends RefineFragment{

    /**
     * Request codes passed to startActivityForResult, which onActivityResult uses to tell picker
     * results apart, so each value must stay distinct. The two SINGLE codes mark pickers that
     * return a flat list of values instead of a tree of nodes.
     */
    public final static int ACTIVITY_FIELD_MAKE = 111;
    public final static int ACTIVITY_FIELD_MODEL = 112;
    public final static int ACTIVITY_FIELD_TRIM = 113;
    public final static int ACTIVITY_FIELD_MODEL_SINGLE_MAKE = 114;
    public final static int ACTIVITY_FIELD_TRIM_SINGLE_MODEL = 115;

    /**
     * Single or multi-value pickers backed by SelectValue lists. The sort button is also hidden in
     * saved-search setup by initSort.
     */
    private ExpandOptionButton mSort;
    private ExpandOptionButton mMake;
    /**
     * Tree button whose top-level nodes hold a make and whose children hold that make's chosen
     * models. getChildKeysForMultiValue on it yields only the model keys.
     */
    private ExpandTreeOptionButton mModel;
    private ExpandOptionButton mModelYearFrom;
    private ExpandOptionButton mModelYearTo;
    /**
     * Tree button whose top-level nodes hold a model and whose children hold the chosen trims for
     * that model. This is one level lower than mModel.
     */
    private ExpandTreeOptionButton mTrim;
    private ExpandOptionButton mBodyType;
    /**
     * Plain text inputs. Their text is run through FormatHelper.stripPriceFormatting when the
     * options are built, not read as SelectValues.
     */
    private TextInputView mPriceFrom;
    private TextInputView mPriceTo;
    private ExpandOptionButton mMileageFrom;
    private ExpandOptionButton mMileageTo;
    private ExpandOptionButton mTransmission;
    private ExpandOptionButton mFuelType;
    private ExpandOptionButton mLiters;
    private ExpandOptionButton mExteriorColor;
    private ExpandOptionButton mInteriorColor;
    private ExpandOptionButton mExteriorCondition;
    private ExpandOptionButton mInteriorCondition;
    private ExpandOptionButton mAdPosted;
    /**
     * Groups built in code by the init methods below, not found by id. The value each one
     * contributes is the tag string set on its checked buttons.
     */
    private CustomCheckboxGroup mAdType;
    private CustomCheckboxGroup mTitleType;
    private CustomCheckboxGroup mDriveType;
    private CustomCheckboxGroup mNumberDoors;
    private CustomCheckboxGroup mCylinders;
    private CustomRadioGroup mSellerType;
    /**
     * Only contributes an option when checked. getRefineOptionsFromCurrentInput adds "photosOnly"
     * = "true" in that case and nothing otherwise.
     */
    private AppCheckBox mPhotosOnly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass result is discarded. The fragment returns its own inflated car layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_refine_cars, container, false);

        // The vertical is set ahead of the init calls below.
        mVertical = Vertical.Cars;
        initActionButtons(view);
        initForm(view);

        // Default car options are built only when none were supplied and the form is not being
        // prepared for a saved search. In the saved-search case with no options,
        // loadCurrentOptions returns early and the widgets keep their initial state.
        if(getRefineOptions() == null && !getSetupFormForSavedSearch()){
            setRefineOptions(RefineOptionsCarsHelper.buildOptions());
            addDefaultLocationToRefineOptions();
        }
        // Must follow initForm, because it writes into the widget fields that initForm assigns.
        // Saved instance state is applied after it.
        loadCurrentOptions();
        loadSavedInstanceState(savedInstanceState);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void loadSavedInstanceState(  Bundle savedInstanceState ){
        super.loadSavedInstanceState(savedInstanceState);
    }

    @Override
    public void  onActivityResult( int requestCode, int resultCode, Intent data ){
        // Only OK results touch the selections, so a cancelled picker leaves the current values as
        // they were. super.onActivityResult still runs for every result, including these request
        // codes.
        if( resultCode == Activity.RESULT_OK ){
            if( requestCode == ACTIVITY_FIELD_MAKE ){
                // The picker's result list comes back under "EXTRA_RESULT". The unchecked cast
                // expects an ArrayList of SelectValue from the make picker.
                @SuppressWarnings("unchecked") ArrayList<SelectValue> list = (ArrayList<SelectValue>) data.getSerializableExtra( "EXTRA_RESULT" );
                mMake.setSelectedValues( list );
                // A changed make list can leave model nodes whose make is no longer selected.
                // Pruning them here also prunes the trims beneath those models.
                updateModelsPerMakeSelection();
            }
            if( requestCode == ACTIVITY_FIELD_MODEL ){
                @SuppressWarnings("unchecked") ArrayList<TreeNodeSelectValue> list = (ArrayList<TreeNodeSelectValue>) data.getSerializableExtra( "EXTRA_RESULT" );
                // The multi-make picker returns the full make-to-models tree, which is stored as
                // is. Trims for models that were dropped are then removed.
                mModel.setSelectedNodes(list);
                updateTrimsPerModelsSelection();
            }
            if( requestCode == ACTIVITY_FIELD_TRIM ){
                @SuppressWarnings("unchecked") ArrayList<TreeNodeSelectValue> list = (ArrayList<TreeNodeSelectValue>) data.getSerializableExtra( "EXTRA_RESULT" );
                mTrim.setSelectedNodes(list);
            }
            // The single-make picker returns a flat list of models, so they are wrapped under one
            // parent node holding the selected make. This keeps mModel in its make-to-models
            // shape. For example, make M with returned models [X, Y] becomes one node M with
            // children X and Y, replacing any earlier model selection.
            if( requestCode == ACTIVITY_FIELD_MODEL_SINGLE_MAKE ){
                @SuppressWarnings("unchecked") ArrayList<SelectValue> list = (ArrayList<SelectValue>) data.getSerializableExtra( "EXTRA_RESULT" );
                ArrayList<TreeNodeSelectValue> nodes = new ArrayList<>() ;
                TreeNodeSelectValue parentNode = new TreeNodeSelectValue();
                parentNode.setValue(mMake.getFirstSelectedValue());
                for(SelectValue x : list){
                    TreeNodeSelectValue childNode = new TreeNodeSelectValue() ;
                    childNode.setValue(x);
                    parentNode.addChild(childNode);
                }
                nodes.add(parentNode);
                mModel.setSelectedNodes(nodes);
                updateTrimsPerModelsSelection();
            }
            if( requestCode == ACTIVITY_FIELD_TRIM_SINGLE_MODEL ){
                @SuppressWarnings("unchecked") ArrayList<SelectValue> list = (ArrayList<SelectValue>) data.getSerializableExtra( "EXTRA_RESULT" );
                ArrayList<TreeNodeSelectValue> nodes = new ArrayList<>() ;
                TreeNodeSelectValue parentNode = new TreeNodeSelectValue();
                // The parent is the first selected model, the one handleTrimsClick used to fill
                // this single-model trim picker. The returned trims become its children and
                // replace the whole trim selection.
                parentNode.setValue(mModel.getFirstSelectedChildNode().getValue());
                for(SelectValue x : list){
                    TreeNodeSelectValue childNode = new TreeNodeSelectValue() ;
                    childNode.setValue(x);
                    parentNode.addChild(childNode);
                }
                nodes.add(parentNode);
                mTrim.setSelectedNodes(nodes);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void initForm( View formView ){
        // initSort runs first because it assigns mSort, which initExpandOptionButton and
        // addPersistFields use below.
        super.initForm(formView);
        initSort(formView);
        setKeyword((TextInputView) formView.findViewById(R.id.keyword));
        mMake = (ExpandOptionButton) formView.findViewById(R.id.make_button);
        mModel = (ExpandTreeOptionButton) formView.findViewById(R.id.model_button);
        mModelYearFrom = (ExpandOptionButton) formView.findViewById(R.id.model_year_from_button);
        mModelYearTo = (ExpandOptionButton) formView.findViewById(R.id.model_year_to_button);
        mTrim = (ExpandTreeOptionButton) formView.findViewById(R.id.trim_button);
        mBodyType  = (ExpandOptionButton) formView.findViewById(R.id.body_type_button);
        // These ids resolve through a different R class than most of the other ids in this form.
        mPriceFrom = (TextInputView) formView.findViewById(com.dranovan.android.classifieds.R.id.edit_price_from);
        mPriceTo = (TextInputView) formView.findViewById(com.dranovan.android.classifieds.R.id.edit_price_to);
        mMileageFrom = (ExpandOptionButton) formView.findViewById(R.id.mileage_from_button);
        mMileageTo = (ExpandOptionButton) formView.findViewById(R.id.mileage_to_button);
        mTransmission = (ExpandOptionButton) formView.findViewById(R.id.transmission_button);
        mFuelType = (ExpandOptionButton) formView.findViewById(R.id.fuel_type_button);
        mLiters = (ExpandOptionButton) formView.findViewById(R.id.liters_button);
        mExteriorColor = (ExpandOptionButton) formView.findViewById(R.id.exterior_color_button);
        mInteriorColor = (ExpandOptionButton) formView.findViewById(R.id.interior_color_button);
        mExteriorCondition = (ExpandOptionButton) formView.findViewById(R.id.exterior_condition_button);
        mInteriorCondition = (ExpandOptionButton) formView.findViewById(R.id.interior_condition_button);
        mAdPosted = (ExpandOptionButton) formView.findViewById(com.dranovan.android.classifieds.R.id.ad_posted_button);
        mPhotosOnly = (AppCheckBox)formView.findViewById(R.id.photos_only);

        initTextEditView(getKeyword());
        initTextEditView(mPriceFrom);
        initTextEditView(mPriceTo);
        // The key strings passed here must match the ones used in loadCurrentOptions and
        // getRefineOptionsFromCurrentInput. For example, "body" appears in all three places for
        // the body type button.
        initExpandOptionButton( mSort, "FIELD_NAME_SAVED_SEARCH_SORT", getString(R.string.sort), false );
        initExpandOptionButton( mBodyType, "body", true );
        initExpandOptionButton(mFuelType, "fuel", true);
        initExpandOptionButton( mTransmission, "transmission", true );
        initExpandOptionButton( mExteriorColor, "exteriorColor", true );
        initExpandOptionButton( mInteriorColor, "interiorColor", true );
        initExpandOptionButton( mExteriorCondition, "exteriorCondition", true );
        initExpandOptionButton( mInteriorCondition, "interiorCondition", true );
        initExpandOptionButton( mLiters, "liters", true );
        initExpandOptionButton( mAdPosted, "display_time", false );

        // Each from/to pair is set up together with its min and max option keys.
        initExpandRangeOptionButton(mModelYearFrom, mModelYearTo, "minYear", "maxYear");
        initExpandRangeOptionButton(mMileageFrom, mMileageTo, "minMileage", "maxMileage");
        initMinMaxPriceFields(mPriceFrom, mPriceTo);
        initLocationField(formView);

        mModel.setDisplayChildValues(true);
        mTrim.setDisplayChildValues(true);

        // Make, model and trim clicks are routed to this fragment's onClick, which opens the
        // matching picker activity.
        mMake.setOnClickListener( this );
        mModel.setOnClickListener( this );
        mTrim.setOnClickListener( this );
        // The checkbox and radio groups must be built before addPersistFields below, because they
        // are passed to it and would still be null otherwise.
        initAdType(formView);
        initNumDoors(formView);
        initCylinders(formView);
        initSellerType(formView);
        initDriveType(formView);
        initTitleType(formView);

        // The keyword field is only hidden, not removed. getRefineOptionsFromCurrentInput still
        // reads its text.
        if( !getShowInlineKeyword() ){
            getKeyword().setVisibility( View.GONE);
        }

        // Every field passed here is assigned earlier in this method, so this call has to stay
        // last.
        addPersistFields(mSort, getKeyword(),mMake, mModel, mTrim, mModelYearFrom, mModelYearTo, mBodyType,
                mPriceFrom, mPriceTo, mMileageFrom, mMileageTo, mTransmission, mFuelType, mLiters,
                mExteriorColor, mInteriorColor, mExteriorCondition, mInteriorCondition, mAdPosted,
                mAdType, mTitleType, mDriveType,
                mNumberDoors,
                mCylinders,mSellerType);
    }

    private void initSort( View formView ){
        mSort = (ExpandOptionButton) formView.findViewById(com.dranovan.android.classifieds.R.id.sort_button);
        // Outside saved-search setup, both the sort button and its title are visible. During
        // saved-search setup both are hidden.
        mSort.setVisibility(getSetupFormForSavedSearch() ? View.GONE : View.VISIBLE);
        //show title when we cant interact with sort
        formView.findViewById(R.id.sort_title).setVisibility( !getSetupFormForSavedSearch() ? View.VISIBLE : View.GONE);
    }

    /**
     * New and used take their tags from the label text, so changing those labels changes the
     * submitted "newUsed" values. Certified used gets a fixed "Certified" tag no matter what its
     * label says.
     */
    private void initAdType(View formView){
        mAdType = new CustomCheckboxGroup(getLifecycleActivity());
        CheckBox newCheckBox = (CheckBox) formView.findViewById(com.dranovan.android.classifieds.R.id.new_button);
        CheckBox usedCheckBox = (CheckBox) formView.findViewById(com.dranovan.android.classifieds.R.id.used_button);
        CheckBox certifiedUsedCheckBox = (CheckBox) formView.findViewById(R.id.certified_used_button);
        mAdType.addButton(newCheckBox);
        mAdType.addButton(usedCheckBox);
        mAdType.addButton(certifiedUsedCheckBox);

        newCheckBox.setTag(newCheckBox.getText().toString());
        usedCheckBox.setTag(usedCheckBox.getText().toString());
        certifiedUsedCheckBox.setTag("Certified");
    }

    private void initSellerType(View formView){
        // Seller type options use their label text as the submitted value under "sellerType".
        mSellerType = new CustomRadioGroup(getLifecycleActivity());
        CompoundButton buttonDealership = (CompoundButton) formView.findViewById(R.id.dealership_button);
        CompoundButton buttonForSaleByOwner = (CompoundButton) formView.findViewById(R.id.for_sale_by_owner_button);
        mSellerType.addRadioButton(buttonDealership);
        mSellerType.addRadioButton(buttonForSaleByOwner);

        buttonDealership.setTag(buttonDealership.getText().toString());
        buttonForSaleByOwner.setTag(buttonForSaleByOwner.getText().toString());
    }

    private void initTitleType(View formView){
        // Title types use fixed tag strings, so their labels can change without changing the
        // values submitted under "titleType".
        mTitleType = new CustomCheckboxGroup(getLifecycleActivity());
        CheckBox cleanTitleCheckBox = (CheckBox) formView.findViewById(R.id.clean_title_button);
        CheckBox dismantledTitleCheckBox = (CheckBox) formView.findViewById(R.id.dismantled_title_button);
        CheckBox rebuiltTitleCheckBox = (CheckBox) formView.findViewById(R.id.rebuilt_title_button);
        CheckBox salvagedTitleCheckBox = (CheckBox) formView.findViewById(R.id.salvaged_title_button);
        mTitleType.addButton(cleanTitleCheckBox);
        mTitleType.addButton(dismantledTitleCheckBox);
        mTitleType.addButton(rebuiltTitleCheckBox);
        mTitleType.addButton(salvagedTitleCheckBox);

        cleanTitleCheckBox.setTag("Clean Title");
        dismantledTitleCheckBox.setTag("Dismantled Title");
        rebuiltTitleCheckBox.setTag("Rebuilt/Reconstructed Title");
        salvagedTitleCheckBox.setTag("Salvage Title");
    }

    private void initDriveType(View formView){
        // Drive types are tagged with fixed strings, so the values submitted under "drive" are
        // independent of the checkbox labels.
        mDriveType = new CustomCheckboxGroup(getLifecycleActivity());
        CheckBox twoWheelDrive = (CheckBox) formView.findViewById(R.id.two_wheel_drive_button);
        CheckBox fourWheelDrive = (CheckBox) formView.findViewById(R.id.four_wheel_drive_button);
        CheckBox allWheelDrive = (CheckBox) formView.findViewById(R.id.all_wheel_drive_button);
        CheckBox frontWheelDrive = (CheckBox) formView.findViewById(R.id.front_wheel_drive_button);
        CheckBox rearWheelDrive = (CheckBox) formView.findViewById(R.id.rear_wheel_drive_button);
        mDriveType.addButton(twoWheelDrive);
        mDriveType.addButton(fourWheelDrive);
        mDriveType.addButton(allWheelDrive);
        mDriveType.addButton(frontWheelDrive);
        mDriveType.addButton(rearWheelDrive);

        twoWheelDrive.setTag("2-Wheel Drive");
        fourWheelDrive.setTag("4-Wheel Drive");
        allWheelDrive.setTag("AWD");
        frontWheelDrive.setTag("FWD");
        rearWheelDrive.setTag("RWD");
    }

    private void initNumDoors(View formView){
        // Door counts use the label text as the submitted "numberDoors" value.
        mNumberDoors = new CustomCheckboxGroup(getLifecycleActivity());
        CheckBox oneDoor = (CheckBox) formView.findViewById(R.id.one_door_button);
        CheckBox twoDoors = (CheckBox) formView.findViewById(R.id.two_doors_button);
        CheckBox threeDoors = (CheckBox) formView.findViewById(R.id.three_doors_button);
        CheckBox fourDoors = (CheckBox) formView.findViewById(R.id.four_doors_button);
        CheckBox fiveDoors = (CheckBox) formView.findViewById(R.id.five_doors_button);
        mNumberDoors.addButton(oneDoor);
        mNumberDoors.addButton(twoDoors);
        mNumberDoors.addButton(threeDoors);
        mNumberDoors.addButton(fourDoors);
        mNumberDoors.addButton(fiveDoors);

        oneDoor.setTag(oneDoor.getText().toString());
        twoDoors.setTag(twoDoors.getText().toString());
        threeDoors.setTag(threeDoors.getText().toString());
        fourDoors.setTag(fourDoors.getText().toString());
        fiveDoors.setTag(fiveDoors.getText().toString());
    }

    private void initCylinders(View formView){
        // Cylinder counts use the label text as the submitted "cylinders" value. There are no
        // buttons for seven, nine or eleven cylinders.
        mCylinders = new CustomCheckboxGroup(getLifecycleActivity());
        CheckBox twoCylinders = (CheckBox) formView.findViewById(R.id.two_cylinders_button);
        CheckBox threeCylinders = (CheckBox) formView.findViewById(R.id.three_cylinders_button);
        CheckBox fourCylinders = (CheckBox) formView.findViewById(R.id.four_cylinders_button);
        CheckBox fiveCylinders = (CheckBox) formView.findViewById(R.id.five_cylinders_button);
        CheckBox sixCylinders = (CheckBox) formView.findViewById(R.id.six_cylinders_button);
        CheckBox eightCylinders = (CheckBox) formView.findViewById(R.id.eight_cylinders_button);
        CheckBox tenCylinders = (CheckBox) formView.findViewById(R.id.ten_cylinders_button);
        CheckBox twelveCylinders = (CheckBox) formView.findViewById(R.id.twelve_cylinders_button);
        mCylinders.addButton(twoCylinders);
        mCylinders.addButton(threeCylinders);
        mCylinders.addButton(fourCylinders);
        mCylinders.addButton(fiveCylinders);
        mCylinders.addButton(sixCylinders);
        mCylinders.addButton(eightCylinders);
        mCylinders.addButton(tenCylinders);
        mCylinders.addButton(twelveCylinders);

        twoCylinders.setTag(twoCylinders.getText().toString());
        threeCylinders.setTag(threeCylinders.getText().toString());
        fourCylinders.setTag(fourCylinders.getText().toString());
        fiveCylinders.setTag(fiveCylinders.getText().toString());
        sixCylinders.setTag(sixCylinders.getText().toString());
        eightCylinders.setTag(eightCylinders.getText().toString());
        tenCylinders.setTag(tenCylinders.getText().toString());
        twelveCylinders.setTag(twelveCylinders.getText().toString());
    }

    /**
     * Returns early when no options exist. Otherwise it fills the plain fields by key, then fills
     * make, model and trim from Realm records, then the location, and finally requests any makes
     * or models not yet cached.
     */
    protected void loadCurrentOptions() {
        if (getRefineOptions() == null)
            return;

        loadSearchOption();
        loadSortOption(mSort);
        // The keyword key is looked up through ListingTypeMeta for the Cars vertical instead of
        // being a fixed string.
        loadCurrentOption(getRefineOptions(), getKeyword(), ListingTypeMeta.getKeywordSearchKey(Vertical.Cars));
        loadCurrentOption(getRefineOptions(), mBodyType, "body");
        loadCurrentOption(getRefineOptions(), mExteriorColor, "exteriorColor");
        loadCurrentOption(getRefineOptions(), mExteriorCondition, "exteriorCondition");
        loadCurrentOption(getRefineOptions(), mTransmission, "transmission");
        loadCurrentOption(getRefineOptions(), mInteriorCondition, "interiorCondition");
        loadCurrentOption(getRefineOptions(), mInteriorColor, "interiorColor");
        loadCurrentOption(getRefineOptions(), mNumberDoors, "numberDoors");
        loadCurrentOption(getRefineOptions(), mCylinders, "cylinders");
        loadCurrentOption(getRefineOptions(), mLiters, "liters");
        loadCurrentOption(getRefineOptions(), mSellerType, "sellerType");
        loadCurrentOption(getRefineOptions(), mTitleType, "titleType");
        loadCurrentOption(getRefineOptions(), mModelYearFrom, "minYear");
        loadCurrentOption(getRefineOptions(), mModelYearTo, "maxYear");
        loadCurrentOption(getRefineOptions(), mPriceFrom, "minPrice");
        loadCurrentOption(getRefineOptions(), mPriceTo, "maxPrice");
        loadCurrentOption(getRefineOptions(), mMileageFrom, "minMileage");
        loadCurrentOption(getRefineOptions(), mMileageTo, "maxMileage");
        loadCurrentOption(getRefineOptions(), mPhotosOnly, "photosOnly");
        loadCurrentOption(getRefineOptions(), mAdPosted, "display_time" );
        loadCurrentOption(getRefineOptions(), mFuelType, "fuel");
        loadCurrentOption(getRefineOptions(), mDriveType, "drive");
        loadCurrentOption(getRefineOptions(), mAdType, "newUsed");

        // Unlike the plain fields, these three resolve stored names into Realm records. Names with
        // no local record drop out of the widgets until the API responses trigger a reload.
        loadCarMakeCurrentOption(getRefineOptions(),mMake);
        loadCarModelCurrentOption(getRefineOptions(),mModel);
        loadCarTrimCurrentOption(getRefineOptions(),mTrim);

        //save search sets location in options
        updateSearchLocationView(getRefineOptions().getSearchLocation(), getRefineOptions().getValueWithKey(
                "zip"), null, getRefineOptions().getValueWithKey("distance"));

        // Requests are posted after the widgets are filled, so the form first shows whatever is
        // already cached. onModelsForMake and onTrimsForMakeModel then reload the model and trim
        // widgets.
        pullMissingCarModels(getRefineOptions());
        pullMissingCarTrims(getRefineOptions());

    }


    /**
     * Looks up each stored make name in Realm. Names with no CarMake record are skipped, so the
     * button may show fewer makes than the option lists. With no "make" option, the button is left
     * untouched.
     */
    protected void loadCarMakeCurrentOption( RefineOptions options,ExpandOptionButton optionButton ){
        Realm realm = DataStore.Companion.getRealm();

        FormItemValue optionItemValue = options.getValueWithKey("make");
        if( optionItemValue == null )
            return;

       ArrayList<SelectValue> listSelectValues = new ArrayList<>();
        for( String makeStr : optionItemValue.getMultipleValues() ){

            CarMake carMake = CarMake.queryByName(realm, makeStr);
            if( carMake != null ){
                SelectValue selectVal = SelectValue.buildFrom(carMake) ;
                listSelectValues.add(selectVal);
            }

        }

        optionButton.setSelectedValues( listSelectValues );
    }

    /**
     * Builds one parent node per stored make, whose children are that make's Realm models whose
     * names appear in the "model" option. For example, makes [A, B] with models [X] where X
     * belongs only to A give A with child X, and B with no children. Returns without changes if
     * either option is missing.
     */
    protected void loadCarModelCurrentOption(RefineOptions options,ExpandTreeOptionButton modelOptionButton ){
        Realm realm = DataStore.Companion.getRealm();

        FormItemValue makeOptionItemValue = options.getValueWithKey("make");
        FormItemValue modelOptionItemValue = options.getValueWithKey("model");
        if( makeOptionItemValue == null || modelOptionItemValue == null )
            return;

        ArrayList<TreeNodeSelectValue> listNodeValues = new ArrayList<>();
        TreeNodeSelectValue parentNode;
        for( String makeStr : makeOptionItemValue.getMultipleValues() ){
            //list of models available for this make (possibly less from full list returned from api)
            List<CarModel> carModels = CarModel.queryModelsWithNames(realm,makeStr,modelOptionItemValue.getMultipleValues());

            parentNode = new TreeNodeSelectValue();
            parentNode.setValue(SelectValue.buildFrom(CarMake.queryByName(realm,makeStr)));
            for( CarModel m : carModels ){
                TreeNodeSelectValue childNode = new TreeNodeSelectValue();
                childNode.setValue(SelectValue.buildFrom(m));
                parentNode.addChild(childNode);
            }
            listNodeValues.add(parentNode);
        }
        modelOptionButton.setSelectedNodes( listNodeValues );

    }
    /**
     * Walks every make and model pair from the options and keeps only pairs with a Realm model
     * record. Each kept pair becomes a node whose children are the stored trims found for that
     * make, model and trim. For example, makes [A], models [X, Y] and trims [t], where only X
     * exists, give one node X, with child t only if that trim exists.
     */
    protected void loadCarTrimCurrentOption(RefineOptions options,ExpandTreeOptionButton trimOptionButton ){
        Realm realm = DataStore.Companion.getRealm();

        FormItemValue makeOptionItemValue = options.getValueWithKey("make");
        FormItemValue modelOptionItemValue = options.getValueWithKey("model");
        FormItemValue trimOptionItemValue = options.getValueWithKey("trim");

        ArrayList<TreeNodeSelectValue> listNodeValues = new ArrayList<>();

        if (makeOptionItemValue == null || modelOptionItemValue == null || trimOptionItemValue == null)
            return;
        CarModel carModel;
        TreeNodeSelectValue parentNode;
        TreeNodeSelectValue trimParent;
        for( String makeStr : makeOptionItemValue.getMultipleValues() ){
            for( String modelStr : modelOptionItemValue.getMultipleValues() ){

                // A missing model record skips the pair entirely, which drops models belonging to
                // another make. A found model still gets a node even if none of its trims match.
                carModel = CarModel.queryForMakeModel(realm,makeStr,modelStr);
                if( carModel == null )
                    continue;

                parentNode = new TreeNodeSelectValue();
                parentNode.setValue(SelectValue.buildFrom(carModel));

                for( String trimStr : trimOptionItemValue.getMultipleValues()){

                    CarTrim carTrim = CarTrim.queryForMakeModelTrim(realm,makeStr,modelStr,trimStr);
                    if( carTrim == null )
                        continue;
                    trimParent = new TreeNodeSelectValue();
                    trimParent.setValue(SelectValue.buildFrom(carTrim));
                    parentNode.addChild(trimParent);

                }
                listNodeValues.add(parentNode);

            }

        }

        trimOptionButton.setSelectedNodes( listNodeValues );

    }

    /**
     * For each stored make with no cached models, posts a ModelsForMake request. Makes that
     * already have models send nothing.
     */
    protected void pullMissingCarModels( RefineOptions options ){
        FormItemValue makeOptionItemValue = options.getValueWithKey("make");
        if( makeOptionItemValue == null )
            return;

        for( String makeStr : makeOptionItemValue.getMultipleValues() ){
            List<CarModel> carModels = CarModel.queryForMake(makeStr);
            if( carModels == null || carModels.isEmpty() )
                postApiRequest(new CarRequestEvents.ModelsForMake(makeStr) );
        }
    }

    /**
     * Does nothing unless both make and a non-empty model list are stored. For each make, trims
     * are requested per listed model. If none of the listed models exist locally for that make,
     * every pair is requested without checking trims. For example, makes [A, B] with models [X]
     * where X is cached only under A: B posts TrimsForMakeModel(B, X) directly, while A posts only
     * if A/X has no cached trims.
     */
    protected void pullMissingCarTrims( RefineOptions options ){
        Realm realm = DataStore.Companion.getRealm();
        FormItemValue makeOptionItemValue = options.getValueWithKey("make");
        FormItemValue modelOptionItemValue = options.getValueWithKey("model");

        if( makeOptionItemValue == null || modelOptionItemValue == null || modelOptionItemValue.getMultipleValues() == null || modelOptionItemValue.getMultipleValues().isEmpty() )
            return;

        List<CarModel> carModels;
        List<CarTrim> carTrims;
        for( String makeStr : makeOptionItemValue.getMultipleValues() ){
            carModels = CarModel.queryModelsWithNames(realm,makeStr,modelOptionItemValue.getMultipleValues());
            if( carModels  == null || carModels.isEmpty()  ){
               for( String modelStr : modelOptionItemValue.getMultipleValues() )
                   postApiRequest(new CarRequestEvents.TrimsForMakeModel(makeStr, modelStr));
             continue;
            }
            for( String modelStr : modelOptionItemValue.getMultipleValues() ){
                carTrims = CarTrim.queryForMakeModel(makeStr,modelStr);
                if( carTrims == null || carTrims.isEmpty() )
                    postApiRequest(new CarRequestEvents.TrimsForMakeModel(makeStr,modelStr));
            }

        }

    }

    /**
     * Starts from the same default car options onCreateView uses and adds an entry per key, built
     * from the current widget state. The keys match the ones loadCurrentOptions reads back.
     */
    private RefineOptions getRefineOptionsFromCurrentInput(){
        RefineOptions options = RefineOptionsCarsHelper.buildOptions();
        options.add(FormItemValue.build("sort", mSort.getKeyForSingleValue(null)));
        options.add(FormItemValue.build(ListingTypeMeta.getKeywordSearchKey(Vertical.Cars), getKeyword().getText().toString()));
        options.add( FormItemValue.build( "make", mMake.getKeysForMultiValue(), mMake.getSelectedValues() ));
       // Model and trim store only the child keys plus the full node tree. The make keys come from
       // the separate "make" entry, and for trims the model keys are carried by the node parents.
       options.add( FormItemValue.buildWithNodeValues( "model", mModel.getChildKeysForMultiValue(), mModel.getSelectedNodes() ) );
        options.add( FormItemValue.build( "minYear", mModelYearFrom.getKeyForSingleValue(""), mModelYearFrom.getSelectedValues()  ));
        options.add( FormItemValue.build( "maxYear", mModelYearTo.getKeyForSingleValue(""), mModelYearTo.getSelectedValues()  ));

        options.add( FormItemValue.buildWithNodeValues( "trim", mTrim.getChildKeysForMultiValue(), mTrim.getSelectedNodes() ) );
        options.add( FormItemValue.build( "body", mBodyType.getKeysForMultiValue(), mBodyType.getSelectedValues()  ) );
        // Price text is stripped of its display formatting so the option holds the plain number
        // text.
        options.add( FormItemValue.build( "minPrice", FormatHelper.stripPriceFormatting(mPriceFrom.getText().toString())));
        options.add( FormItemValue.build( "maxPrice", FormatHelper.stripPriceFormatting(mPriceTo.getText().toString())));
        options.add( FormItemValue.build( "minMileage", mMileageFrom.getKeyForSingleValue(""), mMileageFrom.getSelectedValues()  ));
        options.add( FormItemValue.build( "maxMileage", mMileageTo.getKeyForSingleValue(""), mMileageTo.getSelectedValues()  ));
        // Checkbox and radio groups contribute the tags of their checked buttons. This is why each
        // init method sets a tag on every button.
        options.add( FormItemValue.build( "newUsed", mAdType.getAllSelectedValueTags()));
        options.add( FormItemValue.build( "titleType", mTitleType.getAllSelectedValueTags()));
        options.add( FormItemValue.build( "transmission", mTransmission.getKeysForMultiValue(), mTransmission.getSelectedValues() ));
        options.add( FormItemValue.build( "drive", mDriveType.getAllSelectedValueTags()));
        options.add( FormItemValue.build( "fuel", mFuelType.getKeysForMultiValue(), mFuelType.getSelectedValues()  ));
        options.add( FormItemValue.build( "numberDoors", mNumberDoors.getAllSelectedValueTags()));
        options.add( FormItemValue.build( "cylinders", mCylinders.getAllSelectedValueTags() ));
        options.add( FormItemValue.build( "liters", mLiters.getKeysForMultiValue(), mLiters.getSelectedValues() ));
        options.add( FormItemValue.build( "exteriorColor", mExteriorColor.getKeysForMultiValue(), mExteriorColor.getSelectedValues()  ));
        options.add( FormItemValue.build( "interiorColor", mInteriorColor.getKeysForMultiValue(), mInteriorColor.getSelectedValues() ));
        options.add( FormItemValue.build( "exteriorCondition", mExteriorCondition.getKeysForMultiValue(), mExteriorCondition.getSelectedValues()  ));
        options.add( FormItemValue.build("interiorCondition", mInteriorCondition.getKeysForMultiValue(), mInteriorCondition.getSelectedValues()  ));
        options.add(FormItemValue.build("sellerType", mSellerType.getAllSelectedValueTags()));
        // An unchecked box adds no "photosOnly" entry, as opposed to adding one with "false".
        if( mPhotosOnly.isChecked())
            options.add(FormItemValue.build("photosOnly", "true"));

        options.add( FormItemValue.build( "display_time", mAdPosted.getKeyForSingleValue(""), mAdPosted.getSelectedValues() ));
        // Location data is appended last by the inherited helper, after all car fields.
        addLocationSearchDataToOptions(options);

        return options;
    }

    @Override
    protected void buildRefineOptions(){
        // Replaces the stored options with a new snapshot of the form instead of editing the
        // existing object.
        RefineOptions options = getRefineOptionsFromCurrentInput();
        setRefineOptions(options);
    }

    @Override
    protected void buildSort(){
        // The sort key is stored separately from the refine options, through setSortKey.
        setSortKey(mSort.getKeyForSingleValue(null));
    }

    @Override
    protected void resetForm(){
        // Sort returns to the default selection instead of being emptied. Every other widget is
        // cleared, and the photos checkbox, having no clear method, is unchecked directly.
        super.resetForm();
        mSort.setSelectedValue(getDefaultSortSelection());
        getKeyword().clear();
        mMake.clear();
        mModel.clear();
        mModelYearFrom.clear();
        mModelYearTo.clear();
        mTrim.clear();
        mBodyType.clear();
        mPriceFrom.clear();
        mPriceTo.clear();
        mMileageFrom.clear();
        mMileageTo.clear();
        mTransmission.clear();
        mFuelType.clear();
        mLiters.clear();
        mExteriorColor.clear();
        mInteriorColor.clear();
        mExteriorCondition.clear();
        mInteriorCondition.clear();
        mAdPosted.clear();
        mAdType.clear();
        mTitleType.clear();
        mDriveType.clear();
        mNumberDoors.clear();
        mCylinders.clear();
        mSellerType.clear();

        mPhotosOnly.setChecked(false);
        resetSearchLocation();

    }

    /**
     * Drops each model parent node whose make key matches none of the selected makes. A node with
     * a null value, or every node when no makes are selected, is dropped. For example, the tree
     * {A:[X], B:[Y]} with makes now [A] keeps only A.
     */
    private void updateModelsPerMakeSelection(){
        ArrayList<TreeNodeSelectValue> nodesToRemove = new ArrayList<>();
        boolean makeNotFound;
        for( TreeNodeSelectValue c : mModel.getSelectedNodes() ){
            makeNotFound = true;
            if( mMake.getSelectedValues() != null ){
                for( SelectValue m : mMake.getSelectedValues() ){
                    if( c.getValue() != null && c.getValue().key.equals(m.key) ){
                        makeNotFound = false;
                        break;
                    }
                }
            }
            if( makeNotFound ){
                nodesToRemove.add(c);
            }
        }
        // Removes nodes from the button's own list, then passes that list back through
        // setSelectedNodes so the button gets the pruned selection through its setter.
        mModel.getSelectedNodes().removeAll(nodesToRemove);
        mModel.setSelectedNodes(mModel.getSelectedNodes());
        // in case a model removed, need to remove trim selections too
        updateTrimsPerModelsSelection();
    }

    /**
     * Keeps a trim parent node only if its model key equals some model child under any selected
     * make. For example, trims {X:[t1], Y:[t2]} with models {A:[X]} keep only X. The break leaves
     * only the inner loop, but once a match is found the result no longer changes.
     */
    private void updateTrimsPerModelsSelection(){
        ArrayList<TreeNodeSelectValue> nodesToRemove = new ArrayList<>();
        boolean modelNotFound;
        for( TreeNodeSelectValue n : mTrim.getSelectedNodes() ){
            modelNotFound = true;
            if( mModel.getSelectedNodes() != null){
                for( TreeNodeSelectValue m : mModel.getSelectedNodes() ){
                    for( TreeNodeSelectValue modelNode : m.getChildren() ){
                        if( modelNode.getValue().key.equals(n.getValue().key)){
                            modelNotFound = false;
                            break;
                        }
                    }
                }
            }
            if( modelNotFound ){
                nodesToRemove.add(n);
            }
        }
        mTrim.getSelectedNodes().removeAll(nodesToRemove);
        mTrim.setSelectedNodes(mTrim.getSelectedNodes());
    }

    @Override
    public void onClick( View v ) {
        int buttonId;
        // When getExpandButtonFromView returns a button, that button's id picks the case;
        // otherwise the clicked view's own id does. super.onClick still receives every click,
        // including these three.
        ExpandButton button = ExpandButton.Companion.getExpandButtonFromView(v);
        if( button == null ){
            buttonId = v.getId();
        }else{
            buttonId = button.getId();
        }

        switch( buttonId ){
            case R.id.make_button:
                handleMakesClick();
            break;
            case R.id.model_button:
                handleModelsClick();
            break;
            case R.id.trim_button:
                handleTrimsClick();
            break;
        }

        super.onClick(v);
    }

    private void handleMakesClick(){
        // Opens a searchable multi-select make picker, seeded with the current makes. Its result
        // is handled by the ACTIVITY_FIELD_MAKE branch of onActivityResult.
        Intent intent = new Intent(getLifecycleActivity(), FieldCarMakeSelectActivity.class );
        intent.putExtra( "EXTRA_LIST_ITEMS", CarFormHelper.getMakeSelectValues() );
        intent.putExtra("EXTRA_INITIAL_VALUES", mMake.getSelectedValues() );
        intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.make) );
        intent.putExtra("EXTRA_ALLOW_SEARCH", true);
        intent.putExtra( "EXTRA_MULTI_SELECT", true);
        startActivityForResult(intent, ACTIVITY_FIELD_MAKE);
    }

    private void handleModelsClick(){
        // Models can only be chosen after a make, so an empty make selection shows an alert and
        // opens nothing.
        if( mMake.hasEmptyValue() ){
            DialogHelper.showAlert(getLifecycleActivity(), getResources().getString(R.string.choose_a_make));
            return;
        }

        // With exactly one make, a flat multi-select list of that make's models is shown. It is
        // seeded from the children of the first model node, and the SINGLE_MAKE result branch
        // wraps the result back under the make.
        if( mMake.getSelectedValues().size() == 1 ){
            ArrayList<SelectValue> selectedModelValues = new ArrayList<>();
            if( mModel.getSelectedNodes().size() > 0 ){
                for( TreeNodeSelectValue c : mModel.getSelectedNodes().get(0).getChildren() ){
                    selectedModelValues.add(c.getValue());
                }
            }

            String selectedMakeKey = mMake.getSelectedValues().get(0).key;
            Intent intent = new Intent(getLifecycleActivity(), FieldCarModelSingleSelectActivity.class );
            intent.putExtra( "EXTRA_LIST_ITEMS", CarFormHelper.getModelsForMake(selectedMakeKey) );
            intent.putExtra("EXTRA_INITIAL_VALUES", selectedModelValues );
            intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.model) );
            intent.putExtra("EXTRA_ALLOW_SEARCH", true);
            intent.putExtra( "EXTRA_MULTI_SELECT", true);
            intent.putExtra( "EXTRA_CAR_MAKE", selectedMakeKey);
            startActivityForResult(intent, ACTIVITY_FIELD_MODEL_SINGLE_MAKE);
        }else{
            // With several makes, a tree is built with each selected make holding all of its
            // models. Parents are not selectable, so only models can be picked, and the returned
            // tree is stored directly by the ACTIVITY_FIELD_MODEL branch.
            ArrayList<TreeNodeSelectValue> listNodeSelectValues = new ArrayList<>();
            TreeNodeSelectValue parentNode;
            for( SelectValue makeItemValue : mMake.getSelectedValues() ){
                parentNode = new TreeNodeSelectValue();
                parentNode.setValue(makeItemValue);
                for( SelectValue modelItemValue : CarFormHelper.getModelsForMake(makeItemValue.key) ){
                    TreeNodeSelectValue childNode = new TreeNodeSelectValue();
                    childNode.setValue(modelItemValue);
                    parentNode.addChild(childNode);
                }
                listNodeSelectValues.add(parentNode);
            }

            Intent intent = new Intent(getLifecycleActivity(), FieldCarModelMultipleSelectActivity.class );
            intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.model) );
            intent.putExtra("EXTRA_INITIAL_VALUES", mModel.getSelectedNodes() );
            intent.putExtra("EXTRA_LIST_ITEMS", listNodeSelectValues );
            intent.putExtra("EXTRA_EXPAND_PARENTS", true );
            intent.putExtra("EXTRA_SORT_PARENT_ALPHA", true );
            intent.putExtra("EXTRA_PARENT_SELECTABLE", false );
            startActivityForResult(intent, ACTIVITY_FIELD_MODEL);
        }
    }

    private void handleTrimsClick(){
        // Trims require at least one chosen model under some make. Otherwise an alert is shown and
        // nothing opens.
        if( !mModel.hasAnyChildNodesSet() ){
            DialogHelper.showAlert(getLifecycleActivity(), getResources().getString(R.string.choose_a_model));
            return;
        }else if( mModel.getNumSelectedChildren() == 1 ){
            //single or no make and single model -> SingleSelect activity
            ArrayList<SelectValue> selectedTrimValues = new ArrayList<>();
            if( mTrim.getSelectedNodes().size() > 0 ){
                for( TreeNodeSelectValue c : mTrim.getSelectedNodes().get(0).getChildren() ){
                    selectedTrimValues.add(c.getValue());
                }
            }
            // The make and model keys of the single chosen model select which trims to list. If
            // either node is missing, nothing opens.
            TreeNodeSelectValue parentNode = mModel.getFirstParentHavingSelectedChild();
            TreeNodeSelectValue modelNode = mModel.getFirstSelectedChildNode();
            if( parentNode == null || modelNode == null )
                return;

            Intent intent = new Intent(getLifecycleActivity(), FieldValueSelectActivity.class );
            intent.putExtra( "EXTRA_LIST_ITEMS", CarFormHelper.getTrimsForMakeModel( parentNode.getValue().key, modelNode.getValue().key ) );
            intent.putExtra( "EXTRA_INITIAL_VALUES", selectedTrimValues );
            intent.putExtra( "EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.trim) );
            intent.putExtra( "EXTRA_ALLOW_SEARCH", true);
            intent.putExtra( "EXTRA_MULTI_SELECT", true);
            startActivityForResult(intent, ACTIVITY_FIELD_TRIM_SINGLE_MODEL);
        }else{
            // With several models, one node is built per chosen model, holding all trims for its
            // make and model pair. Parents are models, not makes, matching the shape mTrim stores
            // and loadCarTrimCurrentOption rebuilds.
            ArrayList<TreeNodeSelectValue> listTrimNodes = new ArrayList<>();
            TreeNodeSelectValue modelNode;
            for( TreeNodeSelectValue makeNode : mModel.getSelectedNodes() ) {
                for(TreeNodeSelectValue makeChildNode : makeNode.getChildren() ) {
                    modelNode = new TreeNodeSelectValue();
                    modelNode.setValue(makeChildNode.getValue());
                  for( SelectValue modelSelectValue : CarFormHelper.getTrimsForMakeModel( makeNode.getValue().key, makeChildNode.getValue().key ) ){
                       TreeNodeSelectValue trimItem = new TreeNodeSelectValue();
                       trimItem.setValue(modelSelectValue);
                       modelNode.addChild(trimItem);
                   }
                   listTrimNodes.add(modelNode);
                }
            }

            Intent intent = new Intent(getLifecycleActivity(), FieldTwoLevelSelectActivity.class );
            intent.putExtra("EXTRA_ACTIVITY_TITLE", getResources().getString(R.string.trim) );
            intent.putExtra("EXTRA_INITIAL_VALUES", mTrim.getSelectedNodes() );
            intent.putExtra("EXTRA_LIST_ITEMS", listTrimNodes );
            intent.putExtra("EXTRA_EXPAND_PARENTS", true );
            intent.putExtra("EXTRA_SORT_PARENT_ALPHA", true );
            intent.putExtra("EXTRA_PARENT_SELECTABLE", false );
            startActivityForResult(intent, ACTIVITY_FIELD_TRIM);

        }
    }

    /**
     * Otto subscriber for a model response. An invalid response is handed to ApiError and ignored
     * here. A valid one reloads the model widget from the stored options, so models missing during
     * loadCurrentOptions can now appear. The null checks cover events arriving before the options
     * or the view exist.
     */
    @Subscribe
    public void onModelsForMake( CarResponseEvents.ModelsForMake modelsForMakeEvent  ){
        if( ApiError.invalidResponseAndHandle( this, getLifecycleActivity(), modelsForMakeEvent ) )
            return;
        if(getRefineOptions() != null && mModel != null){loadCarModelCurrentOption(getRefineOptions(), mModel);}
    }

    @Subscribe
    public void onTrimsForMakeModel( CarResponseEvents.TrimsForMakeModel trimsForMakeModelEvent  ){
        if( ApiError.invalidResponseAndHandle( this, getLifecycleActivity(), trimsForMakeModelEvent ) )
            return;
        if(getRefineOptions() != null && mTrim != null){ loadCarTrimCurrentOption(getRefineOptions(), mTrim);}
    }
}
