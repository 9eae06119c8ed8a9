/*
 * Declares the binding for a selectable value row. It holds a divider, the ConstraintLayout root,
 * a MaterialCheckBox and a value name TextView, plus a bindable title. Instances come from the
 * static inflate and bind factories using the select value row layout, and a subclass implements
 * setTitle to store the title.
 */
package com.dranovan.classifieds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.dranovan.classifieds.R;

public abstract class ListItemSelectValueBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  /**
   * Holds the row's ConstraintLayout, which the subclass passes in like the other views.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox valueCheck;

  @NonNull
  public final TextView valueName;

  /**
   * Written by the subclass's setTitle and read back by getTitle; it may be null.
   */
  @Bindable
  protected String mTitle;

  /**
   * Stores the four views in the given order; because divider is a plain View, a ConstraintLayout
   * passed in the wrong position would still compile, so callers must keep this parameter order.
   */
  protected ListItemSelectValueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ConstraintLayout rootView, MaterialCheckBox valueCheck, TextView valueName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.rootView = rootView;
    this.valueCheck = valueCheck;
    this.valueName = valueName;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @NonNull
  public static ListItemSelectValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; with attachToRoot true the row is added to
    // root at once.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemSelectValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemSelectValueBinding>inflateInternal(inflater, R.layout.list_item_select_value, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemSelectValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemSelectValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the row is returned unattached.
    return ViewDataBinding.<ListItemSelectValueBinding>inflateInternal(inflater, R.layout.list_item_select_value, null, false, component);
  }

  @NonNull
  public static ListItemSelectValueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemSelectValueBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view already inflated from the select value row layout; any other
    // view fails the cast.
    return (ListItemSelectValueBinding)bind(component, view, R.layout.list_item_select_value);
  }
}
