package com.dranovan.classifieds.view;

import android.content.Context;
import android.widget.CompoundButton;

/** Buttons of a form of which at most one is checked; the checked button's tag is the value. */
public class CustomRadioGroup extends CustomButtonGroup {

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public void addRadioButton(CompoundButton button) {
        add(button);
    }

    @Override
    protected boolean isSingleChoice() {
        return true;
    }
}
