/*
 * Reformats a number field after every edit: afterTextChanged runs the whole text through format
 * and swaps the result in. A flag guards against the watcher's own replace firing it again.
 * Subclasses change only the prefix.
 */
package com.dranovan.classifieds.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps a number field formatted as it is typed: digits grouped with commas ("12,500"), and with
 * {@code allowDecimals} one decimal point and up to two digits after it.
 */
public class NumberTextWatcher implements TextWatcher {

    protected final EditText editText;
    private final boolean allowDecimals;
    /**
     * Set while this watcher rewrites the text, so the afterTextChanged call that the replace
     * itself causes returns at once.
     */
    private boolean formatting;

    public NumberTextWatcher(EditText editText) {
        this(editText, false);
    }

    public NumberTextWatcher(EditText editText, boolean allowDecimals) {
        this.editText = editText;
        this.allowDecimals = allowDecimals;
    }

    /** Put before the number (the money watcher's currency sign). */
    protected String prefix() {
        return "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (formatting || editText == null) return;
        String formatted = format(editable.toString());
        // Text that is already in shape is left alone, which also keeps the caret where the user
        // put it.
        if (formatted.equals(editable.toString())) return;
        formatting = true;
        editable.replace(0, editable.length(), formatted);
        formatting = false;
        // The caret goes to the end, because the replaced text may be longer or shorter than what
        // was typed.
        editText.setSelection(editable.length());
    }

    String format(String text) {
        String whole = text.replaceAll("[^0-9.]", "");
        String decimals = null;
        int point = whole.indexOf('.');
        if (point >= 0) {
            String rest = whole.substring(point + 1).replace(".", "");
            // Only the first point counts, and later points are dropped. With decimals allowed,
            // "1.2.345" keeps "23" after the point; without, every digit after the point is lost.
            decimals = allowDecimals ? rest.substring(0, Math.min(2, rest.length())) : null;
            whole = whole.substring(0, point);
        }
        // The lookahead keeps one zero, so "007" becomes "7" and "000" becomes "0".
        whole = whole.replaceFirst("^0+(?=\\d)", "");
        if (whole.isEmpty() && decimals == null) return "";
        StringBuilder result = new StringBuilder(prefix());
        if (!whole.isEmpty()) {
            DecimalFormat grouping = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
            // BigInteger takes digit strings of any length. Locale.US fixes the comma grouping
            // whatever the device's language, so "12500" becomes "12,500".
            result.append(grouping.format(new java.math.BigInteger(whole)));
        } else {
            // Reached only for text like ".5" with decimals allowed, which gives "0.5".
            result.append('0');
        }
        if (decimals != null) result.append('.').append(decimals);
        return result.toString();
    }
}
