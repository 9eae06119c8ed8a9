package com.dranovan.classifieds.feature.pal

import android.view.View
import android.widget.CheckBox
import androidx.viewpager.widget.ViewPager
import cj.RenewListingFragment
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.newSearch.srp.ResultsActivityCompose
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingJobsViewModel
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.widget.PhotoPagerAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import placelisting.ApplyMethodSelected
import placelisting.BackgroundActionRequested
import placelisting.CompanyNameChanged
import placelisting.DescriptionChanged
import placelisting.EmailChanged
import placelisting.EmployerStatusSelected
import placelisting.EmploymentTypeSelected
import placelisting.JobCategorySelected
import placelisting.JobTitleChanged
import placelisting.PayRangeTypeSelected
import placelisting.PhoneChanged
import placelisting.PlaceListingAction
import placelisting.TermsAcceptedChanged
import placelisting.ZipCodeChanged
import srp.SearchResultsFragment
import java.net.URL

/** The jobs form from the jobs site's /sell link: the screen and the form's view model once its choices are in. */
internal fun openJobs(): Pair<PlaceListingActivity, PlaceListingJobsViewModel> {
    val screen = openSell("https://jobs.classifieds.example/sell")
    PlaceAdFromHome.waitFor { screen.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is RenewListingFragment }
    val model = (screen.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as RenewListingFragment).getViewModel()
    PlaceAdFromHome.waitFor { model.uiState.value.input.jobCategory.options.isNotEmpty() && model.uiState.value.input.employerStatus.options.isNotEmpty() }
    return screen to model
}

/** Fills in the job, how to apply (the employer's website) and the contact; [zip], [email] and [phone] as given. */
internal fun fillJob(model: PlaceListingJobsViewModel, zip: String, email: String, phone: String) {
    val send = { action: PlaceListingAction -> model.handleAction(action, false) }
    val input = model.uiState.value.input
    send(JobTitleChanged("Line Cook"))
    send(CompanyNameChanged("Canyon Grill"))
    send(JobCategorySelected(input.jobCategory.options.first { it.label == "Sales" }))
    send(EmploymentTypeSelected(input.employmentType.options.first { it.label == "Part-Time" }))
    send(EmployerStatusSelected(input.employerStatus.options.first()))
    send(DescriptionChanged("Prep and cook on the evening line."))
    send(ZipCodeChanged(zip))
    send(ApplyMethodSelected(input.applyMethod.options.first { it.value == "WEBSITE" }, "https://canyongrill.example/apply"))
    send(EmailChanged(email))
    send(PhoneChanged(phone))
    send(TermsAcceptedChanged(true))
}

/**
 * Place a job ad from the jobs site's /sell link: an empty form is refused, then the job with how to apply, a promo code
 * taking all it costs, is checked out and posted, with no general pricing step after it; it is kept under the names the
 * app reads a job by, with its photo as one address, so My Listings, the job's page and its Edit show it; the photo replaced
 * on Edit becomes the job's main image, as the compose results show it.
 */
