/*
 * Shows up to three text sections for a business (hours, license and general info) taken from
 * intent string extras. onCreate reads the extras before calling initUi. initUi hides each section
 * whose string is null or empty, and fills each text view with its string after passing it through
 * FormatHelper's HTML stripping.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.FormatHelper;

public class BusinessDetailsActivity extends BaseActivity {

    /**
     * Keys under which a caller puts each section's text; a missing key reads as null and hides
     * that section.
     */
    public static final String EXTRA_HOURS = "EXTRA_HOURS";
    public static final String EXTRA_BUSINESS_LICENSE = "EXTRA_BUSINESS_LICENSE";
    public static final String EXTRA_GENERAL_INFO = "EXTRA_GENERAL_INFO";

    private String mHours;
    private String mBusinessLicense;
    private String mGeneralInfo;

    private View mHoursWrapper;
    private View mBusinessLicenseWrapper;
    private View mGeneralInfoWrapper;

    private TextView mHoursView;
    private TextView mBusinessLicenseView;
    private TextView mGeneralInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnableSiftScienceCalls(true);

        initActionBarClose();

        // These fields are read before initUi, which depends on them being set.
        mHours = getIntent().getStringExtra(EXTRA_HOURS);
        mBusinessLicense = getIntent().getStringExtra(EXTRA_BUSINESS_LICENSE);
        mGeneralInfo = getIntent().getStringExtra(EXTRA_GENERAL_INFO);

        initUi();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_business_details;
    }

    protected void initUi() {

        mHoursWrapper = findViewById(R.id.hours_wrapper);
        mBusinessLicenseWrapper = findViewById(R.id.business_license_wrapper);
        mGeneralInfoWrapper = findViewById(R.id.general_info_wrapper);

        mHoursView = (TextView) findViewById(R.id.hours);
        mBusinessLicenseView = (TextView) findViewById(R.id.business_license);
        mGeneralInfoView = (TextView) findViewById(R.id.general_info);

        // A section counts as present only when its string is non-null and has at least one
        // character, so "" hides it just like null.
        boolean showHours = mHours != null && ! mHours.isEmpty();
        boolean showBusinessLicense = mBusinessLicense != null && ! mBusinessLicense.isEmpty();
        boolean showGeneralInfo = mGeneralInfo != null && ! mGeneralInfo.isEmpty();

        // GONE rather than INVISIBLE, so hidden sections take no space in the layout.
        mHoursWrapper.setVisibility(showHours ? View.VISIBLE : View.GONE);
        mBusinessLicenseWrapper.setVisibility(showBusinessLicense ? View.VISIBLE : View.GONE);
        mGeneralInfoWrapper.setVisibility(showGeneralInfo ? View.VISIBLE : View.GONE);

        // Text is set even for hidden sections, so FormatHelper is also handed null or empty
        // values here.
        mHoursView.setText(FormatHelper.stripHtmlProcessBreaksAndUnorderedLists(mHours));
        mBusinessLicenseView.setText(FormatHelper.stripHtmlProcessBreaksAndUnorderedLists(mBusinessLicense));
        mGeneralInfoView.setText(FormatHelper.stripHtmlProcessBreaksAndUnorderedLists(mGeneralInfo));
    }

}
