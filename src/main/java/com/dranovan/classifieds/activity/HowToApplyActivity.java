/*
 * Lets the user choose how applicants apply, either through a website address or through the
 * second option, and returns the choice as a one-element ArrayList of SelectValue under
 * EXTRA_RESULT. An optional SelectValue in EXTRA_INITIAL_VALUE preselects a radio button and, for
 * the website case, fills in the address. The radio buttons only show or hide the address field.
 * The enter button reads which button is checked, builds the value with one of the static
 * factories and finishes with RESULT_OK.
 */
package com.dranovan.classifieds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.ui.views.DisclosureTextButton;
import com.dranovan.classifieds.view.TextInputView;

import java.util.ArrayList;

public class HowToApplyActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_INITIAL_VALUE = "EXTRA_INITIAL_VALUE";
    public static final String EXTRA_RESULT = "EXTRA_RESULT";

    private RadioButton mSiteRadioButton;
    private RadioButton mKslRadioButton;
    private TextInputView mSiteAddressView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_how_to_apply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        initActionBarClose(R.string.title_activity_how_to_apply);
        mSiteRadioButton = (RadioButton) findViewById(R.id.apply_through_site_button);
        mKslRadioButton = (RadioButton) findViewById(R.id.apply_through_ksl_button);

        mSiteAddressView = (TextInputView) findViewById(R.id.edit_website_address);

        DisclosureTextButton enterButton = (DisclosureTextButton) findViewById(R.id.enter_button);

        mSiteRadioButton.setOnClickListener(this);
        mKslRadioButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        SelectValue initialValue = (SelectValue) getIntent().getSerializableExtra(EXTRA_INITIAL_VALUE);
        if (initialValue != null) {
            // The initial value is recognised by its key matching the enum name. Any other key,
            // including null, preselects the second option.
            if (ApplicationMethod.WEBSITE.toString().equals(initialValue.key)) {
                mSiteAddressView.setVisibility(View.VISIBLE);
                mSiteAddressView.setText(initialValue.name);
                mSiteRadioButton.setChecked(true);
            } else {
                mSiteAddressView.setVisibility(View.GONE);
                mKslRadioButton.setChecked(true);
            }
        }
    }

    /**
     * Builds the website choice: the key is the enum name, the URL is stored in name, and a fixed
     * display label is set.
     */
    public static SelectValue selectOptionForWebsite(String url) {
        SelectValue value = new SelectValue();
        value.key = ApplicationMethod.WEBSITE.toString();
        value.name = url;
        value.displayName = "Apply Through Your Site";

        return value;
    }

    public static SelectValue selectOptionForKsl() {
        SelectValue value = new SelectValue();
        value.key = ApplicationMethod.KSL.toString();
        // This option has no payload, so name repeats the key.
        value.name = value.key;
        value.displayName = "Apply Through KSL";

        return value;
    }

    private void returnSelectedOptions() {
        ArrayList<SelectValue> selectValues = new ArrayList<SelectValue>();
        SelectValue selectedValue = null;
        // If neither button is checked, for example with no initial value and no tap, the second
        // option is returned.
        if (mSiteRadioButton.isChecked()) {
            selectedValue = selectOptionForWebsite(mSiteAddressView.getText().toString());
        } else {
            selectedValue = selectOptionForKsl();
        }

        selectValues.add(selectedValue);

        Intent result = new Intent();
        // An ArrayList of serializable values, so the caller reads it back as a serializable
        // extra.
        result.putExtra(EXTRA_RESULT, selectValues);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_through_site_button:
                // Only changes visibility; the address text is kept and read later only if this
                // button is checked.
                mSiteAddressView.setVisibility(View.VISIBLE);
                break;
            case R.id.apply_through_ksl_button:
                mSiteAddressView.setVisibility(View.GONE);
                break;
            case R.id.enter_button:
                returnSelectedOptions();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing with the up button finishes without setting a result, so the caller receives
        // RESULT_CANCELED and no data.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public enum ApplicationMethod {
        WEBSITE,
        KSL
    }
}
