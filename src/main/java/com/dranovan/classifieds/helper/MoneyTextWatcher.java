package com.dranovan.classifieds.helper;

import android.widget.EditText;

/** Keeps a price field formatted as dollars while it is typed ("$12,500"). */
public class MoneyTextWatcher extends NumberTextWatcher {

    public MoneyTextWatcher(EditText editText) {
        super(editText);
    }

    public MoneyTextWatcher(EditText editText, boolean allowCents) {
        super(editText, allowCents);
    }

    public static MoneyTextWatcher create(EditText editText) {
        return new MoneyTextWatcher(editText);
    }

    /** For a form's text input field: formats the field's own text box. */
    public static MoneyTextWatcher create(com.dranovan.classifieds.view.TextInputView field) {
        return new MoneyTextWatcher(field.editText);
    }

    @Override
    protected String prefix() {
        return "$";
    }
}
