/*
 * Tests the jobs form's how-to-apply picker. Tapping the button starts HowToApplyActivity for a
 * result, and the test picks the website option and presses Done twice. The first time the text is
 * not an address, so the screen stays open and shows the error string. The second time it is an
 * https address, so the screen finishes with RESULT_OK. That result goes back to the form, and the
 * button's first selected value then has the key WEBSITE and the address as its name.
 */
package com.dranovan.classifieds.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.activities.HowToApplyActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** How a job's applicants apply, from the jobs form: the employer's website is checked to be an address before it comes back. */
@RunWith(HostRunner::class)
class PlaceAdJobsHowToApplyTest {

    @Test
    fun theEmployersWebsiteIsCheckedBeforeTheFormGetsIt() {
        val form = PlaceAdFromHome.open(Vertical.Jobs)
        val howToApply = form.findViewById<ExpandOptionButton>(R.id.how_to_apply_button)
        howToApply.performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(HowToApplyActivity::class.java.name, pick.intent.component?.className)
        val screen = Robolectric.buildActivity(HowToApplyActivity::class.java, pick.intent).setup().get()
        screen.findViewById<RadioButton>(R.id.website_radio).performClick()
        val website = screen.findViewById<TextInputView>(R.id.website_input)

        website.setText("not an address")
        screen.findViewById<View>(R.id.done_button).performClick()
        // If the screen is not finishing, Done refused the bad value rather than closing.
        assertFalse(screen.isFinishing)
        assertEquals(screen.getString(R.string.error_website), website.errorText.text.toString())

        website.setText("https://jobs.example.com/apply")
        screen.findViewById<View>(R.id.done_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The same intent the form started with lets the shadow route the result to the form's
        // original request.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        // The main looper's pending tasks are run before the button's selection is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("WEBSITE" to "https://jobs.example.com/apply", howToApply.getFirstSelectedValue()?.let { it.key to it.name })
    }
}
