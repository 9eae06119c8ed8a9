package com.dranovan.classifieds.view;

/** Told when a form field's value is changed by the user. */
public interface OnValueChangedListener {
    void onValueChanged(boolean valueChanged, FormFieldObservable field);
}
