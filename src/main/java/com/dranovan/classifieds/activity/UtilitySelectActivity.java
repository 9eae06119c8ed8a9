/*
 * Lets the user mark, for each utility option of the rental homes vertical, whether the landlord,
 * the tenant or neither (NA) covers it, and hands the marked ones back to the caller. onCreate
 * wires the bottom bar buttons and the adapter, then loadData queries the options, builds each
 * with the NA type string, overlays any values passed in EXTRA_INITIAL_VALUES by matching key, and
 * fills the adapter behind a header placeholder at position 0. The adapter keeps its own list of
 * SelectValue objects, and taps on a row's icons change them in place. Enter returns copies of the
 * non-NA entries with RESULT_OK, Reset sets every entry back to NA, and Cancel goes back.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.ListItemViewHelper;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.UtilityType;
import com.dranovan.classifieds.model.Vertical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class UtilitySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Intent key for an ArrayList of SelectValue. Each entry whose key matches a queried option
     * gives that option its extra; entries with no matching key are ignored.
     */
    public static final String EXTRA_INITIAL_VALUES = "EXTRA_INITIAL_VALUES";
    /**
     * Intent key of the result: an ArrayList of copied SelectValue objects, each with key, name
     * and a utility type other than NA.
     */
    public static final String EXTRA_RESULT = "EXTRA_RESULT";

    /**
     * Holds the rows as well as drawing them, so the button handlers and returnSelectedOptions
     * read and change the data through it.
     */
    protected SelectUtilityAdapter mAdapter;

    private ListView mListView;
    private Button mCancelButton;
    private Button mResetButton;
    private Button mSubmitButton;
    /**
     * Stays null when the caller passed no initial values; loadData checks for this before using
     * it.
     */
    private ArrayList<SelectValue> mInitialValues;
    private View mBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnableSiftScienceCalls(true);
        initActionBarClose(R.string.utilities);
        setVertical(Vertical.RentalHomes);
        // Unchecked cast of the serialized extra; gives null when the extra is absent.
        mInitialValues = (ArrayList<SelectValue>) getIntent().getSerializableExtra(EXTRA_INITIAL_VALUES);

        mListView = (ListView) findViewById(R.id.value_list);

        mListView = (ListView) findViewById(R.id.value_list);
        mBottomBar = findViewById(com.dranovan.android.classifieds.R.id.bottom_bar);
        mCancelButton = mBottomBar.findViewById(com.dranovan.android.classifieds.R.id.button_cancel);
        mResetButton =  mBottomBar.findViewById(R.id.button_reset_fields);
        mSubmitButton =  mBottomBar.findViewById(R.id.button_search);
        mCancelButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);

        // Sets the labels here, so this screen shows Reset and Enter whatever text the shared
        // bottom bar layout holds.
        mResetButton.setText(R.string.reset);
        mSubmitButton.setText(R.string.enter);

        mAdapter = new SelectUtilityAdapter(this, R.layout.list_item_select_utility);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Must run after mAdapter is created, because loadData adds the rows straight into it.
        loadData();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The cancel id comes from the same other R class that was used to look up the button in
        // onCreate, so the two must stay in step.
        if (id == com.dranovan.android.classifieds.R.id.button_cancel) {
            onBackPressed();
        } else if (id == R.id.button_reset_fields) {
            mAdapter.resetToDefaults();
        } else if (id == R.id.button_search) {
            returnSelectedOptions();
        }
    }

    protected void loadData() {

        // Query options from realm database
        List<BaseOption> queried = BaseOption.queryOptions(DataStore.Companion.getRealm(), getVertical(), "utility");

        List<SelectValue> data = new ArrayList<SelectValue>();
        for (BaseOption model : queried) {
            data.add(SelectValue.buildFrom(model, UtilityType.NA.toString()));
        }

        // Add initial values
        if (mInitialValues != null) {
            // Each initial value is checked against every row by key. If two initial values share
            // a key, the later one wins. Example: initial values A=Tenant and C=Landlord over rows
            // A and B give A=Tenant and B=NA, and C is dropped.
            for (SelectValue initialValue : mInitialValues) {
                for (int i = 0; i < data.size(); i++) {
                    SelectValue dataValue = data.get(i);
                    if (dataValue.key.equals(initialValue.key)) {
                        dataValue.extra = initialValue.extra;
                        data.set(i, dataValue);
                    }
                }
            }
        }

        // The placeholder must come first, because getItemViewType treats position 0 as the
        // header; the real options then sit at positions 1 to n.
        mAdapter.add(new SelectValue()); // This is the placeholder value for the header row
        mAdapter.addAll(data);
        // The adapter's add and addAll overrides do not notify the list, so this call is what
        // makes the rows appear.
        mAdapter.notifyDataSetChanged();
    }

    private void returnSelectedOptions() {
        Intent result = new Intent();
        // getSelectedValues returns new objects, so the caller's list does not share state with
        // the adapter.
        result.putExtra(EXTRA_RESULT, mAdapter.getSelectedValues());
        setResult(RESULT_OK, result);
        // setResult comes before finish so that the caller receives RESULT_OK and the list.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_utility_select;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Keeps the rows in its own mData list instead of ArrayAdapter's storage. add, addAll, remove,
     * getItem and getCount are all routed to mData so that they agree with each other. Row 0 is a
     * header with no data and every other row is a utility with three choice icons.
     */
    protected class SelectUtilityAdapter extends ArrayAdapter<SelectValue> implements Filterable {

        public final static int VIEW_TYPE_SELECT_ALL_PROMPT = 0;
        public final static int VIEW_TYPE_SELECT_ITEM = 1;
        public final static int VIEW_TYPE_COUNT = 2;

        /**
         * Position 0 is the header placeholder that loadData adds; the later entries are the
         * utility options.
         */
        private ArrayList<SelectValue> mData = new ArrayList<SelectValue>();

        public SelectUtilityAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        /**
         * Unlike ArrayAdapter.add, this does not call notifyDataSetChanged, and neither do addAll,
         * remove and removeAll; callers must notify after changing the list.
         */
        @Override
        public void add(SelectValue value) {
            mData.add(value);
        }

        @Override
        public void addAll(Collection<? extends SelectValue> vals) {
            mData.addAll(vals);
        }

        @Override
        public void remove(SelectValue value) {
            mData.remove(value);
        }

        public void removeAll() {
            mData.clear();
        }

        @Override
        public SelectValue getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: position 0 gives the header type, while positions 1, 2 and so on give the
            // item type.
            return position == 0 ? VIEW_TYPE_SELECT_ALL_PROMPT : VIEW_TYPE_SELECT_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Two types make the ListView recycle header views and item views separately. This is
            // why a non-null convertView for an item row always carries a Holder tag.
            return VIEW_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);

            LayoutInflater inflater = getLayoutInflater();

            // Set up select all prompt UI
            if (viewType == VIEW_TYPE_SELECT_ALL_PROMPT) {
                // Inflated fresh each time and never reuses convertView, since the header row has
                // nothing to bind.
                return inflater.inflate(R.layout.list_item_select_utility_header, parent, false); // This view has no data
            }

            // Normal select item
            final SelectValue value = (SelectValue) getItem(position);
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_select_utility, parent, false);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.value_name);
                holder.landlordIcon = (ImageView) convertView.findViewById(R.id.value_landlord);
                holder.tenantIcon = (ImageView) convertView.findViewById(R.id.value_tenant);
                holder.naIcon = (ImageView) convertView.findViewById(R.id.value_na);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Listeners are set again on every bind, because a recycled view may now show a
            // different value. Each lambda captures that value, writes the chosen type into its
            // extra and redraws the list, so the icons then show the new choice.
            holder.landlordIcon.setOnClickListener(view -> {
                value.extra = UtilityType.Landlord.toString();
                mAdapter.notifyDataSetChanged();
            });

            holder.tenantIcon.setOnClickListener(view -> {
                value.extra = UtilityType.Tenant.toString();
                mAdapter.notifyDataSetChanged();
            });

            holder.naIcon.setOnClickListener(view -> {
                value.extra = UtilityType.NA.toString();
                mAdapter.notifyDataSetChanged();
            });

            ListItemViewHelper.Companion.setup(convertView, holder.divider, position, getCount(), getContext());

            holder.name.setText(value.name);
            // Each icon shows the enabled check only when the parsed extra equals its own type;
            // this is how the current choice is displayed.
            holder.landlordIcon.setImageResource(UtilityType.Companion.fromString(value.extra) == UtilityType.Landlord ? R.drawable.ic_enabled_check : R.drawable.ic_check_off);
            holder.tenantIcon.setImageResource(UtilityType.Companion.fromString(value.extra) == UtilityType.Tenant ? R.drawable.ic_enabled_check : R.drawable.ic_check_off);
            holder.naIcon.setImageResource(UtilityType.Companion.fromString(value.extra) == UtilityType.NA ? R.drawable.ic_enabled_check : R.drawable.ic_check_off);
            return convertView;
        }

        /**
         * Builds a list of copies of the values whose utility type is set and not NA
         */
        public ArrayList<SelectValue> getSelectedValues() {
            ArrayList<SelectValue> selectedValues = new ArrayList<SelectValue>();
            for (SelectValue value : mData) {
                // TextUtils.isEmpty covers both null and empty strings, which skips rows with no
                // type. Example: extras of empty, Landlord, NA and Tenant give two copies,
                // Landlord and Tenant.
                if (!TextUtils.isEmpty(value.extra) && UtilityType.Companion.fromString(value.extra) != UtilityType.NA) {
                    SelectValue selected = new SelectValue();
                    selected.key = value.key;
                    selected.name = value.name;
                    selected.extra = value.extra;
                    selectedValues.add(selected);
                }
            }
            return selectedValues;
        }

        /**
         * Sets every entry to NA, the header placeholder included. That does no harm, since the
         * header view shows no data and getSelectedValues skips NA entries. It then redraws the
         * list.
         */
        public void resetToDefaults() {
            if (mData != null) {
                Iterator<SelectValue> iterator = mData.iterator();
                while (iterator.hasNext()) {
                    iterator.next().extra = UtilityType.NA.toString();
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Caches the row's child views so that a recycled row does not repeat the findViewById
         * lookups.
         */
        private class Holder {
            TextView name;
            ImageView landlordIcon;
            ImageView tenantIcon;
            ImageView naIcon;
            View divider;
        }
    }
}
