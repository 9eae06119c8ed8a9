/*
 * Drives a community listing through the stub back end. A result-row open builds the detail page.
 * From there, the extra tab starts the floor plans screen, the more-ads tab starts the
 * move-in-ready list, and the email button leads to a sent message. Each screen is built by
 * Robolectric from the intent the screen before it started, so every step needs the previous one
 * to have started its activity. Content arrives asynchronously from the stub server, so the test
 * reads screens only through texts and polls them with waitFor until the loaded data appears.
 */
package com.dranovan.classifieds.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.contact.EmailActivity
import com.dranovan.classifieds.feature.search.srp.FloorPlansActivity
import com.dranovan.classifieds.feature.search.srp.MoveInReadyListingsActivity
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.dranovan.classifieds.view.TextInputView
import java.net.URL
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** A new-homes community (Sunset Ridge): its detail shows its floor plans and opens its move-in-ready homes. */
@RunWith(HostRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
class CommunityFloorPlansTest {
    /**
     * Runs once before any test so the screens have a server to load from; later, the value start
     * returns is used as the server's base address for a direct HTTP read.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun backEnd() {
            StubBackend.start()
        }
    }


    /**
     * Collects every TextView's text in depth-first order, and other leaf views add nothing. The
     * window is first measured and laid out at a fixed 1080 by 4000 pixels, so children that only
     * appear after a layout pass are included.
     */
    private fun texts(activity: Activity): List<String> {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 4000)
        fun walk(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { walk(view.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(root)
    }

    /**
     * Polls for up to 10 seconds. Each round advances the main looper 100 ms, which runs due
     * posted work, then sleeps 20 ms of real time for background threads. It returns the last
     * check, so false means a timeout; some calls below ignore it and let the next assertion fail
     * instead.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return done()
    }

    @Test
    fun showsTheCommunitysFloorPlansAndMoveInReadyHomes() {
        // A plain Activity makes the open call, so the detail intent can be read back from its
        // shadow as the next started activity.
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityHelper.openListingActivity(results, null, CommunityListing().apply {
            // a results row: the community's id and slug, its detail still to come
            id = "9001"
            slug = "sunset-ridge"
            setNeedsExtraPopulate(true)
        }, null, 0)
        // nextStartedActivity removes the intent from the shadow's queue, so it is read exactly
        // once, here.
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        // The page's texts serve as the failure message, so a timeout shows what the page held
        // instead.
        assertTrue(texts(detail).toString(), waitFor { "Sunset Ridge" in texts(detail) })

        detail.findViewById<View>(R.id.details_tab_extra).performClick()
        val plans = shadowOf(detail).nextStartedActivity
        assertEquals(FloorPlansActivity::class.java.name, plans.component?.className)
        val floorPlans = Robolectric.buildActivity(FloorPlansActivity::class.java, plans).setup().get()
        assertTrue(texts(floorPlans).toString(), waitFor { "The Aspen" in texts(floorPlans) })
        // a plan's row at a phone's width (360dp): Call, Text and Email each read on one line
        val plan = floorPlans.findViewById<View>(R.id.srp_card_view)
        // A raw 0 height spec is UNSPECIFIED, so the card takes its natural height. The width is
        // 360dp in pixels; at density 2.0, for example, that is 720 px.
        plan.measure(View.MeasureSpec.makeMeasureSpec((360 * plan.resources.displayMetrics.density).toInt(), View.MeasureSpec.EXACTLY), 0)
        plan.layout(0, 0, plan.measuredWidth, plan.measuredHeight)
        // lineCount comes from the laid-out text, so a 2 in any place means that button's label
        // wrapped at this width.
        assertEquals(listOf(1, 1, 1), listOf(R.id.button_srp_call, R.id.button_srp_text, R.id.button_srp_email).map { plan.findViewById<TextView>(it).lineCount })

        detail.findViewById<View>(R.id.details_tab_more_ads).performClick()
        val ready = shadowOf(detail).nextStartedActivity
        assertEquals(MoveInReadyListingsActivity::class.java.name, ready.component?.className)
        val homes = Robolectric.buildActivity(MoveInReadyListingsActivity::class.java, ready).setup().get()
        // Matched as a substring because a home's row text may hold more than the address.
        assertTrue(texts(homes).toString(), waitFor { texts(homes).any { "1010 W Sunset Dr" in it } })

        // Email: the message goes to the community's member, its builder (Eve Stone, 5006).
        PlaceAdFromHome.signIn()
        detail.findViewById<View>(R.id.button_email).performClick()
        // The email screen may start only after asynchronous work. peek leaves the intent queued,
        // so the next line's nextStartedActivity still gets it.
        waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        val email = Robolectric.buildActivity(EmailActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // Waits until the form is inflated before its fields are filled.
        waitFor { email.findViewById<View>(R.id.edit_body) != null }
        listOf(R.id.edit_first_name to "Ben", R.id.edit_last_name to "Cole", R.id.edit_email to "ben@example.com",
            R.id.edit_body to "Is The Aspen still offered?").forEach { (id, text) -> email.findViewById<TextInputView>(id).setText(text) }
        email.findViewById<View>(R.id.button_submit).performClick()
        // The result of this wait is ignored; if the dialog never appears, the server check below
        // is what fails.
        waitFor { DetailPage.dialogMessage() == "Your message has been sent." }
        // Reads over HTTP the messages the stub server stored for member 5006, which proves the
        // message reached the back end and not just the dialog.
        val eves = URL("${StubBackend.start()}/messages?memberId=5006").readText()
        assertTrue(eves, "Is The Aspen still offered?" in eves)
    }
}
