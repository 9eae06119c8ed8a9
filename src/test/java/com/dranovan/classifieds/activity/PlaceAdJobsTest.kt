package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Place an ad in jobs: how to apply is chosen on its own screen; posting with required fields empty is refused. */
@RunWith(HostRunner::class)
class PlaceAdJobsTest {

    @Test
    fun howToApplyIsChosenAndAnIncompleteJobIsRefused() {
        val activity = PlaceAdFromHome.open(Vertical.Jobs)
        activity.findViewById<View>(R.id.how_to_apply_button).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(HowToApplyActivity::class.java.name, pick.intent.component?.className)
        val apply = Robolectric.buildActivity(HowToApplyActivity::class.java, pick.intent).setup().get()
        apply.findViewById<RadioButton>(R.id.apply_through_site_button).apply { isChecked = true; performClick() }
        apply.findViewById<TextInputView>(R.id.edit_website_address).setText("https://jobs.example.com/apply")
        apply.findViewById<View>(R.id.enter_button).performClick()
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(apply).resultIntent)
        PlaceAdFromHome.waitFor { activity.findViewById<ExpandOptionButton>(R.id.how_to_apply_button).getSelectedValues().isNotEmpty() }
        assertEquals("https://jobs.example.com/apply", activity.findViewById<ExpandOptionButton>(R.id.how_to_apply_button).getFirstSelectedValue()?.name)

        activity.findViewById<View>(R.id.post_listing_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val refusal = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.please_fill_required_fields), refusal.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString())
        assertFalse(activity.isFinishing)
    }
}
