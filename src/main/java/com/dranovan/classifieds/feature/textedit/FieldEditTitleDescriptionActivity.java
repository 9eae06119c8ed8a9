/*
 * Edits a title and a description together and returns both. Each field starts from an optional
 * intent extra. The OK button returns both texts as EXTRA_TITLE_RESULT and
 * EXTRA_DESCRIPTION_RESULT with RESULT_OK. Two boolean extras each turn on a counter and a fixed
 * maximum length for their field: 50 characters for the title and 4000 for the description.
 */
package com.dranovan.classifieds.feature.textedit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.ui.views.TextInputView;

import base.BaseActivity;

public class FieldEditTitleDescriptionActivity extends BaseActivity implements View.OnClickListener {

    public TextInputView titleInput;
    public TextInputView descriptionInput;
    public boolean descriptionCharLimit = false;
    public boolean titleCharLimit = false;

    @Override
    public final int getLayoutResId() {
        return 2131558447;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolbar = true;

        setupToolbar(null);

        titleInput = findViewById(R.id.title);
        descriptionInput = findViewById(R.id.description);

        String fieldName = getIntent().getStringExtra("EXTRA_FIELD_NAME");
        String titleInitialValue = getIntent().getStringExtra("EXTRA_TITLE_INITIAL_VALUE");
        String descriptionInitialValue = getIntent().getStringExtra("EXTRA_DESCRIPTION_INITIAL_VALUE");
        // Both flags default to false when the extra is missing, leaving that field without a
        // counter or cap set here.
        descriptionCharLimit = getIntent().getBooleanExtra("EXTRA_DESCRIPTION_CHAR_LIMIT", false);
        titleCharLimit = getIntent().getBooleanExtra("EXTRA_TITLE_CHAR_LIMIT", false);

        this.setFieldTitle(fieldName);

        // A null extra leaves the field as the layout defines it.
        if (titleInitialValue != null) {
            titleInput.setText(titleInitialValue);
        }

        if (descriptionInitialValue != null) {
            descriptionInput.setText(descriptionInitialValue);
        }

        // The maximum lengths are fixed here; the intent only chooses whether each applies.
        if (descriptionCharLimit) {
            descriptionInput.setCounterEnabled(true);
            descriptionInput.setMaxLength(4000);
        }

        if (titleCharLimit) {
            titleInput.setCounterEnabled(true);
            titleInput.setMaxLength(50);
        }

        View okView = findViewById(R.id.ok);
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok: {
                // Both texts are returned on OK, even when unchanged or empty.
                String titleString = titleInput.getText().toString();
                String descriptionString = descriptionInput.getText().toString();
                Intent data = new Intent();
                data.putExtra("EXTRA_TITLE_RESULT", titleString);
                data.putExtra("EXTRA_DESCRIPTION_RESULT", descriptionString);
                setResult(RESULT_OK, data);
                finish();
                break;
            }
        }
    }

}
