/*
 * Checkbox whose checked state is written to and read from a Bundle as a boolean under a key the
 * caller gives. saveValue and loadValue take the name and bundle in the opposite order and
 * delegate to saveState and restoreState.
 */
package com.dranovan.classifieds.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.android.material.checkbox.MaterialCheckBox;

import widgets.VisibilityAware;

public class AppCheckBox extends MaterialCheckBox implements VisibilityAware,
        com.dranovan.classifieds.view.FormFieldPersistable {

    public AppCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void saveState(Bundle outState, String key) {
        outState.putBoolean(key, isChecked());
    }

    @Override
    public final void restoreState(Bundle restoredState, String key) {
        // A key absent from the bundle restores as unchecked.
        setChecked(restoredState.getBoolean(key, false));
    }

    // used by fragment/PlaceAd{General,Cars,Homes}Fragment: the older forms keep the box with their other fields
    @Override
    public void saveValue(String name, Bundle bundle) {
        saveState(bundle, name);
    }

    @Override
    public void loadValue(String name, Bundle bundle) {
        restoreState(bundle, name);
    }
}
