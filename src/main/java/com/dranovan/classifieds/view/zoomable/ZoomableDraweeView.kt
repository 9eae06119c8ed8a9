package com.dranovan.classifieds.view.zoomable

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import com.facebook.drawee.view.SimpleDraweeView

/**
 * A Fresco image view the user can pinch to zoom; the image is drawn through its controller's
 * transform.
 */
class ZoomableDraweeView(context: Context, attrs: AttributeSet?) : SimpleDraweeView(context, attrs) {

    val zoomableController = ZoomableController(context)

    /** Redraws with the new transform (the controller's listener calls this). */
    fun onTransformChanged(transform: Matrix) {
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = zoomableController.onTouchEvent(event)
        // While zoomed the view keeps the gesture, so the pager around it doesn't page.
        if (zoomableController.scaleFactor > 1f) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(event) || handled
    }

    override fun onDraw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.concat(zoomableController.transform)
        super.onDraw(canvas)
        canvas.restoreToCount(saved)
    }
}
