/*
 * Binds the drawer screen layout, which includes the view_drawer_menu layout inside the navigation
 * view and keeps its ViewDrawerMenuBinding as a child. The layout has no variables of its own.
 * Invalidation, the pending check, the lifecycle owner and each binding pass are passed on to the
 * child, so the child's pending work runs whenever this binding executes.
 */
package com.dranovan.classifieds.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.dranovan.classifieds.R;

public class WithDrawerLayoutBindingImpl extends WithDrawerLayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Six slots, 0 to 5, which matches the count given to mapBindings.
    sIncludes = new ViewDataBinding.IncludedLayouts(6);
    // The include sits in the view at slot 1, the navigation view, and its child binding is stored
    // in slot 2.
    sIncludes.setIncludes(1, 
            new String[] {"view_drawer_menu"},
            new int[] {2},
            new int[] {R.layout.view_drawer_menu});
    sViewsWithIds = new SparseIntArray();
    // The app bar and content frame carry ids but no binding expressions, so they are found by id
    // into slots 3 and 5.
    sViewsWithIds.put(R.id.with_drawer_app_bar, 3);
    // This id is taken from com.dranovan.android.classifieds.R, not the app's own R. It must match the
    // toolbar id in the layout, or slot 4 stays empty.
    sViewsWithIds.put(com.dranovan.android.classifieds.R.id.with_drawer_toolbar, 4);
    sViewsWithIds.put(R.id.with_drawer_content_container, 5);
  }

  // views
  @NonNull
  private final ViewDrawerMenuBinding mboundView1;

  public WithDrawerLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private WithDrawerLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0 is the root DrawerLayout and slot 1 the navigation view; slots 3 to 5 come from the
    // id map, and slot 2 holds the child binding rather than a view.
    super(bindingComponent, root, 0,
        (DrawerLayout) bindings[0], (NavigationView) bindings[1], (AppBarLayout) bindings[3],
        (FrameLayout) bindings[5], (Toolbar) bindings[4]);
    this.drawerLayout.setTag(null);
    this.mboundView1 = (com.dranovan.classifieds.databinding.ViewDrawerMenuBinding) bindings[2];
    // Links the child to this binding, so the child's rebind requests go through this binding.
    setContainedBinding(this.mboundView1);
    this.navView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag, and it means rebind everything.
        mDirtyFlags = 0x1L;
    }
    // The child is invalidated too, so a full rebind reaches the drawer menu.
    mboundView1.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the child counts as pending here, even when this binding's own flags are
    // clear.
    if (mboundView1.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // With no variables declared, every id is reported as set and nothing is stored.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The child gets the same owner, so any lifecycle-aware data it observes follows the same
    // lifecycle.
    mboundView1.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // The flags are cleared without being read, because this layout has nothing of its own to
    // bind.
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // Runs the child's pending bindings as part of this pass.
    executeBindingsOn(mboundView1);
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
  flag mapping end*/
}
