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

            // The stored integer is an ordinal of DotsDisplayType; a value past the last constant
            // throws.
            int displayType = attributes.getInt(0, 0);
            setDisplayType(DotsDisplayType.values()[displayType]);
            attributes.recycle();
        }

        dotsContainer = new LinearLayout(context);
        // Height is 20 dp converted to pixels, for example 40 px at density 2.0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int) (context != null ? UnitConverter.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 20.0F) : 20.0F));
        dotsContainer.setLayoutParams(params);

        dotsContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Read once at construction, so setDisplayType afterwards does not recolour. Ordinal 0 is
        // white, 1 transparent, others keep the default.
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
}
