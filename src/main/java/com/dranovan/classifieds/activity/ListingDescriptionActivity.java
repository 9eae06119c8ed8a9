/*
 * Shows the heading and full description of the listing AppData currently holds, built by
 * ListingDescriptionHelper, and finishes at once when no listing is set.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.ListingDescriptionHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.Listing;

public class ListingDescriptionActivity extends BaseActivity {
    private TextView mHeading;
    private TextView mBody;

    private Listing mListing;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listing_description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEnableSiftScienceCalls = true;

        setContentView(R.layout.activity_listing_description);

        initActionBarBackClose();
        setActionBarBackText(getResources().getString(R.string.back));

        // The listing comes from shared AppData state rather than intent extras, so it must be set
        // before this screen starts; when it is null the activity finishes before initUi, so no
        // views are touched.
        mListing = AppData.INSTANCE.getViewingListing();
        if (mListing == null) {
            finish();
            return;
        }

        initUi();
        updateUi();
    }

    private void initUi() {
        mHeading = (TextView) findViewById(R.id.heading);
        mBody = (TextView) findViewById(R.id.body);
    }

    /**
     * Requires initUi to have run first, since both text views are looked up there.
     */
    private void updateUi() {
        mHeading.setText(ListingDescriptionHelper.getHeadingText(mListing));
        mBody.setText(ListingDescriptionHelper.getDescriptionText(this, mListing));
    }
}
