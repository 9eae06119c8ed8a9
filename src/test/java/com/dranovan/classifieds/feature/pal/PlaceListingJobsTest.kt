package com.dranovan.classifieds.feature.pal

import cj.RenewListingFragment
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingPricingActivity
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingJobsViewModel
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
import placelisting.PhoneChanged
import placelisting.PlaceListingAction
import placelisting.TermsAcceptedChanged
import placelisting.ZipCodeChanged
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
    send(EmploymentTypeSelected(input.employmentType.options.first { it.value == "Part-Time" }))
    send(EmployerStatusSelected(input.employerStatus.options.first()))
    send(DescriptionChanged("Prep and cook on the evening line."))
    send(ZipCodeChanged(zip))
    send(ApplyMethodSelected(input.applyMethod.options.first { it.value == "WEBSITE" }, "https://canyongrill.example/apply"))
    send(EmailChanged(email))
    send(PhoneChanged(phone))
    send(TermsAcceptedChanged(true))
}

/** Place a job ad from the jobs site's /sell link: an empty form is refused, then the job with how to apply is posted and goes on to pricing. */
@RunWith(HostRunner::class)
class PlaceListingJobsTest {

    @Test
    fun aJobWithHowToApplyIsRefusedIncompleteThenPostedAndPriced() {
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
        model.handleAction(BackgroundActionRequested("post", false), false)
        PlaceAdFromHome.waitFor { screen.isFinishing }
        assertEquals(PlaceListingPricingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        val id = shadowOf(screen).resultIntent.getStringExtra("listingId")
        val kept = URL("$backEnd/classifieds/jobs/getListing?id=$id").readText()
        assertTrue(kept, kept.contains("Line Cook") && kept.contains("Part-Time") && kept.contains("https://canyongrill.example/apply") &&
            kept.contains("Salt Lake City"))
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
