package com.dranovan.classifieds.view.zoomable

import android.content.Context
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * Pinch zoom of one image: two fingers scale it (1x to [MAX_SCALE]) about their focus point; the
 * transform goes to the listener after each change.
 */
class ZoomableController(context: Context) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    interface Listener {
        fun onTransformChanged(transform: Matrix)
    }

    private val detector = ScaleGestureDetector(context, this)
    private var listener: Listener? = null

    /** The image's transform: identity while not zoomed. */
    val transform = Matrix()

    /** 1 when not zoomed. */
    var scaleFactor = 1f
        private set

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val newScale = (scaleFactor * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
        val delta = newScale / scaleFactor
        scaleFactor = newScale
        if (newScale == 1f) {
            transform.reset()
        } else {
            transform.postScale(delta, delta, detector.focusX, detector.focusY)
        }
        listener?.onTransformChanged(transform)
        return true
    }

    companion object {
        const val MAX_SCALE = 4f
    }
}
