package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.view.TextInputView
import com.google.gson.JsonObject
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.net.URL
import java.time.Year

/** The older jobs form (My Listings -> Jobs -> Create) as Wasatch Motors, a member with a prepaid posting contract. */
private fun openAsContractHolder(): PlaceAdActivity {
    val activity = PlaceAdFromHome.open(Vertical.Jobs) { PlaceAdFromHome.signIn("sales@wasatchmotors.example", "dealer789", "5003") }
    PlaceAdFromHome.waitFor { activity.findViewById<View>(R.id.package_button).visibility == View.VISIBLE }
    return activity
}

/** Fills the job's own fields (Part time, paid 19 to 26 an hour, its education, experience and two perks picked from their lists) and [billing], accepts the terms and posts. */
private fun fillAndPost(activity: PlaceAdActivity, billing: () -> Unit = {}) {
    fun <T : View> field(id: Int): T = activity.findViewById(id)
    fun pick(id: Int, key: String, name: String) = field<ExpandOptionButton>(id).setSelectedValues(arrayListOf(SelectValue(key, name)))
    field<TextInputView>(R.id.edit_job_title).setText("Service Advisor")
    field<TextInputView>(R.id.edit_company_name).setText("Wasatch Motors")
    pick(R.id.job_category_button, "Sales", "Sales")
    field<ExpandTextButton>(R.id.position_description_button).valueText = "Greets customers and writes up repairs."
    field<View>(R.id.part_time_button).performClick()
    field<View>(R.id.pay_range_hourly_button).performClick()
    field<TextInputView>(R.id.edit_pay_from).setText("19")
    field<TextInputView>(R.id.edit_pay_to).setText("26")
    choose(activity, R.id.education_lvl_button, "Bachelor's Degree")
    choose(activity, R.id.years_of_experience_button, "3-5 Years")
    choose(activity, R.id.company_perks, "Health Insurance", "401k")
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

/** Opens [buttonId]'s picker on [form] and taps the rows that read [row], if any do (several: then Done); gives the rows as they read. */
internal fun choose(form: Activity, buttonId: Int, vararg row: String): List<String> {
    form.findViewById<View>(buttonId).performClick()
    val pick = shadowOf(form).nextStartedActivityForResult
    val picker = Robolectric.buildActivity(FieldValueSelectActivity::class.java, pick.intent).setup().get()
    PlaceAdFromHome.waitFor { (picker.adapter?.count ?: 0) > 0 }
    val list = picker.findViewById<ListView>(R.id.listView)
    val views = (0 until picker.adapter!!.count).map { picker.adapter!!.getView(it, null, list) }
    val rows = views.map { it.findViewById<TextView>(R.id.value_name).text.toString() }
    row.filter { it in rows }.forEach { list.performItemClick(views[rows.indexOf(it)], rows.indexOf(it), 0) }
    if (row.size > 1) shadowOf(picker).clickMenuItem(R.id.menu_done)
    if (picker.isFinishing) shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    return rows
}

/**
 * The contract is offered as the package, chosen first, with its postings left; the job it covers ($0.00) is posted with no payment taken
 * and uses one of them. The back end keeps the job's type, pay, education, experience and perks; My Listings' View shows its pay and type,
 * and Edit of the member's older job shows its own; its Save changes that job and Refresh renews it, under its id.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class PlaceAdJobsContractTest {
    companion object {
        /** The back end is up when the app starts, so the job categories are stored before the older job is read. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun theMembersContractIsOfferedAsThePackageAndPaysForTheJob() {
        val activity = openAsContractHolder()
        val packages = activity.findViewById<ExpandOptionButton>(R.id.package_button)
        assertEquals("1501" to "10 job postings (7 left)", packages.getFirstSelectedValue()?.let { it.key to it.name })
        PlaceAdFromHome.waitFor { activity.findViewById<TextView>(R.id.price_header).text.contains("$0.00") }
        assertEquals("Job listings run for 60 days and cost $0.00.", activity.findViewById<TextView>(R.id.price_header).text.toString())

        // A phone typed to its third digit is taken back with a backspace.
        val phone = activity.findViewById<TextInputView>(R.id.edit_phone_number).editText
        phone.setText("801")
        phone.text!!.delete(phone.length() - 1, phone.length())
        assertEquals("80", phone.text.toString())
        fillAndPost(activity)
        PlaceAdFromHome.waitFor { DetailPage.dialogMessage() != null }
        assertEquals(activity.getString(R.string.listing_posted_message), DetailPage.dialogMessage())
        val again = Robolectric.buildActivity(PlaceAdActivity::class.java, activity.intent).setup().get()
        val left = again.findViewById<ExpandOptionButton>(R.id.package_button)
        PlaceAdFromHome.waitFor { left.visibility == View.VISIBLE }
        assertEquals("10 job postings (6 left)", left.getFirstSelectedValue()?.name)

        val kept = URL("${StubBackend.start()}/classifieds/jobs/search?keyword=Service%20Advisor").readText()
        listOf("\"jobType\":\"pt\"", "\"educationLevel\":\"1\"", "\"yearsOfExperience\":\"3\"", "\"companyPerks\":[\"Health Insurance\",\"401k\"]",
            "\"payRangeType\":\"hourly\"", "\"hourlyFrom\":\"19\"", "\"hourlyTo\":\"26\"").forEach { assertTrue(kept, kept.contains(it)) }

        shadowOf(again).clearNextStartedActivities() // the pickers the form opened
        val mine = PlaceAdFromHome.myListings(Vertical.Jobs) { "" }
        fun open(title: String, button: Int): Intent {
            PlaceAdFromHome.waitFor { PlaceAdFromHome.rowButton(mine, title, button) != null }
            PlaceAdFromHome.rowButton(mine, title, button)!!.performClick()
            return shadowOf(mine).nextStartedActivity
        }
        val page = Robolectric.buildActivity(ListingDetailActivity::class.java, open("Service Advisor", R.id.button_view)).setup().get()
        PlaceAdFromHome.waitFor { "Part-Time" in DetailPage.texts(page.window.decorView) }
        val shown = DetailPage.texts(page.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("$19 - $26 /hour", "Part-Time", "3-5 Years")))

        // A job posted under five minutes ago can't be edited yet (ListingHelper.canEditListing): Edit opens the member's older job.
        val editing = open("Auto Technician", R.id.button_edit)
        val edit = Robolectric.buildActivity(PlaceAdActivity::class.java, editing).setup().get()
        PlaceAdFromHome.waitFor { edit.findViewById<TextInputView?>(R.id.edit_job_title)?.text.toString() == "Auto Technician" }
        fun <T : View> field(id: Int): T = edit.findViewById(id)
        assertEquals(listOf(true, true), listOf(field<CompoundButton>(R.id.full_time_button).isChecked, field<CompoundButton>(R.id.pay_range_salary_button).isChecked))
        assertEquals(listOf("$48,000", "$62,000"), listOf(field<TextInputView>(R.id.edit_pay_from).text.toString(), field<TextInputView>(R.id.edit_pay_to).text.toString()))
        assertEquals(listOf("High School", "3-5 Years experience", "Health Insurance, 401k"),
            listOf(R.id.education_lvl_button, R.id.years_of_experience_button, R.id.company_perks).map { DetailPage.texts(field(it)).last() })

        // Edit's Save changes the job under its id, free; Refresh (its row's button: the same form, EXTRA_IS_RENEW) renews it on a posting.
        choose(edit, R.id.company_perks, "401k", "Flexible Hours")
        field<CheckBox>(R.id.terms_checkbox).isChecked = true
        field<View>(R.id.post_listing_button).performClick()
        val jobs = { URL("${StubBackend.start()}/classifieds/jobs/search?keyword=Auto%20Technician").readText() }
        PlaceAdFromHome.waitFor { "Flexible Hours" in jobs() }
        val renew = Robolectric.buildActivity(PlaceAdActivity::class.java, editing.putExtra("EXTRA_IS_RENEW", true)).setup().get()
        PlaceAdFromHome.waitFor { renew.findViewById<TextView>(R.id.price_header).text.contains("$0.00") }
        assertEquals("10 job postings (6 left)", renew.findViewById<ExpandOptionButton>(R.id.package_button).getFirstSelectedValue()?.name)
        renew.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        val edited = jobs()
        renew.findViewById<View>(R.id.post_listing_button).performClick()
        PlaceAdFromHome.waitFor { jobs() != edited }
        assertEquals(listOf("\"id\":\"7001\""), Regex("\"id\":\"\\d+\"").findAll(jobs()).map { it.value }.toList())
    }
}

/** The package picker's first row reads Standard Posting; picked, the job costs, the card's month, year and state come from their pickers and are posted, and Post reaches the payment, which the back end refuses (unpaid). */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
class PlaceAdJobsStandardPostingTest {

    @Test
    fun standardPostingIsNamedAndItsCardReachesThePayment() {
        val activity = openAsContractHolder()
        val posted = object {
            var billing: JsonObject? = null
            @Subscribe
            fun onPost(post: JobRequestEvents.PostListing) { billing = JobListing.toJsonForPost(post.listing).asJsonObject.getAsJsonObject("billingInfo") }
        }
        ApiBus.register(posted)
        val types = listOf(R.id.part_time_button, R.id.full_time_button, R.id.contract_button, R.id.temporary_button).map { activity.findViewById<TextView>(it) }
        assertEquals(listOf("Part-Time", "Full-Time", "Contract", "Temporary").map { it to 1 }, types.map { it.text.toString() to it.lineCount })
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
        assertEquals(listOf("09", Year.now().value.toString(), "UT"), listOf("month", "year", "billState").map { posted.billing?.get(it)?.asString })
    }
}