@RunWith(HostRunner::class)
class PlaceListingJobsTest {
    companion object {
        /** The back end is up when the app starts, so the job categories are stored before Edit reads the job. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun aJobWithHowToApplyIsRefusedIncompleteThenPostedFreeWithAPromoCode() {
        val backEnd = PlaceAdFromHome.signIn()
        val (screen, model) = openJobs()
        // A new ad starts with the signed-in member as its contact.
        assertEquals("ann@example.com", model.uiState.value.input.email.value)

        model.handleAction(BackgroundActionRequested("post", false), false)
        PlaceAdFromHome.waitFor { model.uiState.value.errorMessages.isNotEmpty() }
        assertEquals(listOf(R.string.value_required, R.string.valid_zip_code), model.uiState.value.errorMessages)
        assertTrue(model.uiState.value.input.jobTitle.isError && model.uiState.value.input.termsAccepted.isError)
        assertFalse(screen.isFinishing)

        fillJob(model, "84101", "cook@canyongrill.example", "801-555-0199")
        PlaceAdFromHome.waitFor { model.uiState.value.extras != null }
        val form = ComposeNodes(screen)
        // An hourly pay range (its menu as the view model takes it) and the email shown, on the form.
        model.handleAction(PayRangeTypeSelected(model.uiState.value.input.payRangeType.options.first { it.value == "hourly" }), false)
        form.type(screen.getString(R.string.pal_job_pay_from), "19")
        form.type(screen.getString(R.string.pal_job_pay_to), "26.50")
        form.toggle()
        form.type(screen.getString(R.string.pal_job_promo_code), "FREEJOB")
        form.click(screen.getString(R.string.pal_job_promo_apply))
        assertTrue(form.texts().toString(), form.waitFor { "Job listings run for 60 days and cost \$0.00." in form.texts() })
        pickPhoto(screen, "grill.png")
        model.handleAction(BackgroundActionRequested("post", false), false)
        PlaceAdFromHome.waitFor { screen.isFinishing }
        assertNull(shadowOf(screen).nextStartedActivity)

        val id = shadowOf(screen).resultIntent.getStringExtra("listingId")
        val kept = URL("$backEnd/classifieds/jobs/getListing?id=$id").readText()
        assertTrue(kept, kept.contains("Line Cook") && kept.contains("\"jobType\":\"pt\"") && kept.contains("https://canyongrill.example/apply") &&
            kept.contains("Salt Lake City") && kept.contains("\"status\":\"Active\"") &&
            kept.contains("\"hourlyFrom\":\"19\",\"hourlyTo\":\"26.50\""))
        // The photo picked on the form reached the back end with the job.
        assertEquals(kept, 1, keptPhotos(kept).size)
        val photo = keptPhotos(kept)[0]

        // My Listings -> Jobs, the job's page and its Edit read it back as typed: its title first, its pay and type, an Email button,
        // Apply opening the link, and the photo, kept as one address as a job's is.
        val mine = PlaceAdFromHome.myListings(Vertical.Jobs) { backEnd }
        val view = { PlaceAdFromHome.rowButton(mine, "Line Cook", R.id.button_view) }
        PlaceAdFromHome.waitFor { view() != null }
        assertTrue(DetailPage.texts(mine.findViewById(android.R.id.content)).toString(), view() != null)
        val image = PlaceAdFromHome.rowButton(mine, "Line Cook", R.id.image) as SimpleDraweeView
        assertTrue(image.controller.toString(), "uri=$photo" in image.controller.toString())
        view()!!.performClick()
        val page = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        val email = page.findViewById<View>(R.id.button_email_wrapper)
        PlaceAdFromHome.waitFor { email.visibility == View.VISIBLE }
        val shown = DetailPage.texts(page.window.decorView)
        assertEquals(shown.toString(), "Line Cook", shown.first { it.isNotBlank() })
        assertEquals(View.VISIBLE, email.visibility)
        assertTrue(shown.toString(), shown.any { "\$19 - \$26 /hour" in it } && shown.any { "Part-Time" in it })
        assertEquals(1, (page.findViewById<ViewPager>(R.id.pager_photos).adapter as PhotoPagerAdapter).itemCount)
        page.findViewById<View>(R.id.button_apply_now).performClick()
        assertEquals("https://canyongrill.example/apply", shadowOf(page).nextStartedActivity?.dataString)
        PlaceAdFromHome.rowButton(mine, "Line Cook", R.id.button_edit)!!.performClick()
        val edit = Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        val photos = { edit.findViewById<AddImagesView>(R.id.add_photo).photos.map { it.url } }
        PlaceAdFromHome.waitFor { photos().isNotEmpty() }
        assertEquals(listOf(photo), photos())

        // Its photo replaced on Edit and saved: the back end's main image, which the compose results show, is the new one.
        PlaceAdFromHome.removePhoto(edit, 0)
        PlaceAdFromHome.addGalleryPhoto(edit, "counter.png")
        edit.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        edit.findViewById<View>(R.id.post_listing_button).performClick()
        val replaced = { keptPhotos(URL("$backEnd/classifieds/jobs/getListing?id=$id").readText()) - photo }
        PlaceAdFromHome.waitFor { replaced().isNotEmpty() }
        val config = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("composeResultsEnabled_jobs" to true))
        PlaceAdFromHome.waitFor { config.isComplete }
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        val results = Robolectric.buildActivity(ResultsActivityCompose::class.java, started(ResultsActivityCompose::class.java)).setup().get()
        val list = results.supportFragmentManager.findFragmentById(R.id.container) as SearchResultsFragment
        PlaceAdFromHome.waitFor { list.listings.any { it.title == "Line Cook" } }
        assertEquals(replaced(), listOf(list.listings.first { it.title == "Line Cook" }.primaryImage.url))
    }
}

/**
 * A job that costs (the back end's cart: $99.00) shows its price and run on its form, and Post is refused with the
 * back end's message while payments go unpaid: the job is not live and no general pricing step opens. Apply shows a
 * refused promo code's message at once; a taken code's quote clears it, and the job posted under it runs as quoted.
 */
@RunWith(HostRunner::class)
class PlaceListingJobsUnpaidTest {

    @Test
    fun aJobThatCostsAndAWrongPromoCodeAreRefusedThenAFreeJobRunsAsQuoted() {
        val backEnd = PlaceAdFromHome.signIn()
        val (screen, model) = openJobs()
        val form = ComposeNodes(screen)
        assertTrue(form.texts().toString(), form.waitFor { "Job listings run for 60 days and cost \$99.00." in form.texts() })
        fillJob(model, "84101", "cook@canyongrill.example", "801-555-0199")
        PlaceAdFromHome.waitFor { model.uiState.value.extras != null }
        form.click(screen.getString(R.string.pal_job_post))
        assertTrue(form.texts().toString(), form.waitFor { "Payment was not taken." in form.texts() })
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(URL("$backEnd/classifieds/jobs/search?keyword=Line%20Cook").readText().contains("Canyon Grill"))

        form.type(screen.getString(R.string.pal_job_promo_code), "FREEJB")
        form.click(screen.getString(R.string.pal_job_promo_apply))
        assertTrue(form.texts().toString(), form.waitFor { "That promo code is not valid." in form.texts() })
        form.type(screen.getString(R.string.pal_job_promo_code), "FREEJOB")
        form.click(screen.getString(R.string.pal_job_promo_apply))
        assertTrue(form.texts().toString(), form.waitFor { "Job listings run for 60 days and cost \$0.00." in form.texts() })
        assertFalse(form.texts().toString(), "That promo code is not valid." in form.texts())
        form.click(screen.getString(R.string.pal_job_post))
        PlaceAdFromHome.waitFor { screen.isFinishing }
        val id = shadowOf(screen).resultIntent.getStringExtra("listingId")
        val kept = JSONObject(URL("$backEnd/classifieds/jobs/getListing?id=$id").readText()).let { it.optJSONObject("response") ?: it }
        assertEquals(60 * 86400.0, (kept.getLong("expireTime") - kept.getLong("displayTime")).toDouble(), 1.0)
    }
}

/** The jobs form refuses a wrong zip, email and phone, each with its own message, and flags only those fields. */
@RunWith(HostRunner::class)
class PlaceListingJobsRefusalTest {

    @Test
    fun aWrongZipEmailAndPhoneAreEachRefused() {
        PlaceAdFromHome.signIn()
        val (screen, model) = openJobs()
        fillJob(model, "8410", "cook@canyongrill", "555-0199")
        model.handleAction(BackgroundActionRequested("post", false), false)
        PlaceAdFromHome.waitFor { model.uiState.value.errorMessages.isNotEmpty() }

        val input = model.uiState.value.input
        assertEquals(listOf(R.string.valid_zip_code, R.string.account_entry_errorInvalidEmail, R.string.account_entry_errorInvalidPhone),
            model.uiState.value.errorMessages)
        assertTrue(input.zipCode.isError && input.email.isError && input.phone.isError)
        assertFalse(input.jobTitle.isError || input.companyName.isError)
        assertFalse(screen.isFinishing)
    }
}
