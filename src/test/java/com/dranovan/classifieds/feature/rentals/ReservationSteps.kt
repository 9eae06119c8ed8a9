package com.dranovan.classifieds.feature.rentals

import android.content.Intent
import com.dranovan.classifieds.feature.rentals.activities.ReserveContactInfoActivity
import com.dranovan.classifieds.feature.rentals.activities.ReserveNowActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

/** The steps of reserving Gus Hale's (5005) pressure washer, as a renter takes them. */
object ReservationSteps {
    private fun intent(type: Class<*>) = Intent(RuntimeEnvironment.getApplication(), type).putExtra("sellerId", "5005")

    /** Picks [first]..[last] in the calendar and applies them; returns the calendar screen. */
    fun pick(first: LocalDate, last: LocalDate): ComposeNodes {
        val reserve = Robolectric.buildActivity(ReserveNowActivity::class.java, intent(ReserveNowActivity::class.java)).setup().get()
        val screen = ComposeNodes(reserve)
        assertTrue(screen.waitFor { reserve.viewModel.calendarState.filledDates.value.isNotEmpty() })
        // The washer is out from yesterday to three days on, and again five and six days on.
        assertTrue(LocalDate.now().plusDays(5) in reserve.viewModel.calendarState.filledDates.value)
        screen.click(first.toString())
        screen.click(last.toString())
        screen.click("Apply")
        return screen
    }

    fun contactScreen(): Pair<ReserveContactInfoActivity, ComposeNodes> {
        val activity = Robolectric.buildActivity(ReserveContactInfoActivity::class.java, intent(ReserveContactInfoActivity::class.java)).setup().get()
        return activity to ComposeNodes(activity)
    }
}
