/*
 * Shows a title field and a description field, prefilled and optionally length-limited from the
 * starting intent. On the enter button it returns both texts as a RESULT_OK result and closes; the
 * action bar title comes from the field-name extra.
 */
package com.dranovan.classifieds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.view.TextInputView;

public class FieldEditTitleDescriptionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent keys shared with the caller. The field name and initial values come in and the two
     * results go back out. The two char-limit keys carry booleans that switch on the fixed limits
     * below; they do not carry the limits themselves.
     */
    public static final String EXTRA_DESCRIPTION_INITIAL_VALUE = "EXTRA_DESCRIPTION_INITIAL_VALUE";
    public static final String EXTRA_TITLE_INITIAL_VALUE = "EXTRA_TITLE_INITIAL_VALUE";
    public static final String EXTRA_FIELD_NAME = "EXTRA_FIELD_NAME";
    public static final String EXTRA_TITLE_RESULT = "EXTRA_TITLE_RESULT";
    public static final String EXTRA_DESCRIPTION_RESULT = "EXTRA_DESCRIPTION_RESULT";
    public static final String EXTRA_DESCRIPTION_CHAR_LIMIT = "EXTRA_DESCRIPTION_CHAR_LIMIT";
    public static final String EXTRA_TITLE_CHAR_LIMIT = "EXTRA_TITLE_CHAR_LIMIT";


    /**
     * Applied only when the matching boolean extra is true; otherwise no max length is set here.
     */
    private static final int DESCRIPTION_CHAR_LIMIT = 4000;
    private static final int TITLE_CHAR_LIMIT = 50;
    private boolean mDescriptionCharLimit = false;
    private boolean mTitleCharLimit = false;

    private TextInputView mTitleEditText;
    private TextInputView mDescriptionEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        initActionBarClose();
        mTitleEditText = findViewById(R.id.edit_title_text);
        mDescriptionEditText = findViewById(R.id.edit_description_text);
        // Any missing extra reads as null, or false for the two limit flags, so the screen can
        // start with no extras at all.
        String fieldName = getIntent().getStringExtra(EXTRA_FIELD_NAME);
        String initialTitleValue = getIntent().getStringExtra(EXTRA_TITLE_INITIAL_VALUE);
        String initialDescriptionValue = getIntent()
                .getStringExtra(EXTRA_DESCRIPTION_INITIAL_VALUE);
        mDescriptionCharLimit = getIntent().getBooleanExtra(EXTRA_DESCRIPTION_CHAR_LIMIT, false);
        mTitleCharLimit = getIntent().getBooleanExtra(EXTRA_TITLE_CHAR_LIMIT, false);

        setActionBarTitle(fieldName);
        // A null initial value leaves the field's text untouched.
        if (initialTitleValue != null) {
            mTitleEditText.setText(initialTitleValue);
        }
        if (initialDescriptionValue != null) {
            mDescriptionEditText.setText(initialDescriptionValue);
        }
        // With the flag set, the field shows a counter and stops input at 4000 characters; the
        // title does the same at 50.
        if (mDescriptionCharLimit) {
            mDescriptionEditText.setCounterEnabled(true);
            mDescriptionEditText.setMaxLength(DESCRIPTION_CHAR_LIMIT);
        }
        if (mTitleCharLimit) {
            mTitleEditText.setCounterEnabled(true);
            mTitleEditText.setMaxLength(TITLE_CHAR_LIMIT);
        }
        findViewById(R.id.enter_button).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_field_edit_title_description;
    }

    @Override
    public void onClick(View view) {
        // Both texts are returned every time, even when empty or unchanged, with no check before
        // finishing.
        if (view.getId() == R.id.enter_button) {
            String titleText = mTitleEditText.getText().toString();
            String descriptionText = mDescriptionEditText.getText().toString();
            Intent returnData = new Intent();
            returnData.putExtra(EXTRA_TITLE_RESULT, titleText);
            returnData.putExtra(EXTRA_DESCRIPTION_RESULT, descriptionText);
            setResult(RESULT_OK, returnData);
            finish();
        }
    }
}
