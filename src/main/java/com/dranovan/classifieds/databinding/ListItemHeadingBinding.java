/*
 * Declares the binding for a list heading row: one TextView and a bindable title string that a
 * subclass writes into it. The static inflate and bind factories are the only way to get an
 * instance, and each passes the heading layout to ViewDataBinding with either a given component or
 * the default one.
 */
package com.dranovan.classifieds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dranovan.classifieds.R;

public abstract class ListItemHeadingBinding extends ViewDataBinding {
  @NonNull
  public final TextView heading;

  /**
   * Stored by the subclass's setTitle and returned unchanged by getTitle; null is allowed.
   */
  @Bindable
  protected String mTitle;

  /**
   * Only subclasses build this, passing the heading view located in the inflated layout.
   */
  protected ListItemHeadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView heading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.heading = heading;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @NonNull
  public static ListItemHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemHeadingBinding>inflateInternal(inflater, R.layout.list_item_heading, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemHeadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the row is returned unattached.
    return ViewDataBinding.<ListItemHeadingBinding>inflateInternal(inflater, R.layout.list_item_heading, null, false, component);
  }

  @NonNull
  public static ListItemHeadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemHeadingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from the heading layout.
    return (ListItemHeadingBinding)bind(component, view, R.layout.list_item_heading);
  }
}
