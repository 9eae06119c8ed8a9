package com.dranovan.classifieds.activity

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Year

/** The older jobs form (My Listings -> Jobs -> Create) as Wasatch Motors, a member with a prepaid posting contract. */
private fun openAsContractHolder(): PlaceAdActivity {
    val activity = PlaceAdFromHome.open(Vertical.Jobs) { PlaceAdFromHome.signIn("sales@wasatchmotors.example", "dealer789", "5003") }
    PlaceAdFromHome.waitFor { activity.findViewById<View>(R.id.package_button).visibility == View.VISIBLE }
    return activity
}

/** Fills the job's own fields and [billing], accepts the terms and posts. */
private fun fillAndPost(activity: PlaceAdActivity, billing: () -> Unit = {}) {
    fun <T : View> field(id: Int): T = activity.findViewById(id)
    fun pick(id: Int, key: String, name: String) = field<ExpandOptionButton>(id).setSelectedValues(arrayListOf(SelectValue(key, name)))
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
    billing()
    field<CheckBox>(R.id.terms_checkbox).isChecked = true
    field<View>(R.id.post_listing_button).performClick()
}

/** Opens [buttonId]'s picker on [form] and taps the row that reads [row], if one does; gives the rows as they read. */
private fun choose(form: PlaceAdActivity, buttonId: Int, row: String): List<String> {
    form.findViewById<View>(buttonId).performClick()
    val pick = shadowOf(form).nextStartedActivityForResult
    val picker = Robolectric.buildActivity(FieldValueSelectActivity::class.java, pick.intent).setup().get()
    PlaceAdFromHome.waitFor { (picker.adapter?.count ?: 0) > 0 }
    val list = picker.findViewById<ListView>(R.id.listView)
    val views = (0 until picker.adapter!!.count).map { picker.adapter!!.getView(it, null, list) }
    val rows = views.map { it.findViewById<TextView>(R.id.value_name).text.toString() }
    if (row in rows) {
        list.performItemClick(views[rows.indexOf(row)], rows.indexOf(row), 0)
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }
    return rows
}

/** The contract is offered as the package, chosen first, with its postings left; the job it covers ($0.00) is posted with no payment taken and uses one of them. */
@RunWith(HostRunner::class)
class PlaceAdJobsContractTest {

    @Test
    fun theMembersContractIsOfferedAsThePackageAndPaysForTheJob() {
        val activity = openAsContractHolder()
        val packages = activity.findViewById<ExpandOptionButton>(R.id.package_button)
        assertEquals("1501" to "10 job postings (7 left)", packages.getFirstSelectedValue()?.let { it.key to it.name })
        PlaceAdFromHome.waitFor { activity.findViewById<TextView>(R.id.price_header).text.contains("$0.00") }
        assertEquals("Job listings run for 60 days and cost $0.00.", activity.findViewById<TextView>(R.id.price_header).text.toString())

        fillAndPost(activity)
        PlaceAdFromHome.waitFor { DetailPage.dialogMessage() != null }
        assertEquals(activity.getString(R.string.listing_posted_message), DetailPage.dialogMessage())
        val again = Robolectric.buildActivity(PlaceAdActivity::class.java, activity.intent).setup().get()
        val left = again.findViewById<ExpandOptionButton>(R.id.package_button)
        PlaceAdFromHome.waitFor { left.visibility == View.VISIBLE }
        assertEquals("10 job postings (6 left)", left.getFirstSelectedValue()?.name)
    }
}

/** The package picker's first row reads Standard Posting; picked, the job costs, the card's month, year and state come from their pickers, and Post reaches the payment, which the back end refuses (unpaid). */
@RunWith(HostRunner::class)
class PlaceAdJobsStandardPostingTest {

    @Test
    fun standardPostingIsNamedAndItsCardReachesThePayment() {
        val activity = openAsContractHolder()
        assertEquals("Standard Posting", choose(activity, R.id.package_button, "Standard Posting").first())
        PlaceAdFromHome.waitFor { activity.findViewById<View>(R.id.billing_fields_wrapper).visibility == View.VISIBLE }
        fillAndPost(activity) {
            activity.findViewById<TextInputView>(R.id.edit_billing_card_number).setText("4111111111111111")
            activity.findViewById<TextInputView>(R.id.edit_billing_security_code).setText("123")
            assertEquals((1..12).map { "%02d".format(it) }, choose(activity, R.id.billing_expiration_month_button, "09"))
            val year = Year.now().value.toString()
            assertEquals(year, choose(activity, R.id.billing_expiration_year_button, year).first())
            activity.findViewById<TextInputView>(R.id.edit_billing_address_1).setText("1200 University Ave")
            activity.findViewById<TextInputView>(R.id.edit_billing_city).setText("Provo")
            assertEquals(51, choose(activity, R.id.billing_state_button, "Utah").size)
        }
        val refusal = { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } }
        PlaceAdFromHome.waitFor { refusal() == "Payment was not taken." }
        assertEquals("Payment was not taken.", refusal())
    }
}
