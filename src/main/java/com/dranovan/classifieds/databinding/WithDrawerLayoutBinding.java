/*
 * Abstract base binding for a drawer screen layout. It exposes the drawer, navigation view, app
 * bar, toolbar and content frame as final fields, which the constructor sets once. Static inflate
 * and bind factories each resolve to R.layout.with_drawer_layout, and the forms without a
 * component pass DataBindingUtil's default component. The class declares no bindable variables.
 */
package com.dranovan.classifieds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.dranovan.classifieds.R;

public abstract class WithDrawerLayoutBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final AppBarLayout withDrawerAppBar;

  @NonNull
  public final FrameLayout withDrawerContentContainer;

  @NonNull
  public final Toolbar withDrawerToolbar;

  /**
   * The subclass finds and casts the views and passes them in; this constructor only stores them,
   * so the fields are fixed for the life of the binding.
   */
  protected WithDrawerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, NavigationView navView, AppBarLayout withDrawerAppBar,
      FrameLayout withDrawerContentContainer, Toolbar withDrawerToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.navView = navView;
    this.withDrawerAppBar = withDrawerAppBar;
    this.withDrawerContentContainer = withDrawerContentContainer;
    this.withDrawerToolbar = withDrawerToolbar;
  }

  @NonNull
  public static WithDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WithDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under root, attaching it only when attachToRoot is true, and returns the
    // binding made for this layout.
    return ViewDataBinding.<WithDrawerLayoutBinding>inflateInternal(inflater, R.layout.with_drawer_layout, root, attachToRoot, component);
  }

  @NonNull
  public static WithDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WithDrawerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so a parent's layout params do not apply until the caller adds the view.
    return ViewDataBinding.<WithDrawerLayoutBinding>inflateInternal(inflater, R.layout.with_drawer_layout, null, false, component);
  }

  @NonNull
  public static WithDrawerLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WithDrawerLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds the binding by layout id; the view must be the root of a with_drawer_layout layout for
    // the cast to succeed.
    return (WithDrawerLayoutBinding)bind(component, view, R.layout.with_drawer_layout);
  }
}
