package com.dranovan.classifieds.view;

import android.content.Context;
import android.widget.CompoundButton;

/** Buttons of a form of which any number may be checked; the checked buttons' tags are the values. */
public class CustomCheckboxGroup extends CustomButtonGroup {

    public CustomCheckboxGroup(Context context) {
        super(context);
    }

    public void addButton(CompoundButton button) {
        add(button);
    }

    @Override
    protected boolean isSingleChoice() {
        return false;
    }
}
