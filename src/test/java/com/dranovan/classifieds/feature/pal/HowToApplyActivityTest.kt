package com.dranovan.classifieds.feature.pal

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivityTest
import com.dranovan.classifieds.feature.pal.activities.HowToApplyActivity
import com.dranovan.classifieds.ui.views.TextInputView
import options.ApplyResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** How a job's applicants apply: the employer's website, checked to be an address, or the marketplace. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FieldValueSelectActivityTest.PickerApplication::class)
class HowToApplyActivityTest {
    private fun open() = Robolectric.buildActivity(
        HowToApplyActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), HowToApplyActivity::class.java)
    ).setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun chosen(activity: Activity): ApplyResult {
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        return (result.resultIntent.getSerializableExtra("EXTRA_RESULT") as ArrayList<ApplyResult>).single()
    }

    @Test
    fun websiteIsCheckedBeforeItIsReturned() {
        val activity = open()
        activity.findViewById<RadioButton>(R.id.website_radio).performClick()
        val website = activity.findViewById<TextInputView>(R.id.website_input)
        assertEquals(View.VISIBLE, website.visibility)

        website.setText("not an address")
        activity.findViewById<View>(R.id.done_button).performClick()
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.error_website), website.errorText.text.toString())

        website.setText("https://jobs.example.com/apply")
        activity.findViewById<View>(R.id.done_button).performClick()
        val result = chosen(activity)
        assertEquals("WEBSITE", result.type)
        assertEquals("https://jobs.example.com/apply", result.value)
    }

    @Test
    fun withoutAWebsiteApplicantsApplyThroughTheMarketplace() {
        val activity = open()
        activity.findViewById<View>(R.id.done_button).performClick()
        assertEquals("KSL", chosen(activity).value)
    }
}
