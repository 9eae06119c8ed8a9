/*
 * Declares the binding for a list row made of an action button and a bottom divider, with three
 * bindable inputs: the title and the top and bottom button margins. Callers obtain an instance
 * only through the inflate and bind factories, which pass the action button row layout to
 * ViewDataBinding. The three setters are left to a subclass, which stores each value in its
 * matching field so the getters can return it.
 */
package com.dranovan.classifieds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.dranovan.classifieds.R;

public abstract class ListItemActionButtonBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final View bottomDivider;

  /**
   * Set through setTitle and null until a caller sets it.
   */
  @Bindable
  protected String mTitle;

  /**
   * A boxed Integer, so it may hold null as well as a margin value.
   */
  @Bindable
  protected Integer mButtonMarginTop;

  @Bindable
  protected Integer mButtonMarginBottom;

  /**
   * _localFieldCount is the number of observable slots the base class keeps for this row.
   */
  protected ListItemActionButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton actionButton, View bottomDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.bottomDivider = bottomDivider;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  /**
   * Accepts null; getButtonMarginTop returns whatever the subclass last stored in
   * mButtonMarginTop.
   */
  public abstract void setButtonMarginTop(@Nullable Integer buttonMarginTop);

  @Nullable
  public Integer getButtonMarginTop() {
    return mButtonMarginTop;
  }

  public abstract void setButtonMarginBottom(@Nullable Integer buttonMarginBottom);

  @Nullable
  public Integer getButtonMarginBottom() {
    return mButtonMarginBottom;
  }

  /**
   * Uses DataBindingUtil's default component; with attachToRoot true the row is added to root at
   * once.
   */
  @NonNull
  public static ListItemActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemActionButtonBinding>inflateInternal(inflater, R.layout.list_item_action_button, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemActionButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the row is returned unattached.
    return ViewDataBinding.<ListItemActionButtonBinding>inflateInternal(inflater, R.layout.list_item_action_button, null, false, component);
  }

  @NonNull
  public static ListItemActionButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemActionButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for views inflated from the action button row layout.
    return (ListItemActionButtonBinding)bind(component, view, R.layout.list_item_action_button);
  }
}
