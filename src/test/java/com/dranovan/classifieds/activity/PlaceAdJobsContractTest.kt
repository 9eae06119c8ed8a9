package com.dranovan.classifieds.activity

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Place an ad in jobs as a member with a prepaid posting contract: the jobs form offers it as the package, chosen first, and the job it covers ($0.00) is posted with no payment taken. */
@RunWith(HostRunner::class)
class PlaceAdJobsContractTest {

    @Test
    fun theMembersContractIsOfferedAsThePackageAndPaysForTheJob() {
        val activity = PlaceAdFromHome.open(Vertical.Jobs) { PlaceAdFromHome.signIn("sales@wasatchmotors.example", "dealer789", "5003") }
        fun <T : View> field(id: Int): T = activity.findViewById(id)
        fun pick(id: Int, key: String, name: String) = field<ExpandOptionButton>(id).setSelectedValues(arrayListOf(SelectValue(key, name)))
        val packages = field<ExpandOptionButton>(R.id.package_button)
        PlaceAdFromHome.waitFor { packages.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, packages.visibility)
        assertEquals("1501" to "10 job postings", packages.getFirstSelectedValue()?.let { it.key to it.name })
        PlaceAdFromHome.waitFor { field<TextView>(R.id.price_header).text.contains("$0.00") }
        assertEquals("Job listings run for 30 days and cost $0.00.", field<TextView>(R.id.price_header).text.toString())

        field<TextInputView>(R.id.edit_job_title).setText("Service Advisor")
        field<TextInputView>(R.id.edit_company_name).setText("Wasatch Motors")
        pick(R.id.job_category_button, "Sales", "Sales")
        field<ExpandTextButton>(R.id.position_description_button).valueText = "Greets customers and writes up repairs."
        field<View>(R.id.full_time_button).performClick()
        pick(R.id.how_to_apply_button, "WEBSITE", "https://wasatchmotors.example/jobs")
        field<TextInputView>(R.id.edit_zip).setText("84601")
        PlaceAdFromHome.waitFor { field<View>(R.id.city_state_button).visibility == View.VISIBLE }
        pick(R.id.city_state_button, "provo-ut", "Provo, UT")
        field<TextInputView>(R.id.edit_contact_name).setText("Dee Fox")
        field<TextInputView>(R.id.edit_contact_email).setText("sales@wasatchmotors.example")
        field<TextInputView>(R.id.edit_phone_number).setText("8015550303")
        field<CheckBox>(R.id.terms_checkbox).isChecked = true
        field<View>(R.id.post_listing_button).performClick()

        PlaceAdFromHome.waitFor { DetailPage.dialogMessage() != null }
        assertEquals(activity.getString(R.string.listing_posted_message), DetailPage.dialogMessage())
    }
}
