/*
 * Form checkbox that tracks an error flag, whether its value has changed, and an optional change
 * listener. Its own check listener ties these together. Each change of the checked state clears
 * the error, marks the value changed, notifies the listener and recolors the text. The error flag
 * shows only through the choice between two text colors.
 */
package com.dranovan.classifieds.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.checkbox.MaterialCheckBox;

import com.dranovan.classifieds.view.FormFieldObservable;
import com.dranovan.classifieds.view.FormFieldPersistable;
import com.dranovan.classifieds.view.OnValueChangedListener;

import widgets.FormField;
import widgets.VisibilityAware;

public class FormCheckbox extends MaterialCheckBox implements FormField,
        CompoundButton.OnCheckedChangeListener, VisibilityAware, FormFieldObservable, FormFieldPersistable {

    public boolean errorFlag;
    private boolean valueChanged;
    private OnValueChangedListener valueChangedListener;

    public FormCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because the box listens to itself, setChecked from restoreState or clear counts as a
        // change too, whenever it actually flips the state.
        setOnCheckedChangeListener(this);
    }

    @Override
    public final void saveState(Bundle outState, String key) {
        outState.putBoolean(key, isChecked());
    }

    @Override
    public final boolean isEmpty() {
        return !this.isChecked();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    /**
     * Passing false resets the flag without notifying the listener.
     */
    public void setValueChanged(boolean changed) {
        valueChanged = changed;
        if (changed && valueChangedListener != null) {
            valueChangedListener.onValueChanged(true, this);
        }
    }

    /**
     * Must run after each errorFlag change, since nothing else recolors the text.
     */
    public final void updateTextColor() {
        if (errorFlag) {
            this.setTextColor(getResources().getColor(2131100752));
        } else {
            this.setTextColor(getResources().getColor(2131100711));
        }
    }

    @Override
    public final boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public final void setError(String error, boolean animate) {
        errorFlag = true;
        updateTextColor();
    }

    @Override
    public final boolean hasError() {
        return errorFlag;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        errorFlag = false;
        setValueChanged(true);
        updateTextColor();
    }

    @Override
    public final void restoreState(Bundle restoredState, String key) {
        setChecked(restoredState.getBoolean(key, false));
    }

    @Override
    public boolean hasErrorState() {
        return hasError();
    }

    @Override
    public void setError(boolean hasError, String errorMsg) {
        // Sets or clears the flag as given, then recolors.
        errorFlag = hasError;
        updateTextColor();
    }

    /** Unchecked counts as empty. */
    @Override
    public boolean hasEmptyValue() {
        return isEmpty();
    }

    @Override
    public void clear() {
        setChecked(false);
    }

    @Override
    public boolean hasValueChanged() {
        return valueChanged;
    }

    @Override
    public void saveValue(String name, Bundle bundle) {
        saveState(bundle, name);
    }

    @Override
    public void loadValue(String name, Bundle bundle) {
        restoreState(bundle, name);
    }
}
