/*
 * Lets the user pick one sort option for a listing vertical and returns its key to the caller. The
 * vertical and the currently applied key come from the intent on first launch or from the saved
 * state after recreation, and onSaveInstanceState writes both back under the same bundle keys. The
 * options come from ListingTypeMeta for that vertical, and the inner adapter renders each one and
 * marks the current key with a check. Tapping a row sets RESULT_OK with the chosen key and
 * finishes.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.SortParam;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;

public class SortActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the vertical as its enum ordinal, not the enum itself; Vertical.General is used when
     * the extra is absent.
     */
    public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";
    /**
     * Result extra carrying the chosen SortParam key back to the caller.
     */
    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    /**
     * Key of the sort already applied, used only to show the check mark; it may be absent.
     */
    public static final String EXTRA_INITIAL_KEY = "EXTRA_INITIAL_KEY";

    private ListView mListView;
    private ArrayAdapter<SortParam> mAdapter;


    private String mInitialKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // A saved bundle takes precedence so the values written in onSaveInstanceState survive
        // recreation; its keys are the field names, not the EXTRA_ constants.
        if (savedInstanceState != null) {

            // The ordinal is mapped back through Vertical.values(), so it matches only while the
            // enum order stays as it was when stored.
            setVertical(Vertical.values()[savedInstanceState.getInt("mVertical", Vertical.General.ordinal())]);
            mInitialKey = savedInstanceState.getString("mInitialKey");

        } else {

            setVertical(Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, Vertical.General.ordinal())]);
            mInitialKey = getIntent().getStringExtra(EXTRA_INITIAL_KEY);

        }

        // setVertical must already have run, since getVertical supplies the vertical whose sort
        // params fill the list.
        ListingTypeMeta meta = new ListingTypeMeta(getVertical());

        mAdapter = new SortListAdapter(this, R.layout.list_item_sort);
        mAdapter.addAll(meta.getSortParams());

        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mVertical", getVertical().ordinal());
        outState.putString("mInitialKey", mInitialKey);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_close:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The position maps straight to the adapter item because the list holds only the sort
        // params added in onCreate.
        SortParam param = mAdapter.getItem(i);

        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, param.getKey());
        setResult(RESULT_OK, data);
        finish();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sort;
    }

    @Override
    protected String getAnalyticsTemplateName() {
        return "sort";
    }

    private class SortListAdapter extends ArrayAdapter<SortParam> {

        public SortListAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in their tag, so the id lookups happen
            // once per inflated row.
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.list_item_sort, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.check = convertView.findViewById(R.id.check);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder)convertView.getTag();

            }

            SortParam param = getItem(position);

            holder.name.setText(param.getName());

            // The check shows only on the row whose key equals mInitialKey; with no initial key
            // every check stays hidden. For example, an initial key matching the second param
            // marks just that row.
            holder.check.setVisibility((mInitialKey != null && param.getKey().equals(mInitialKey)) ? View.VISIBLE : View.GONE);

            return convertView;
        }

        private class ViewHolder {

            public TextView name;
            public View check;

        }

    }

}
