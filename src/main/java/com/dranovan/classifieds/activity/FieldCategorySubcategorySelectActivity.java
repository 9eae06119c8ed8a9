/*
 * Shows one list that mixes a vertical's parent categories with the child categories of the one
 * currently expanded, and returns the chosen category and subcategory to the caller. onCreate
 * reads the vertical, initial values, deprecated filter and title from the intent, then
 * loadFilteredCategories fills the adapter; each edit of the search field refills it by name
 * prefix. Expanding a category makes loadSubcategories insert its children directly below it, and
 * tapping a subcategory or the action bar back ends the activity through returnSelectedOptions.
 * The activity and its inner adapter share mCurrentCategoryPosition, mCurrentSubcategoryValues and
 * mSelectedPositions, all of which index the adapter's flat list and must change with every insert
 * and remove.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.Category;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.view.ClearableTextEditView;

import java.util.ArrayList;

public class FieldCategorySubcategorySelectActivity extends BaseActivity implements TextWatcher {

    public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";
    public static final String EXTRA_CATEGORY_INITIAL_VALUE = "EXTRA_CATEGORY_INITIAL_VALUE";
    public static final String EXTRA_SUBCATEGORY_INITIAL_VALUE = "EXTRA_SUBCATEGORY_INITIAL_VALUE";
    public static final String EXTRA_CATEGORY_RESULT = "EXTRA_CATEGORY_RESULT";
    public static final String EXTRA_SUBCATEGORY_RESULT = "EXTRA_SUBCATEGORY_RESULT";
    public static final String EXTRA_FILTER_DEPRECATED = "EXTRA_FILTER_DEPRECATED";

    public static final String CATEGORY_LIST_ITEM = "CATEGORY_LIST_ITEM";
    public static final String SUBCATEGORY_LIST_ITEM = "SUBCATEGORY_LIST_ITEM";

    public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";

    private ClearableTextEditView mCategorySearchField;
    /**
     * Adapter positions of checked subcategory rows; the click handling keeps at most one entry.
     */
    private ArrayList<Integer> mSelectedPositions = new ArrayList<Integer>();
    /**
     * Child items currently inserted under the expanded category, kept so they can be removed
     * again and so positions below them can be shifted back.
     */
    private ArrayList<SelectValue> mCurrentSubcategoryValues = new ArrayList<SelectValue>();
    /**
     * Adapter position of the highlighted category; a value equal to the adapter count means no
     * category is highlighted.
     */
    private int mCurrentCategoryPosition;
    private SelectValueAdapter mAdapter;
    private ListView mListView;
    private ArrayList<SelectValue> mCategoryInitialValues;
    private ArrayList<SelectValue> mSubcategoryInitialValues;
    private boolean mFilterDeprecated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        initActionBarBack();

        //Get vertical to filter on
        setVertical(Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, Vertical.General.ordinal())]);

        mCategorySearchField = (ClearableTextEditView) findViewById(R.id.category_search_field);
        mCategorySearchField.addTextChangedListener(this);
        // Both initial-value extras may be null when the caller passes none; the loaders check for
        // that.
        mCategoryInitialValues = (ArrayList<SelectValue>) getIntent().getSerializableExtra(EXTRA_CATEGORY_INITIAL_VALUE);
        mSubcategoryInitialValues = (ArrayList<SelectValue>) getIntent().getSerializableExtra(EXTRA_SUBCATEGORY_INITIAL_VALUE);

        mFilterDeprecated = getIntent().getBooleanExtra(EXTRA_FILTER_DEPRECATED, false); //Filters out all category options marked deprecated.

        String activityTitle = getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);
        if (activityTitle != null) {
            setActionBarBackText(activityTitle);
        }

        mListView = (ListView) findViewById(R.id.value_list);
        mAdapter = new SelectValueAdapter(this, R.layout.list_item_select_value);
        mListView.setAdapter(mAdapter);

        // The adapter also handles row clicks, because expanding and selecting depend on its own
        // items.
        mListView.setOnItemClickListener(mAdapter);
        loadCategories();

    }

    private void loadCategories() {
        loadFilteredCategories("");
    }

    private void loadFilteredCategories(String filterString) {
        // Everything is rebuilt, so stored positions and inserted subcategories are reset with it;
        // keeping them would point at the wrong rows.
        mAdapter.clear();
        mCurrentSubcategoryValues.clear();
        mSelectedPositions.clear();

        //Populate our custom list of category objects for the UI
        for(Category c: Category.queryParentCategories(getVertical())) {
            if (mFilterDeprecated && c.isDeprecated()) {
                continue;
            }

            // Case-insensitive prefix match, e.g. filter "ve" keeps "Vehicles" since "Ve"
            // lowercases to "ve". The length check comes first so a name shorter than the filter
            // is skipped before substring could throw.
            if (!filterString.isEmpty() &&
                    (c.getName().toLowerCase().length() < filterString.length() || !c.getName().substring(0, filterString.length()).toLowerCase().equals(filterString.toLowerCase()))) {
                continue;
            }

            SelectValue item = new SelectValue();
            item.name = c.getName();
            item.key = c.getCatId();
            item.groupKey = CATEGORY_LIST_ITEM;
            mAdapter.add(item);
        }

        // Start with the no-highlight value until an initial category is found.
        mCurrentCategoryPosition = mAdapter.getCount();

        //Check for existing items
        if (mCategoryInitialValues != null) {
            // Only the first initial value is looked at, matched by name rather than key; when it
            // survives the filter it is highlighted and expanded.
            for(SelectValue val: mCategoryInitialValues) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    SelectValue item = mAdapter.getItem(i);
                    if (item.groupKey.equals(CATEGORY_LIST_ITEM) && item.name.equals(val.name)) {
                        mCurrentCategoryPosition = i;
                        loadSubcategories(item.key, i);
                        break;
                    }
                }
                break; //We only expect there to be 1 option for this type of list.
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private void loadSubcategories(String catId, int position) {
        //Populate our custom list of sub category objects for the UI and pre-select the selected item
        for(Category c: Category.queryChildCategories(getVertical(), catId)) {
            if (mFilterDeprecated && c.isDeprecated()) {
                continue;
            }

            SelectValue item = new SelectValue();
            item.name = c.getName();
            item.key = c.getCatId();
            item.groupKey = SUBCATEGORY_LIST_ITEM;
            // Pre-increment places children right after the category, e.g. category at 3 with two
            // children puts them at 4 and 5 and pushes later categories down.
            mAdapter.insert(item, ++position);
            mCurrentSubcategoryValues.add(item);
        }

        //Check for existing items
        if (mSubcategoryInitialValues != null) {
            // This runs on every expansion, so the first initial subcategory is checked again
            // whenever a row with its name is visible.
            for(SelectValue val: mSubcategoryInitialValues) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    SelectValue item = mAdapter.getItem(i);
                    if (item.groupKey.equals(SUBCATEGORY_LIST_ITEM) && item.name.equals(val.name)) {
                        mSelectedPositions.add(i);
                        break;
                    }
                }
                break; //We only expect 1 selected option per session for this type of list.
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private void returnSelectedOptions() {
        // RESULT_OK is sent even with nothing chosen; the result lists are then empty.
        Intent data = new Intent();

        //Return selected options
        data.putExtra(EXTRA_CATEGORY_RESULT, mAdapter.getSelectedCategoryValues());
        data.putExtra(EXTRA_SUBCATEGORY_RESULT, mAdapter.getSelectedSubcategoryValues());

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActionBarBackPressed() {
        // Back from the action bar returns the current choice instead of cancelling.
        returnSelectedOptions();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit reloads the list, which collapses any expanded category unless it is the
        // initial one and still matches.
        loadFilteredCategories(s.toString());
    }

    private class SelectValueAdapter extends ArrayAdapter<SelectValue> implements AdapterView.OnItemClickListener {

        public SelectValueAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Type 0 is a category row and type 1 a subcategory row; because getViewTypeCount
            // returns 2, ListView recycles each type separately, so subcategory padding never
            // reaches a category row.
            int viewType = getItemViewType(position);

            Holder h;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_select_value, parent, false);
                h = new Holder();
                h.name = (TextView) convertView.findViewById(R.id.value_name);
                h.checkIcon = convertView.findViewById(R.id.value_check);
                h.rootView = convertView.findViewById(R.id.root_view);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }

            //Set checkbox state and text padding for sub-category list items
            if (viewType == 0) {
                h.checkIcon.setVisibility(View.GONE);

                //Highlight selected category
                if (position == mCurrentCategoryPosition) {
                    h.rootView.setBackgroundColor(getResources().getColor(R.color.orange_fill_color));
                    h.name.setTextColor(getResources().getColor(android.R.color.white));

                } else {
                    h.rootView.setBackgroundColor(getResources().getColor(R.color.list_item_bg_color));
                    h.name.setTextColor(getResources().getColor(android.R.color.black));
                }

            } else if (viewType == 1) {
                h.name.setPadding(getResources().getDimensionPixelSize(R.dimen.list_tab_width), 0, 0, 0);
                // The check mark follows mSelectedPositions, which holds adapter positions, not
                // item keys.
                h.checkIcon.setVisibility(mSelectedPositions.contains(position) ? View.VISIBLE : View.GONE);
            }

            SelectValue item = getItem(position);
            h.name.setText(item.name);

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            SelectValue item = getItem(position);
            if (item.groupKey.equals(CATEGORY_LIST_ITEM)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            SelectValue item = getItem(position);

            if (item.groupKey.equals(CATEGORY_LIST_ITEM)) {
                // Tapping the category that is already highlighted collapses it instead of
                // re-expanding.
                boolean alreadyClicked = (position == mCurrentCategoryPosition && position != getCount());
                // A category below the expanded one moves up by the number of children about to be
                // removed, e.g. category 2 expanded with children at 3 to 5, tapping position 7
                // leaves it at 4.
                if (position > mCurrentCategoryPosition) {
                    position -= mCurrentSubcategoryValues.size();
                }

                clearSubcategories();

                //Keep the highlighted category from grabbing focus and scrolling the list while subcategories are removed.
                mListView.clearFocus();
                final int finalAdjustedPos = position;

                // Posted so the selection is applied after the list has processed the removals.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.requestFocusFromTouch();
                        mListView.setSelection(finalAdjustedPos);
                        mListView.requestFocus();
                    }
                });

                // Set before loadSubcategories so the adjusted position is highlighted while its
                // children are inserted below it.
                mCurrentCategoryPosition = position;
                if (!alreadyClicked) {
                    loadSubcategories(item.key, position);
                } else {
                    // Collapsing resets to the count, the no-highlight value.
                    mCurrentCategoryPosition = getCount();
                }

            } else if (item.groupKey.equals(SUBCATEGORY_LIST_ITEM)) {

                // Boxing makes remove take the value as an object rather than as an index, so the
                // matching entry is removed instead of the entry at that index.
                Integer selectedPosition = position;
                boolean alreadySelected = mSelectedPositions.contains(selectedPosition);
                if (alreadySelected) {
                    mSelectedPositions.remove(selectedPosition);
                } else {
                    mSelectedPositions.clear();
                    mSelectedPositions.add(selectedPosition);
                }

                // Picking or unpicking a subcategory finishes the activity at once with the
                // current state.
                returnSelectedOptions();
            }
        }

        public ArrayList<SelectValue> getSelectedCategoryValues() {
            ArrayList<SelectValue> selectedValues = new ArrayList<SelectValue>();

            // A position equal to the count means no category, giving an empty list.
            if (mCurrentCategoryPosition < mAdapter.getCount()) {
                SelectValue item = getItem(mCurrentCategoryPosition);
                // Copies only key and name into fresh objects, so groupKey is not part of the
                // result.
                SelectValue value = new SelectValue();
                value.key = item.key;
                value.name = item.name;
                selectedValues.add(value);
            }

            return selectedValues;
        }

        public ArrayList<SelectValue> getSelectedSubcategoryValues() {
            ArrayList<SelectValue> selectedValues = new ArrayList<SelectValue>();

            for (int pos: mSelectedPositions) {
                // Skips positions past the end of the list.
                if (pos < getCount()) {
                    SelectValue item = getItem(pos);
                    SelectValue value = new SelectValue();
                    value.key = item.key;
                    value.name = item.name;
                    selectedValues.add(value);
                }
            }

            return selectedValues;

        }

        private void clearSubcategories() {
            // Selection is cleared as well, since removing rows shifts every stored position.
            mSelectedPositions.clear();

            for (SelectValue value : mCurrentSubcategoryValues) {
                mAdapter.remove(value);
            }

            mCurrentSubcategoryValues.clear();
        }

        private class Holder {
            TextView name;
            View checkIcon;
            View rootView;
        }
    }

    // The older base nests this layout under its action bar.
    @Override
    protected int getLayoutId() {
        return R.layout.activity_field_category_subcategory_select;
    }
}
