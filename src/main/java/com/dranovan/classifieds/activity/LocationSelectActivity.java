/*
 * Lets the user pick a location and returns it to the caller as a SelectValue under EXTRA_RESULT.
 * While the search box is empty, the list shows up to three recent searches stored in Realm.
 * Typing posts a LocationsSearch request, and the reply arrives on the event bus at
 * onLocationSearchResponse, which refills the list. Two flags are shared by the typing path, the
 * reply handler and the adapter. mRequestingLocations makes the list show a single loading row.
 * mReturnNextResult makes the next reply pick its first result and finish. Any return also stamps
 * the chosen item's searchDate in Realm, so it leads the recent list next time.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.ServiceRequestEvents;
import com.dranovan.classifieds.api.event.ServiceResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.LocationHelper;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.LocationSearchItem;
import com.dranovan.classifieds.model.SearchLocation;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.view.ProgressAlertDialog;
import com.dranovan.classifieds.view.TextInputView;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LocationSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    public static final String EXTRA_LIST_ITEMS = "EXTRA_LIST_ITEMS";
    public static final String EXTRA_RESULT = "EXTRA_RESULT";

    private ListView mListView;
    private SelectValueAdapter mAdapter;
    private TextInputView mSearch;
    /**
     * These are the source items behind the current rows. updateSearchQueryInRealm looks up the
     * chosen row's item here by id.
     */
    private List<LocationSearchItem> mCurrentLocations;

    /**
     * Stays null until a row is chosen or a search result is picked. It is returned as it stands,
     * so the result can carry null.
     */
    private SelectValue mSelectedValue;
    protected ProgressAlertDialog mSubmitProgress;
    /**
     * Set only when the user submits non-empty text. The next search reply then selects a result
     * and closes the screen.
     */
    private boolean mReturnNextResult;
    /**
     * True from a typed search until its reply arrives. The adapter reads it to show a single
     * loading row in place of results.
     */
    private boolean mRequestingLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        initActionBarBack();
        initSearch();

        mListView = (ListView)findViewById(R.id.value_list);
        mAdapter = new SelectValueAdapter(this, R.layout.list_item_select_value);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        fillRecentSearchesData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_field_value_select;
    }

    @Override
    protected void onActionBarBackPressed() {
        // With text in the box, going back still returns a result: the first match of a fresh
        // search. With an empty box it returns whatever was chosen, possibly null.
        if (mSearch.getText().length() > 0) {
            queryForNextResultThenReturn();
        } else {
            returnSelectedOptions();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and loading rows match neither branch, so tapping them does nothing.
        if (mAdapter.getItemViewType(position) == SelectValueAdapter.VIEW_TYPE_CURRENT_LOCATION) {
            SearchLocation location = LocationHelper.getInstance().getCurrentUserLocationWithDefault();
            mSelectedValue = new SelectValue();
            // The key carries the whole location as JSON, and the name carries its label, the same
            // shape as the rows built in updateAdapterWithLocations.
            mSelectedValue.key = location.toJson();
            mSelectedValue.name = location.getLabel();

            returnSelectedOptions();
        } else if (mAdapter.getItemViewType(position) == SelectValueAdapter.VIEW_TYPE_SELECT_ITEM) {
            mSelectedValue = mAdapter.getItem(position);
            returnSelectedOptions();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search key on this screen's own edit text is handled. Returning false otherwise
        // lets the default editor handling run.
        if (mSearch != null && v == mSearch.getEditText() && actionId == EditorInfo.IME_ACTION_SEARCH) {
            // An empty box is ignored here and falls through to false.
            if (mSearch.getText().length() > 0) {
                queryForNextResultThenReturn();
                return true;
            }
        }
        return false;
    }

    @Subscribe
    @Override
    public void onLatLngToCityStateZipResult(GeocodeResponseEvents.LatLngToCityStateZip response) {
        super.onLatLngToCityStateZipResult(response);
        // Redraws the rows after the base class handles the geocode reply. The current-location
        // row reads its label from LocationHelper each time it is drawn.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onLocationSearchResponse(ServiceResponseEvents.LocationsSearch response) {
        // Cleared first so the adapter stops showing the loading row, whether the reply is an
        // error or a success.
        mRequestingLocations = false;
        if (ApiError.invalidResponseAndHandle(this, this, response)) {
            // On a failed reply a pending submit is cancelled and its progress dialog closed, so
            // the screen stays open.
            mReturnNextResult = false;
            hideSubmitProgress();
            mAdapter.notifyDataSetChanged();
            return;
        }

        updateAdapterWithLocations(response.locations);

        if (mReturnNextResult) {
            hideSubmitProgress();

            String query = mSearch.getText().toString();
            // A submit only happens with text in the box, so the adapter has no header row.
            // Position 0 is the first result.
            if (mAdapter.getCount() > 0) {
                mSelectedValue = mAdapter.getItem(0);

            } else if (!query.isEmpty()) {
                SearchLocation location = SearchLocation.getSlcSearchLocation();
                mSelectedValue = new SelectValue();
                mSelectedValue.key = location.toJson();
                mSelectedValue.name = location.getLabel();
                mAdapter.notifyDataSetChanged();
            }
            // If the query is empty and nothing matched, the previous selection, possibly null, is
            // returned.
            returnSelectedOptions();
        }
    }

    private void initSearch() {
        mSearch = (TextInputView) findViewById(R.id.search);
        mSearch.setHint(getResources().getString(R.string.city_or_zip));
        mSearch.setVisibility(View.VISIBLE);
        mSearch.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearch.setOnEditorActionListener(this);

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text is lowercased before it is sent. The submit path instead sends
                // the raw text.
                String search = s.toString().toLowerCase();
                if (search.isEmpty()) {
                    fillRecentSearchesData();
                } else {
                    // matches() tests the whole string. In effect a search starts for two or more
                    // characters unless the text is exactly two digits. Examples: "1", "a" and
                    // "12" send nothing, while "123" and "ab" send a request.
                    if (search.matches("\\d")) {
                    } else if (search.matches("\\d\\d")) {
                    } else if (search.matches("\\d\\d\\d") || s.length() >= 2) {
                        // Old rows are dropped before the request goes out, so results from an
                        // earlier query are not shown under the new text.
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        ServiceRequestEvents.LocationsSearch locationsSearch = new ServiceRequestEvents.LocationsSearch();
                        locationsSearch.query = search.toString();
                        postApiRequest(locationsSearch);
                        // Set after posting. From then on getCount reports one loading row until
                        // the reply clears the flag.
                        mRequestingLocations = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void queryForNextResultThenReturn() {
        // The flag is set before posting, so the reply handler knows to pick a result and finish.
        mReturnNextResult = true;
        showSubmitProgress();

        ServiceRequestEvents.LocationsSearch locationsSearch = new ServiceRequestEvents.LocationsSearch();
        locationsSearch.query = mSearch.getText().toString();
        postApiRequest(locationsSearch);
    }

    private void fillRecentSearchesData() {

        Realm realm = DataStore.Companion.getRealm();
        // Only items that have a search date are listed, newest first.
        final List<LocationSearchItem> availableLocationSearchItems = realm.where(LocationSearchItem.class)
                .isNotNull("searchDate")
                .sort("searchDate", Sort.DESCENDING)
                .findAll();

        List<LocationSearchItem> recentSearches;
        // Keeps the three newest. For example, five stored items give items 0 to 2, and two stored
        // items are kept whole.
        if (availableLocationSearchItems != null && availableLocationSearchItems.size() > 3) {
            recentSearches = availableLocationSearchItems.subList(0, 3);
        } else {
            recentSearches = availableLocationSearchItems;
        }
        updateAdapterWithLocations(recentSearches);

    }

    private void updateAdapterWithLocations(List<LocationSearchItem> locationSearchItems) {
        // Kept so a later selection can be matched back to its Realm item by id.
        mCurrentLocations = locationSearchItems;
        mAdapter.clear();
        if (locationSearchItems != null) {
            for (LocationSearchItem item : locationSearchItems) {
                SearchLocation searchLocation = new SearchLocation();

                try {
                    // A latitude or longitude that is null or not numeric makes the parse throw.
                    // The catch then leaves the coordinates unset, and the row is still added.
                    searchLocation.setLatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                } catch (Exception e) {
                    // silent catch
                }

                // if the name contains a comma separated city and state, grab them
                if (item.getName() != null) {
                    // Example: "Austin, TX" splits into city "Austin" and state "TX". A name with
                    // no comma sets only the city, to the whole name.
                    String[] cityState = item.getName().split(",");
                    if (cityState.length >= 1) {
                        searchLocation.setCity(cityState[0].trim());
                    }
                    if (cityState.length >= 2) {
                        searchLocation.setState(cityState[1].trim());
                    }
                }
                searchLocation.setSearchName(item.getName(), item.getLabel(), item.getZip());

                // Set the location into the selectedValue so we can return it on the result
                SelectValue menuListItem = new SelectValue();
                menuListItem.key = searchLocation.toJson();
                menuListItem.name = item.getLabel();
                // The item id goes in groupKey, and updateSearchQueryInRealm matches the chosen
                // row back to its item by it.
                menuListItem.groupKey = item.getId();

                mAdapter.add(menuListItem);
            }
        }
        // The adapter overrides add and clear without notifying, so the list is only redrawn here.
        mAdapter.notifyDataSetChanged();
    }

    private void updateSearchQueryInRealm() {
        // Nothing is saved when no choice was made or no rows were loaded. The current-location
        // and fallback choices have no groupKey, so they never match either.
        if (mSelectedValue == null || mCurrentLocations == null) {
            return;
        }

        ArrayList<LocationSearchItem> locationSearchItems = new ArrayList<>(mCurrentLocations);
        for (final LocationSearchItem locationSearchItem : locationSearchItems) {
            if (mSelectedValue.groupKey != null && mSelectedValue.groupKey.equals(locationSearchItem.getId())) {
                Realm realm = DataStore.Companion.getRealm();
                realm.beginTransaction();
                // copyToRealmOrUpdate writes the item into Realm, adding it or overwriting the
                // stored copy by primary key. The date is then set on the managed copy it returns,
                // inside the same transaction.
                LocationSearchItem update = realm.copyToRealmOrUpdate(locationSearchItem);
                update.setSearchDate(new Date());
                realm.commitTransaction();
                // Only the first item with a matching id is updated.
                break;
            }
        }
    }

    private void returnSelectedOptions() {
        // The chosen item's date is stamped before the screen finishes and returns its result.
        updateSearchQueryInRealm();

        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_RESULT, mSelectedValue);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private boolean shouldShowCurrentLocationOption() {
        // Always false here. So the current-location header and row never appear, and the list is
        // just the recent header plus items.
        return false;
    }

    private boolean isSearchingOnKeyword() {
        // Any text in the box, even a single character that starts no search, switches the adapter
        // to search-result layout with no header.
        return !mSearch.getText().toString().isEmpty();
    }

    protected void showSubmitProgress() {
        // A new dialog is made on each call. hideSubmitProgress dismisses only the latest one.
        mSubmitProgress = new ProgressAlertDialog(this, getResources().getString(R.string.loading));
        mSubmitProgress.show();
    }

    protected void hideSubmitProgress() {
        if (mSubmitProgress != null) {
            mSubmitProgress.dismiss();
        }
    }

    /**
     * Keeps its own list in mData, which add, addAll, remove and clear change without notifying.
     * getCount, getItem and getItemViewType add leading header or loading rows on top of it.
     */
    private class SelectValueAdapter extends ArrayAdapter<SelectValue> implements Filterable {

        public static final int VIEW_TYPE_LOADING = 0;
        public static final int VIEW_TYPE_CURRENT_LOCATION_HEADER = 1;
        public static final int VIEW_TYPE_CURRENT_LOCATION = 2;
        public static final int VIEW_TYPE_RECENT_LOCATIONS_HEADER = 3;
        public static final int VIEW_TYPE_SELECT_ITEM = 4;
        public static final int VIEW_TYPE_COUNT = 5;

        private ArrayList<SelectValue> mData = new ArrayList<>();

        public SelectValueAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public void add(SelectValue object) {
            mData.add(object);
        }

        @Override
        public void addAll(Collection<? extends SelectValue> collection) {
            mData.addAll(collection);
        }

        @Override
        public void remove(SelectValue object) {
            mData.remove(object);
        }

        @Override
        public void clear() {
            mData.clear();
        }

        @Override
        public int getCount() {
            int overrideCount;
            if (!isSearchingOnKeyword()) {
                // Example: with an empty box and three recents, getCount returns 4, a header and
                // three items. With no recents it returns 0, so no header shows either.
                overrideCount = (shouldShowCurrentLocationOption() ? 2 : 0) + (mData.size() > 0 ? 1 : 0);

            } else {
                if (mRequestingLocations) {
                    // While a typed query is pending, one loading row shows whatever mData holds.
                    return 1;
                } else {
                    overrideCount = 0;
                }
            }
            return mData.size() + overrideCount;
        }

        @Override
        public SelectValue getItem(int position) {
            int overridePosition;
            if (!isSearchingOnKeyword()) {
                // Skips the leading header rows. With an empty box, position 1 is mData index 0.
                // Callers pass only positions of item rows.
                overridePosition = shouldShowCurrentLocationOption() ? 3 : 1;
            } else {
                overridePosition = 0;
            }
            return mData.get(position - overridePosition);
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Mirrors the row layout counted in getCount, so each position gets the type of row it
            // holds.
            if (isSearchingOnKeyword()) {
                if (mRequestingLocations) {
                    return VIEW_TYPE_LOADING;
                } else {
                    return VIEW_TYPE_SELECT_ITEM;
                }
            } else {
                if (shouldShowCurrentLocationOption()) {
                    if (position == 0) {
                        return VIEW_TYPE_CURRENT_LOCATION_HEADER;
                    } else if (position == 1) {
                        return VIEW_TYPE_CURRENT_LOCATION;
                    } else if (position == 2) {
                        return VIEW_TYPE_RECENT_LOCATIONS_HEADER;
                    } else {
                        return VIEW_TYPE_SELECT_ITEM;
                    }
                } else {
                    if (position == 0) {
                        return VIEW_TYPE_RECENT_LOCATIONS_HEADER;
                    } else {
                        return VIEW_TYPE_SELECT_ITEM;
                    }
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            Holder holder;

            LayoutInflater inflater = getLayoutInflater();
            if (type == VIEW_TYPE_LOADING) {
                return inflater.inflate(R.layout.list_item_loading, parent, false);
            } else if (type == VIEW_TYPE_RECENT_LOCATIONS_HEADER) {
                convertView = inflater.inflate(R.layout.list_item_select_all_that_apply, parent, false);
                TextView headerText = (TextView) convertView.findViewById(R.id.value_name);
                headerText.setText(getResources().getString(R.string.recent_locations));
            } else if (type == VIEW_TYPE_CURRENT_LOCATION_HEADER) {
                convertView = inflater.inflate(R.layout.list_item_select_all_that_apply, parent, false);
                TextView headerText = (TextView) convertView.findViewById(R.id.value_name);
                headerText.setText(getResources().getString(R.string.current_location));
            } else if (type == VIEW_TYPE_CURRENT_LOCATION) {
                convertView = inflater.inflate(R.layout.list_item_select_value, parent, false);
                TextView valueText = (TextView) convertView.findViewById(R.id.value_name);
                convertView.findViewById(R.id.value_check).setVisibility(View.GONE);
                valueText.setText(LocationHelper.getInstance().getCurrentUserLocationWithDefault().getLabel());
            } else if (type == VIEW_TYPE_SELECT_ITEM) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_select_value, parent, false);
                    holder = new Holder();
                    holder.name = (TextView)convertView.findViewById(R.id.value_name);
                    holder.checkIcon = convertView.findViewById(R.id.value_check);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder)convertView.getTag();
                }

                SelectValue selectValue = getItem(position);
                holder.name.setText(selectValue.name);
                // This is a single-choice list, so the check mark is always hidden.
                holder.checkIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class Holder {
            TextView name;
            View checkIcon;
        }
    }

}
