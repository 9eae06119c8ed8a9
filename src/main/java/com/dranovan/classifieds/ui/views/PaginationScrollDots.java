/*
 * Shows page-indicator dots in a horizontal scroll view. The constructor reads a display type from
 * XML, builds a horizontal container 20dp high whose background depends on that type, and hides
 * the scroll bar. updatePagination rebuilds the dots and scrolls toward the current one.
 * setHasVideo must be called before it for the last dot to be drawn square.
 */
package com.dranovan.classifieds.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import widgets.DotsDisplayType;

import attrs.ViewAttrs;

import util.UnitConverter;

public class PaginationScrollDots extends HorizontalScrollView {

    public final LinearLayout dotsContainer;
    public final Context context;
    public boolean hasVideo;
    public DotsDisplayType displayType = DotsDisplayType.Gallery;

    public PaginationScrollDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        if (attrs != null) {
            TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, ViewAttrs.PAGINATION_SCROLL_DOTS);

            // A missing attribute gives ordinal 0, and a value past the enum's constants throws
            // ArrayIndexOutOfBoundsException.
            int displayType = attributes.getInt(0, 0);
            setDisplayType(DotsDisplayType.values()[displayType]);
            attributes.recycle();
        }

        dotsContainer = new LinearLayout(context);
        // The raw 20 is used only when context is null; otherwise the height is 20dp converted to
        // pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int) (context != null ? UnitConverter.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 20.0F) : 20.0F));
        dotsContainer.setLayoutParams(params);

        dotsContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Ordinal 0 gives white and 1 gives transparent. Calling setDisplayType after construction
        // does not change the color.
        switch (getDisplayType().ordinal()) {
            case 0:
                dotsContainer.setBackgroundColor(context.getResources().getColor(android.R.color.white));
                break;
            case 1:
                dotsContainer.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                break;
            default:
                break;
        }

        addView(dotsContainer);
        this.setHorizontalScrollBarEnabled(false);
    }

    public DotsDisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DotsDisplayType displayType) {
        this.displayType = displayType;
    }

    public void setHasVideo(boolean hasVideo){
        this.hasVideo = hasVideo;
    }

    // used by fragment/ListingDetailFragment, widget/PhotoPagerAdapter
    /**
     * One dot per item, the current one filled; with a video the last dot stands for it and is
     * drawn square.
     */
    public void updatePagination(int count, int current) {
        dotsContainer.removeAllViews();
        // Each dot is 8dp with margins of half that on every side, so each one takes twice size in
        // width.
        int size = (int) UnitConverter.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 8.0F);
        for (int i = 0; i < count; i++) {
            android.view.View dot = new android.view.View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
            boolean videoDot = hasVideo && i == count - 1;
            shape.setShape(videoDot ? android.graphics.drawable.GradientDrawable.RECTANGLE : android.graphics.drawable.GradientDrawable.OVAL);
            shape.setColor(i == current ? 0xFF333333 : 0xFFBBBBBB);
            dot.setBackground(shape);
            dotsContainer.addView(dot, params);
        }
        if (current >= 0 && current < count) {
            // This keeps two dots to the left of the current one. For example, with size 8 and
            // current 5 it scrolls to 3*8*2 = 48 pixels, and current 0 or 1 clamps to 0. An
            // out-of-range current fills no dot and does not scroll.
            smoothScrollTo(Math.max(0, (current - 2) * size * 2), 0);
        }
    }
}
