/*
 * Abstract base binding for the see-more row layout: it holds the bound SeeMoreItem and offers
 * static inflate and bind factories, each of which resolves to R.layout.view_holder_see_more. The
 * forms without a component argument pass DataBindingUtil's default component. Subclasses supply
 * setItem, which must store the item in mItem for getItem to see it.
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

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.SeeMoreItem;

public abstract class ViewHolderSeeMoreBinding extends ViewDataBinding {
  @Bindable
  protected SeeMoreItem mItem;

  protected ViewHolderSeeMoreBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(@Nullable SeeMoreItem item);

  public SeeMoreItem getItem() {
    // Null until setItem is called.
    return mItem;
  }

  @NonNull
  public static ViewHolderSeeMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewHolderSeeMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under root, attaching it only when attachToRoot is true, and returns the
    // binding created for that layout.
    return ViewDataBinding.<ViewHolderSeeMoreBinding>inflateInternal(inflater, R.layout.view_holder_see_more, root, attachToRoot, component);
  }

  @NonNull
  public static ViewHolderSeeMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewHolderSeeMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root's layout params from a parent are not applied until the
    // caller adds the view.
    return ViewDataBinding.<ViewHolderSeeMoreBinding>inflateInternal(inflater, R.layout.view_holder_see_more, null, false, component);
  }

  @NonNull
  public static ViewHolderSeeMoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewHolderSeeMoreBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding by layout id; the view must be the root of a view_holder_see_more
    // layout for the cast to hold.
    return (ViewHolderSeeMoreBinding)bind(component, view, R.layout.view_holder_see_more);
  }
}
