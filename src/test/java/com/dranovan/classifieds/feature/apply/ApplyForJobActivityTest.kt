/*
 * Runs a job application from start to finish under Robolectric, against the stub back end. A
 * plain Activity opens the listing detail through ActivityHelper, the detail's apply button starts
 * ApplyForJobActivity, and the form is filled in and sent. Robolectric records started activities
 * instead of launching them, so each screen is built from the intent its predecessor recorded.
 * Before the real send, two attachments that cannot be copied are each refused with a dialog, and
 * the matching copy-and-paste option is chosen instead. Waits poll the main looper because the
 * detail and the thanks both depend on back-end replies that arrive later.
 */
package com.dranovan.classifieds.feature.apply

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.search.SearchSteps.unnamed
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.FormEditText
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A job listing without an application link shows its pay and type, is applied for in the app, and the back end takes it. */
@RunWith(HostRunner::class)
class ApplyForJobActivityTest {

    /**
     * The stub server is started once for the class, before any activity is built, so the detail
     * and the application can both reach it.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    /**
     * Polls check up to 400 times; each round advances the main looper by 50 ms and sleeps 10 ms
     * of real time so the stub server's threads can answer. When the budget runs out it returns
     * silently, so a condition that is never met shows up only as the assertion after it failing.
     */
    private fun waitUntil(check: () -> Boolean) {
        repeat(400) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun anApplicationFromTheJobsDetailIsSentAndThanked() {
        // A bare Activity acts as the opener, so its shadow can hand over the intent that
        // ActivityHelper starts.
        val results = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Only the id is set here; the title, pay and type seen later must come from the stub back
        // end's data for that id.
        ActivityHelper.openListingActivity(results, null, JobListing().apply { id = "7002" }, null, 0)
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(results).nextStartedActivity).setup().get()
        // The first wait covers the apply button's wrapper turning visible; the second waits for
        // the listing's fields to be drawn, since the pay line is checked next.
        waitUntil { detail.findViewById<View>(R.id.button_apply_now_wrapper)?.visibility == View.VISIBLE }
        waitUntil { "Part-Time" in texts(detail.window.decorView) }
        // The failure message prints every text found, so a mismatch shows what did render.
        assertTrue(texts(detail.window.decorView).toString(), texts(detail.window.decorView).containsAll(listOf("$15 - $18 /hour", "Part-Time")))
        detail.findViewById<View>(R.id.button_apply_now).performClick()

        // The click must start the in-app form directly, and the recorded intent is checked for
        // its target before being used.
        val applyIntent = shadowOf(detail).nextStartedActivity
        assertEquals(ApplyForJobActivity::class.java.name, applyIntent.component?.className)
        val apply = Robolectric.buildActivity(ApplyForJobActivity::class.java, applyIntent).setup().get()
        // Runs work posted during setup, so the job title is on screen before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Leasing Agent", apply.findViewById<TextView>(R.id.job_title).text.toString())
        // unnamed must find nothing in the form's view tree.
        assertEquals(emptyList<String>(), unnamed(apply.window.decorView))
        apply.findViewById<TextInputView>(R.id.edit_first_name).setText("Ada")
        apply.findViewById<TextInputView>(R.id.edit_last_name).setText("Lane")
        apply.findViewById<TextInputView>(R.id.edit_email).setText("ada@mail.example")
        apply.findViewById<TextInputView>(R.id.edit_zip).setText("84101")
        // Returns an empty string when there is no dialog or no message, so it can be polled
        // before any dialog shows without throwing.
        val message = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString().orEmpty() }
        // a picked file that can't be copied (a name under three letters, a document the resolver can't read) is said, and nothing goes out
        fun pick(button: Int, uri: Uri) {
            // Checking the upload option is what starts the picker for result; receiveResult then
            // answers that same recorded intent with the uri, as a picker would.
            apply.findViewById<RadioButton>(button).isChecked = true
            shadowOf(apply).receiveResult(shadowOf(apply).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        // This uri has readable content registered, so its refusal comes from its short name
        // alone.
        shadowOf(apply.contentResolver).registerInputStream(Uri.parse("content://docs.example/cv"), "Five years leasing.".byteInputStream())
        pick(R.id.resume_upload, Uri.parse("content://docs.example/cv"))
        apply.findViewById<Button>(R.id.apply_button).performClick()
        assertEquals("Could not attach your resume, please pick it again.", message())
        // Switching the résumé to copy-and-paste takes it out of the way, so the next click
        // reaches the cover letter and shows that error instead.
        apply.findViewById<RadioButton>(R.id.resume_copy_and_paste).isChecked = true
        // The cover letter has a long enough name but no stream registered, so the resolver cannot
        // read it.
        pick(R.id.cover_letter_upload, Uri.parse("content://docs.example/letter.pdf"))
        apply.findViewById<Button>(R.id.apply_button).performClick()
        assertEquals("Could not attach your cover letter, please pick it again.", message())
        apply.findViewById<RadioButton>(R.id.cover_letter_copy_and_paste).isChecked = true

        apply.findViewById<FormEditText>(R.id.resume_text).editText.setText("Five years leasing.")
        // The résumé box must draw its text in the same colour as an ordinary text input, with the
        // zip field as the reference.
        assertEquals("the résumé's colour", apply.findViewById<TextInputView>(R.id.edit_zip).editText.currentTextColor, apply.findViewById<FormEditText>(R.id.resume_text).editText.currentTextColor)
        apply.findViewById<Button>(R.id.apply_button).performClick()

        // the progress dialog first, then the thanks once the back end has taken the application
        waitUntil { message().contains("ada@mail.example") }
        // The assertion is repeated after the wait so that a timeout fails with the dialog text
        // actually shown.
        assertTrue(message(), message().contains("ada@mail.example"))
    }
}
