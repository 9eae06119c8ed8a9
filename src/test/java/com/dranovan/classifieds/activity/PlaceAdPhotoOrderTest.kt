package com.dranovan.classifieds.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandTextButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** Place an ad: a photo held and dragged before another on the form's photo strip goes to the back end first (the listing's main photo), which serves it. */
@RunWith(HostRunner::class)
class PlaceAdPhotoOrderTest {

    @Test
    fun aPhotoDraggedFirstReachesTheBackEndFirst() {
        var backEnd = ""
        val activity = PlaceAdFromHome.open(Vertical.General) { PlaceAdFromHome.signIn().also { backEnd = it } }
        val images = activity.findViewById<AddImagesView>(R.id.add_photo)
        PlaceAdFromHome.addGalleryPhoto(activity, "lamp.png")
        PlaceAdFromHome.addGalleryPhoto(activity, "desk.png")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val (lamp, desk) = images.photos.toList()

        // The user holds the desk (second) photo and drags it left past the lamp, as on the screen.
        val strip = images.photosRecyclerView
        val first = strip.findViewHolderForAdapterPosition(0)!!.itemView
        val second = strip.findViewHolderForAdapterPosition(1)!!.itemView
        val at = IntArray(2).also { second.getLocationInWindow(it) }
        val x = at[0] + second.width / 2f
        val y = at[1] + second.height / 2f
        val downTime = SystemClock.uptimeMillis()
        fun touch(action: Int, toX: Float) = activity.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, toX, y, 0))
        touch(MotionEvent.ACTION_DOWN, x)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        touch(MotionEvent.ACTION_MOVE, x - 10)
        val past = x - (second.left - first.left) - second.width / 2f
        touch(MotionEvent.ACTION_MOVE, past)
        touch(MotionEvent.ACTION_UP, past)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(desk, lamp), images.photos)

        activity.findViewById<ExpandTextButton>(R.id.title_button).valueText = "Desk and lamp"
        PlaceAdFromHome.leaveAndSave(activity, R.id.edit_price, "40")
        PlaceAdFromHome.waitFor { !desk.url.isNullOrEmpty() && !lamp.url.isNullOrEmpty() }
        val id = DataStore.getRealm().where(GeneralListing::class.java).findAll().first { it.title == "Desk and lamp" }.id
        val kept = URL("$backEnd/classifieds/general/getListing?id=$id").readText()
        assertTrue(kept, kept.indexOf(desk.url) in 0 until kept.indexOf(lamp.url))
        // The back end serves the photo it kept at the address it gave.
        assertTrue(desk.url, URL(desk.url).readBytes().isNotEmpty())
    }
}
