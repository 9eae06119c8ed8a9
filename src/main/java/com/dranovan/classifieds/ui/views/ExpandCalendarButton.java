/*
 * Turns an expand button into a date field for a form. The chosen value is kept as a string and
 * shown as the button's display text. It is written to and read from a Bundle under the name the
 * caller gives.
 */
package com.dranovan.classifieds.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dranovan.classifieds.view.ExpandButton;

public class ExpandCalendarButton extends ExpandButton implements com.dranovan.classifieds.view.FormFieldPersistable {

    public String valueText;

    public ExpandCalendarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValueText() {
        return valueText;
    }

    @Override
    public View getRootView() {
        // Returns the superclass's content root rather than the topmost view that View.getRootView
        // normally gives.
        return super.getContentRootView();
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
        setDisplayText(valueText);
    }

    // used by fragment/PlaceAdRentalHomesFragment: the form keeps the date with its other fields
    @Override
    public void saveValue(String name, android.os.Bundle bundle) {
        bundle.putString(name, valueText);
    }

    @Override
    public void loadValue(String name, android.os.Bundle bundle) {
        setValueText(bundle.getString(name));
    }
}
