package com.dranovan.classifieds.ui.views;

import viewsupport.TouchHandlingView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.dranovan.classifieds.feature.pal.AddImagesView;

import java.util.ArrayList;

/**
 * A ScrollView that checks its registered child views for touch events meant for them and, if so,
 * does not intercept the event, so the child can handle it.
 */
public class CustomScrollView extends ScrollView {
    /**
     * Every entry must be an AddImagesView, because the loop casts each one to it.
     */
    public final ArrayList childViews = new ArrayList<>();
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Check child views for touch events they are able to handle:
        for (TouchHandlingView view : (ArrayList<TouchHandlingView>) this.childViews) {
            // Maps the touch point into the photo strip's coordinates, allowing for scroll offsets.
            AddImagesView addImagesView = (AddImagesView) view;
            float x = ev.getX() + getScrollX();
            float y = ev.getY() + getScrollY();
            for (View v = addImagesView.photosRecyclerView; v != null && v != this; v = parentViewOf(v)) {
                x -= v.getX() - v.getScrollX();
                y -= v.getY() - v.getScrollY();
            }
            View child = addImagesView.photosRecyclerView.findChildViewUnder(x, y);
            // Interception is dropped only for a non-null child whose position differs from the
            // add item's position. All other touches go to normal scrolling.
            if (child != null && addImagesView.photosRecyclerView.getChildAdapterPosition(child) != addImagesView.photosAdapter.getAddItemPosition()) {
                // Touch event is meant for this child view. Return false to prevent the parent view from handling
                // the event.
                return false;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    private static View parentViewOf(View v) {
        return v.getParent() instanceof View ? (View) v.getParent() : null;
    }

    /** Lets the view (a form's photo strip) handle its own touches inside this scroll view. */
    public void registerScrollInterceptable(TouchHandlingView view) {
        childViews.add(view);
    }
}
