/*
 * Runs a one-at-a-time queue of tooltip tips over an activity. display drops tips already flagged
 * as viewed in the "tutorials" preferences, holds the activity weakly and calls showNext. showNext
 * skips tips whose anchor is gone or detached and shows the first usable one in a PopupWindow.
 * Dismissing that popup, by a tap on it or outside it, flags the tip as viewed, removes it and
 * calls showNext again, so the chain runs until the queue empties or the activity goes away.
 * queue, popup, activityRef and isDisplaying are state shared by this one object, and finish
 * resets them.
 */
package com.dranovan.classifieds.helper

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Tutorial
import java.lang.ref.WeakReference

/**
 * Shows each tutorial tip once per install: a tooltip beside its anchor view, one after another;
 * a tap closes the tip and shows the next. Tips whose anchor is gone are skipped.
 */
object TutorialManager {
    private const val PREFERENCES_NAME = "tutorials"

    private val queue = ArrayDeque<Tutorial>()
    private var popup: PopupWindow? = null
    private var activityRef: WeakReference<Activity>? = null

    /** A tip is on screen or waiting. */
    var isDisplaying = false
        private set

    /** Queues the tips not seen yet and shows the first; [owner] is the screen that asks. */
    fun display(tutorials: List<Tutorial>, activity: Activity, owner: Any?) {
        // The dismiss listener is cleared first, so closing the old tip neither flags it as viewed
        // nor starts showNext on the old queue.
        popup?.let { it.setOnDismissListener(null); it.dismiss() }
        popup = null
        val preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        queue.clear()
        // Tips with a null id are dropped, and so is each tip whose "viewed_" flag is set.
        tutorials.filter { it.id != null && !preferences.getBoolean(key(it.id), false) }.forEach { queue.add(it) }
        activityRef = WeakReference(activity)
        // Set before showNext, which calls finish and turns it back to false when no tip can be
        // shown.
        isDisplaying = queue.isNotEmpty()
        showNext()
    }

    /** Points a waiting tip (or the one showing) at a new anchor, e.g. after a list is laid out again. */
    fun updateTutorialAnchor(id: Tutorial.Id, anchor: View?) {
        // The anchor is read only when showNext reaches the tip, so a tip already on screen keeps
        // its place.
        queue.filter { it.id == id }.forEach { it.anchor = WeakReference(anchor) }
    }

    private fun key(id: Tutorial.Id) = "viewed_" + id.name

    private fun showNext() {
        val activity = activityRef?.get()
        if (activity == null || activity.isFinishing) {
            finish()
            return
        }
        while (queue.isNotEmpty()) {
            val tutorial = queue.first()
            val anchor = tutorial.anchor?.get()
            // A missing or detached anchor (one with no window token) drops the tip without
            // flagging it, so a later display offers it again.
            if (anchor == null || anchor.windowToken == null) {
                queue.removeFirst()
                continue
            }
            show(activity, tutorial, anchor)
            return
        }
        finish()
    }

    private fun show(activity: Activity, tutorial: Tutorial, anchor: View) {
        val text = TextView(activity).apply {
            text = activity.getString(textFor(tutorial.id))
            setTextColor(Color.WHITE)
            val padding = activity.resources.getDimensionPixelSize(R.dimen.tutorial_tooltip_padding)
            setPadding(padding, padding, padding, padding)
        }
        val width = activity.resources.getDimensionPixelSize(R.dimen.tutorial_tooltip_width)
        // The popup is focusable, and with isOutsideTouchable a touch outside also dismisses it,
        // which runs the same listener as a tap on the text.
        val window = PopupWindow(text, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setBackgroundDrawable(ColorDrawable(activity.getColor(R.color.tutorial_tooltip_background)))
        window.isOutsideTouchable = true
        text.setOnClickListener { window.dismiss() }
        window.setOnDismissListener {
            activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(key(tutorial.id), true).apply()
            queue.remove(tutorial)
            popup = null
            showNext()
        }
        popup = window
        val x = tutorial.displayOffsetX
        val y = tutorial.displayOffsetY
        when (tutorial.position) {
            // showAsDropDown places the popup below the anchor, so y minus anchor.height lines its
            // top up with the anchor's top, and TOP lifts it three text lines more. Example: an
            // anchor 100 px tall, a line height of 40 and y of 0 give -220, which puts the top 120
            // px above the anchor.
            Tutorial.Position.TOP -> window.showAsDropDown(anchor, x, y - anchor.height - text.lineHeight * 3, Gravity.START)
            // Subtracting the popup width puts its right edge at the anchor's left edge; RIGHT
            // instead adds the anchor width so the popup starts at the anchor's right edge.
            Tutorial.Position.LEFT -> window.showAsDropDown(anchor, x - width, y - anchor.height, Gravity.START)
            Tutorial.Position.RIGHT -> window.showAsDropDown(anchor, x + anchor.width, y - anchor.height, Gravity.START)
            Tutorial.Position.CENTER -> window.showAtLocation(anchor.rootView, Gravity.CENTER, x, y)
            else -> window.showAsDropDown(anchor, x, y, Gravity.START)
        }
    }

    private fun finish() {
        queue.clear()
        popup = null
        isDisplaying = false
    }

    /**
     * The when has no else branch, so each Tutorial.Id needs its string here.
     */
    private fun textFor(id: Tutorial.Id): Int = when (id) {
        Tutorial.Id.HOME_MENU -> R.string.tutorial_home_menu
        Tutorial.Id.HOME_NEW -> R.string.tutorial_home_new
        Tutorial.Id.HOME_ADD_LISTING -> R.string.tutorial_home_add_listing
        Tutorial.Id.HOME_CUSTOMIZE -> R.string.tutorial_home_customize
        Tutorial.Id.CUSTOMIZE_ADD_NEW -> R.string.tutorial_customize_add_new
        Tutorial.Id.CUSTOMIZE_ORDER -> R.string.tutorial_customize_order
        Tutorial.Id.SRP_ALERT -> R.string.tutorial_srp_alert
        Tutorial.Id.SRP_SAVE -> R.string.tutorial_srp_save
        Tutorial.Id.SRP_REFINE -> R.string.tutorial_srp_refine
        Tutorial.Id.SRP_FAVORITE -> R.string.tutorial_srp_favorite
        Tutorial.Id.SRP_LISTING_CONTACT -> R.string.tutorial_srp_listing_contact
        Tutorial.Id.SRP_LISTING_FLAG -> R.string.tutorial_srp_listing_flag
        Tutorial.Id.LISTING_DETAIL_IMAGES -> R.string.tutorial_listing_detail_images
        Tutorial.Id.LISTING_DETAIL_SHARE -> R.string.tutorial_listing_detail_share
        Tutorial.Id.LISTING_DETAIL_FLAG -> R.string.tutorial_listing_detail_flag
        Tutorial.Id.PHOTO_GALLERY_ZOOM -> R.string.tutorial_photo_gallery_zoom
        Tutorial.Id.PLACE_LISTING_DELETE_IMAGE -> R.string.tutorial_place_listing_delete_image
        Tutorial.Id.PLACE_LISTING_REORDER_IMAGE -> R.string.tutorial_place_listing_reorder_image
        Tutorial.Id.SAVED_SEARCH_CREATE -> R.string.tutorial_saved_search_create
        Tutorial.Id.SAVED_SEARCH_HOME -> R.string.tutorial_saved_search_home
    }
}
