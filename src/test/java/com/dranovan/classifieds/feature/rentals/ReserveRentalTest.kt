/*
 * Drives a rental reservation from start to finish against the stub back end. The two days are
 * picked starting eight days ahead and are formatted twice: as the calendar's short range and as
 * the form's long weekday range. Both checks therefore follow today's date. The rules screen is
 * built on its own. The contact form is filled and sent through its view model. The owner then
 * signs in, and the scheduler's pending list is polled until the renter appears.
 */
package com.dranovan.classifieds.feature.rentals

import com.dranovan.classifieds.feature.rentals.ReservationSteps.contactScreen
import com.dranovan.classifieds.feature.rentals.ReservationSteps.pick
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.rentals.activities.RentalSchedulerActivity
import com.dranovan.classifieds.feature.rentals.activities.RulesAndPoliciesActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Reserving Gus Hale's (5005) pressure washer: pick free days in his calendar, read his rules, give
 * contact details and send; the back end keeps the (pending) reservation.
 */
@RunWith(HostRunner::class)
class ReserveRentalTest {
    /**
     * Started once for the class, before any activity is built, so every screen in the test works
     * against the same running stub.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun backEnd() {
            StubBackend.start()
        }
    }

    @Test
    fun reservesFreeDaysWithContactDetailsAndShowsTheOwnersRules() {
        // Starting eight days out keeps the picked range in the future on any run date. The last
        // day is the next one, so the calendar summary reads "2 days".
        val first = LocalDate.now().plusDays(8)
        val last = first.plusDays(1)
        val calendar = pick(first, last)
        val day = DateTimeFormatter.ofPattern("MMM d")
        assertTrue(calendar.texts().toString(), "2 days: ${day.format(first)} - ${day.format(last)}" in calendar.texts())

        val rules = ComposeNodes(Robolectric.buildActivity(RulesAndPoliciesActivity::class.java).setup().get())
        assertTrue(rules.texts().containsAll(listOf("Clean it before you return it", "No late returns", "Bring your own gas")))

        val (contact, form) = contactScreen()
        val format = DateTimeFormatter.ofPattern("EEEE, MMMM d")
        // The range is split over two lines and only the last day carries the year, so a range
        // across New Year matches on the last day's year.
        assertTrue("${format.format(first)} -\n${format.format(last)}, ${last.year}" in form.texts())
        form.type("Name*", "Ann Parker")
        form.type("Email*", "ann@example.com")
        form.type("Phone*", "801-555-0101")
        form.toggle()
        contact.viewModel.submit()
        assertTrue(form.waitFor { "You're all set!" in form.texts() })
        assertTrue("ann@example.com" in form.texts())

        // The owner's scheduler lists the pending reservation by its days.
        PlaceAdFromHome.signIn("owner@pinevalleyplumbing.example", "pipes555", "5005")
        val scheduler = Robolectric.buildActivity(RentalSchedulerActivity::class.java).setup().get()
        val pending = { scheduler.viewModel.pending.value.map { it.toString() } }
        // The wait's result is ignored. If it times out, the next assertion fails and prints the
        // pending list it saw.
        form.waitFor { pending().any { "Ann Parker" in it } }
        assertTrue(pending().toString(), "Pressure washer: Ann Parker, ${day.format(first)} - ${day.format(last)}" in pending())
    }
}
