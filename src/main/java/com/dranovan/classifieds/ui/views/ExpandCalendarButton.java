package com.dranovan.classifieds.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dranovan.classifieds.view.ExpandButton;

/**
 * Button whose displayed text always mirrors a stored value string.
 */
public class ExpandCalendarButton extends ExpandButton {

    public String valueText;

    public ExpandCalendarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValueText() {
        return valueText;
    }

    @Override
    public View getRootView() {
        return super.getContentRootView();
    }

    public void setValueText(String valueText) {
        // Store and display together; assigning the field directly leaves the shown text stale.
        this.valueText = valueText;
        setDisplayText(valueText);
    }
}
