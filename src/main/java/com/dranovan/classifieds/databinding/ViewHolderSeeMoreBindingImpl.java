/*
 * Binds a SeeMoreItem's text into the single TextView of the see-more row. setItem stores the
 * item, sets dirty bit 0 and requests a rebind. executeBindings copies and clears the flags under
 * the lock and writes the text, or null when no item is set. invalidateAll sets bit 1, which
 * forces the same pass without a new item.
 */
package com.dranovan.classifieds.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.SeeMoreItem;

public class ViewHolderSeeMoreBindingImpl extends ViewHolderSeeMoreBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // With no includes and no id map, both slots are found only through their binding tags.
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  @NonNull
  private final android.widget.TextView mboundView1;

  public ViewHolderSeeMoreBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Two slots: the root ConstraintLayout at 0 and the TextView at 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ViewHolderSeeMoreBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Local field count 0: nothing observable is watched, which matches onFieldChange returning
    // false.
    super(bindingComponent, root, 0);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 1 (0x2) stands for a full rebind and is treated like an item change by the 0x3 mask.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // 4 is the id of the "item" variable
    if (4 == variableId) {
      // Any other id makes the method return false; a wrong type under id 4 throws
      // ClassCastException.
      setItem((com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.SeeMoreItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable SeeMoreItem Item) {
    this.mItem = Item;
    synchronized(this) {
      // OR keeps any pending invalidate bit, so 0x2 becomes 0x3.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the flags together means a setItem made during binding leaves a new
      // bit and triggers another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.SeeMoreItem Item = mItem;
    java.lang.String text = null;

    // Example: a new instance has all bits set, and invalidateAll leaves 0x2, so both cases bind;
    // flags of 0 skip the pass.
    if ((dirtyFlags & 0x3L) != 0) {



        if (Item != null) {
          // read Item.text
          text = Item.getText();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // With no item, the text view is given null text.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, text);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): Item
      flag 1 (0x2L): null
  flag mapping end*/
}
