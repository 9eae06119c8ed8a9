/*
 * Data-binding class for the drawer menu layout; since the layout declares no variables and
 * observes nothing, each binding hook is a no-op or reports false.
 */
package com.dranovan.classifieds.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Binding of view_drawer_menu (the drawer's menu buttons), which declares no variables. */
public class ViewDrawerMenuBinding extends ViewDataBinding {
  public ViewDrawerMenuBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 0 is the number of observable local fields, since none are observed.
    super(bindingComponent, root, 0);
    // Clears the root's layout tag, and setRootTag then ties this binding to the root view.
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {
    // Schedules executeBindings, which has nothing to do.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Nothing can become pending because no values are bound.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variable id is known, so every one is reported as not set.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
