/*
 * Shows a table of specification items in a SpecTableView. On first launch the items, an optional
 * table config, the vertical and a heading come from intent extras. After the activity is
 * recreated they come from the saved state instead. onSaveInstanceState writes all four under its
 * own keys, which must match the keys onCreate reads back.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.SpecItem;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.view.SpecTableConfig;
import com.dranovan.classifieds.ui.views.SpecTableView;

import java.util.ArrayList;

public class ListingSpecsActivity extends BaseActivity {

    public static final String EXTRA_SPECIFICATIONS = "EXTRA_SPECIFICATIONS";
    public static final String EXTRA_SPECIFICATIONS_CONFIG = "EXTRA_SPECIFICATIONS_CONFIG";
    public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";
    public static final String EXTRA_HEADING = "EXTRA_HEADING_TEXT";

    private ArrayList<SpecItem> mSpecifications;
    private SpecTableConfig mSpecConfig;
    private String mHeadingText;

    private SpecTableView mSpecTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        initActionBarBack();

        // A non-null bundle means the activity is being recreated. The saved copies are used
        // instead of the original intent.
        if (savedInstanceState != null) {
            mSpecifications = (ArrayList<SpecItem>) savedInstanceState.getSerializable("mSpecifications");
            mSpecConfig = (SpecTableConfig) savedInstanceState.getSerializable("mSpecConfig");
            // The vertical is stored as its ordinal. A missing key falls back to Vertical.General.
            setVertical(Vertical.values()[savedInstanceState.getInt("mVertical", Vertical.General.ordinal())]);
            mHeadingText = savedInstanceState.getString("mHeadingText");
        } else {
            mSpecifications = (ArrayList<SpecItem>) getIntent().getSerializableExtra(EXTRA_SPECIFICATIONS);
            mSpecConfig = (SpecTableConfig) getIntent().getSerializableExtra(EXTRA_SPECIFICATIONS_CONFIG);
            // Without the extra the default 0 picks the first Vertical constant, not explicitly
            // General as in the restore path.
            setVertical(Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, 0)]);
            mHeadingText = getIntent().getStringExtra(EXTRA_HEADING);
        }

        // If no heading extra was sent, the title is set from null.
        setActionBarTitle(mHeadingText);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or a recreated screen loses its data.
        outState.putSerializable("mSpecifications", mSpecifications);
        outState.putSerializable("mSpecConfig", mSpecConfig);
        outState.putInt("mVertical", getVertical().ordinal());
        outState.putString("mHeadingText", mHeadingText);
    }

    /**
     * Runs after the fields are filled, since it reads both mSpecConfig and mSpecifications.
     */
    private void initViews() {
        mSpecTable = (SpecTableView)findViewById(R.id.spec_table);
        // The config is applied only when one was supplied. Otherwise the table keeps its own
        // setup.
        if (mSpecConfig != null) {
            mSpecTable.setConfig(mSpecConfig);
        }
        mSpecTable.addItems(mSpecifications);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listing_spec;
    }

}
