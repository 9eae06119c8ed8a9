/*
 * Reformats a phone field after every edit by rebuilding the text from its digits alone. A flag
 * stops the watcher's own replace from reformatting it again.
 */
package com.dranovan.classifieds.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps a US phone number formatted as it is typed: "(801) 555-1234". */
public class PhoneNumberTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatting;

    public PhoneNumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (formatting) return;
        String formatted = format(editable.toString());
        if (formatted.equals(editable.toString())) return;
        formatting = true;
        editable.replace(0, editable.length(), formatted);
        formatting = false;
        // The caret goes to the end, because the added brackets, space and dash shift every
        // position.
        if (editText != null) editText.setSelection(editable.length());
    }

    static String format(String text) {
        String digits = text.replaceAll("\\D", "");
        // Digits past the tenth are dropped, and the shape follows the count: "8015" gives "(801)
        // 5", "801555" gives "(801) 555", and "8015551234" gives "(801) 555-1234".
        if (digits.length() > 10) digits = digits.substring(0, 10);
        if (digits.length() <= 3) return digits;
        if (digits.length() <= 6) return "(" + digits.substring(0, 3) + ") " + digits.substring(3);
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }
}
