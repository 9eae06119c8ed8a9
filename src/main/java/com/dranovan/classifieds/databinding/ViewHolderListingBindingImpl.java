/*
 * Binds a ListingItem to one listing row: its title, subtitle and price go into three text views,
 * and its placeholder flag sets whether the shimmer container is clickable. setItem and
 * invalidateAll only set dirty bits and ask for a rebind. executeBindings later copies and clears
 * those bits under the object's lock, reads the listing once and pushes the values to the views. A
 * null item or a null listing gives null texts and a clickable container, because the placeholder
 * flag then stays false.
 */
package com.dranovan.classifieds.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dranovan.classifieds.R;

public class ViewHolderListingBindingImpl extends ViewHolderListingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slot indices in the bindings array; slots 4 to 6 hold views that have
        // ids but no binding expressions, while slots 0 to 3 hold the views whose tags the
        // constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 4);
        sViewsWithIds.put(R.id.text_container, 5);
        sViewsWithIds.put(R.id.badges_container, 6);
    }

    public ViewHolderListingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count of 7 must cover the highest index used, 6, or the casts in the next
        // constructor would run past the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ViewHolderListingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count is 0 because no observable fields are watched, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[6]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[4]
            , (com.facebook.shimmer.ShimmerFrameLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.shimmerContainer.setTag(null);
        this.textPrice.setTag(null);
        this.textSubtitle.setTag(null);
        this.textTitle.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first pass fills the views even if setItem is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 (0x2) means rebind everything; executeBindings tests the mask 0x3, so this
                // bit alone triggers a full pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flags start as all ones and are zeroed only in executeBindings, so a new
            // instance reports pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any other id returns false so the caller knows the variable was not taken; a non-ListingItem
     * value under id 4 fails the cast with ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the id of the "item" variable
        if (4 == variableId) {
            setItem((com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.ListingItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.ListingItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // OR keeps a pending invalidate bit; for example 0x2 becomes 0x3, and both bits are
            // cleared together by the next pass.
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
        // Copying and clearing in one locked step means a setItem that arrives during binding sets
        // a fresh bit and causes another pass, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dranovan.classifieds.homescreen.recyclerview.childrecyclerview.data.ListingItem Item = mItem;
        java.lang.String price = null;
        com.dranovan.classifieds.homescreen.recyclerview.data.Listing listing = null;
        java.lang.String title = null;
        java.lang.String subtitle = null;
        boolean listingPlaceholderBoolean0 = false;
        boolean listingPlaceholderBooleanFalseListingPlaceholder = false;

        // Either bit triggers the reads: after only setItem the flags are 0x1, and 0x1 & 0x3 = 1;
        // after a completed pass they are 0 and nothing is read.
        if ((dirtyFlags & 0x3L) != 0) {



                if (Item != null) {
                    // read Item.listing
                    listing = Item.getListing();
                }


                // With no listing, price, title and subtitle stay null and the placeholder flag
                // stays false.
                if (listing != null) {
                    // read Item.listing.price
                    price = listing.getPrice();
                    // read Item.listing.title
                    title = listing.getTitle();
                    // read Item.listing.placeholder
                    listingPlaceholderBoolean0 = listing.isPlaceholder();
                    // read Item.listing.subtitle
                    subtitle = listing.getSubtitle();
                }


                // read !Item.listing.placeholder
                listingPlaceholderBooleanFalseListingPlaceholder = !listingPlaceholderBoolean0;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A placeholder row is not clickable and a real listing is: isPlaceholder true gives
            // false here.
            this.shimmerContainer.setClickable(listingPlaceholderBooleanFalseListingPlaceholder);
            // TextViewBindingAdapter.setText leaves the view alone when the new text equals the
            // current one, so rebinding an unchanged item does not reset the text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textPrice, price);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textSubtitle, subtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, title);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Item
        flag 1 (0x2L): null
    flag mapping end*/
}
