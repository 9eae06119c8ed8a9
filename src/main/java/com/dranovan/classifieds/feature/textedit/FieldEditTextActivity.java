/*
 * Edits one text value and returns it. The launching intent gives the field name, the initial text
 * and an optional character limit. The OK button returns the text as EXTRA_RESULT with RESULT_OK
 * and closes the screen. When a limit is set, a length filter caps the input, and the activity, as
 * its own TextWatcher, refreshes a counter of characters left after each change.
 */
package com.dranovan.classifieds.feature.textedit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranovan.classifieds.R;

import java.text.NumberFormat;

import base.BaseActivity;

public class FieldEditTextActivity extends BaseActivity
        implements View.OnClickListener, TextWatcher {

    public EditText inputField;
    public int charLimit = 0;
    public TextView counterView;

    @Override
    public final int getLayoutResId() {
        return 2131558446;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolbar = true;

        setupToolbar(null);

        String fieldName = getIntent().getStringExtra("EXTRA_FIELD_NAME");

        this.setFieldTitle(fieldName);

        this.inputField = findViewById(R.id.field_edit);
        this.counterView = findViewById(R.id.counterView);

        String initialValue = getIntent().getStringExtra("EXTRA_INITIAL_VALUE");
        inputField.setText(initialValue);
        inputField.requestFocus();

        // A missing extra gives 0, and any value of 0 or less leaves the counter hidden and the
        // length uncapped.
        charLimit = getIntent().getIntExtra("EXTRA_CHAR_LIMIT", 0);

        if (initialValue != null) {
            // Move cursor to end of value.
            this.inputField.setSelection(this.inputField.getText().length());
        }

        if (charLimit > 0) {
            counterView.setVisibility(View.VISIBLE);
            // Fills the counter once before any typing, since the watcher only fires on later
            // changes.
            updateCounter();
            inputField.addTextChangedListener(this);
            // setFilters replaces the field's filters, so the length cap becomes its only one.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(charLimit);
            inputField.setFilters(filterArray);
        }

        View okView = findViewById(R.id.ok);
        okView.setOnClickListener(this);
    }

    /**
     * Remaining is the limit minus the current length, formatted for the default locale, so a
     * limit of 50 with the text "Hello" shows 45. An empty field instead formats the full count,
     * here 50, into a string resource.
     */
    public final void updateCounter(){
        int remaining = charLimit - inputField.length();
        String remainingStr = NumberFormat.getNumberInstance().format(remaining);
        if (inputField.length() > 0) {
            counterView.setText(remainingStr);
        } else {
            counterView.setText(getString(2131951858, remainingStr));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the OK view is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.ok: {
                Intent data = new Intent();
                data.putExtra("EXTRA_RESULT", this.inputField.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;
            }
        }
    }

    /**
     * Required by TextWatcher; of its three callbacks only onTextChanged does work.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        updateCounter();
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

}
