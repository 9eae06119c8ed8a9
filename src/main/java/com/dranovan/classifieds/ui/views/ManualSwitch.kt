package com.dranovan.classifieds.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.switchmaterial.SwitchMaterial

class ManualSwitch(context: Context, attrs: AttributeSet): SwitchMaterial(context, attrs) {
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val isUp = event.action == MotionEvent.ACTION_UP
        // On finger lift the superclass sees a cancel, so it does not click as well.
        if (isUp) event.action = MotionEvent.ACTION_CANCEL
        super.onTouchEvent(event)
        // The listener is notified on finger lift.
        if (isUp) {
            event.action = MotionEvent.ACTION_UP
            callOnClick()
        }

        // Always return true to indicate we've consumed this event
        return true
    }

    /**
     * Only notifies the click listener; the switch is not toggled here
     */
    override fun performClick(): Boolean {
        // callOnClick runs only the listener, so the checked state changes only when the listener
        // sets it.
        callOnClick()

        // return true to indicate we've consumed this event
        return true
    }
}
