/*
 * Declares the binding for a custom group row: a delete button, a handle container and a title
 * view, plus two bindable inputs, a CustomizeHomeGroup item and a SavedSearch. Instances come from
 * the inflate and bind factories, which pass the custom group row layout to ViewDataBinding. A
 * subclass implements the two setters and stores the values that the getters read back.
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

import com.google.android.material.button.MaterialButton;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.model.CustomizeHomeGroup;
import com.dranovan.classifieds.model.SavedSearch;

public abstract class ListItemCustomGroupBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton buttonDelete;

  @NonNull
  public final ConstraintLayout handleContainer;

  @NonNull
  public final TextView title;

  /**
   * Holds the last value given to setItem and stays null until one is set; the Bindable mark lets
   * a change notification refer to it.
   */
  @Bindable
  protected CustomizeHomeGroup mItem;

  /**
   * Kept separate from mItem, and it may be null.
   */
  @Bindable
  protected SavedSearch mSavedSearch;

  /**
   * Receives the three views the subclass found in the inflated row; nothing is checked here, so
   * each must be non-null to honour the NonNull marks.
   */
  protected ListItemCustomGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton buttonDelete, ConstraintLayout handleContainer, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonDelete = buttonDelete;
    this.handleContainer = handleContainer;
    this.title = title;
  }

  public abstract void setItem(@Nullable CustomizeHomeGroup item);

  @Nullable
  public CustomizeHomeGroup getItem() {
    return mItem;
  }

  public abstract void setSavedSearch(@Nullable SavedSearch savedSearch);

  @Nullable
  public SavedSearch getSavedSearch() {
    return mSavedSearch;
  }

  @NonNull
  public static ListItemCustomGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemCustomGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the custom group row and returns the binding built for it, attaching it to root
    // only when attachToRoot is true.
    return ViewDataBinding.<ListItemCustomGroupBinding>inflateInternal(inflater, R.layout.list_item_custom_group, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemCustomGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemCustomGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the row is returned unattached.
    return ViewDataBinding.<ListItemCustomGroupBinding>inflateInternal(inflater, R.layout.list_item_custom_group, null, false, component);
  }

  @NonNull
  public static ListItemCustomGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemCustomGroupBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from the custom group row layout, or the cast fails.
    return (ListItemCustomGroupBinding)bind(component, view, R.layout.list_item_custom_group);
  }
}
