package com.dranovan.classifieds.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Drives the "accepts texts" checkbox from the phone field beside it: the box can be checked only
 * while the field holds a whole (10-digit) number, and is cleared when the number is removed.
 */
public class PhoneNumberAcceptsTextsTextWatcher implements TextWatcher {

    private final EditText editText;
    private final CompoundButton acceptsTexts;

    public PhoneNumberAcceptsTextsTextWatcher(EditText editText, CompoundButton acceptsTexts) {
        this.editText = editText;
        this.acceptsTexts = acceptsTexts;
        if (editText != null) update(editText.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        update(editable);
    }

    private void update(CharSequence text) {
        if (acceptsTexts == null) return;
        boolean complete = text != null && text.toString().replaceAll("\\D", "").length() == 10;
        acceptsTexts.setEnabled(complete);
        if (!complete) acceptsTexts.setChecked(false);
    }
}
