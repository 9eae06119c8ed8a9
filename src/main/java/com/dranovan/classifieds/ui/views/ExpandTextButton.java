/*
 * Option row holding a free-text value that is shown as the row's text. Setting the value also
 * clears any error. The value is saved to and restored from a Bundle as a string, and null or
 * empty text counts as empty.
 */
package com.dranovan.classifieds.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import widgets.OptionButton;

public class ExpandTextButton extends OptionButton {
    public String valueText = "";

    public ExpandTextButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void saveState(Bundle outState, String key) {
        outState.putString(key, valueText);
    }

    @Override
    public final void restoreState(Bundle restoredState, String key) {
        // A missing key restores as empty text. That goes through setValueText, so the display and
        // error state follow.
        setValueText(restoredState.getString(key, ""));
    }

    @Override
    public final boolean isEmpty() {
        return (valueText == null || valueText.length() == 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public View getRootView() {
        return super.getRootViewCompat();
    }

    public String getValueText() {
        return valueText;
    }

    /**
     * Any new value, even an empty one, clears the error state.
     */
    public void setValueText(String valueText) {
        this.valueText = valueText;
        setHasError(false);
        setDisplayText(this.valueText);
    }

    /** The field's name: the row's label, which the text editor shows as its title. */
    public String getFieldName() {
        TextView label = findViewById(R.id.option_label);
        return label.getText().toString();
    }

    /** An empty text is no value. */
    @Override
    public void clear() {
        setValueText("");
    }
}
