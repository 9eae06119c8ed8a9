package com.dranovan.classifieds.feature.rentals

import com.dranovan.classifieds.feature.rentals.ReservationSteps.contactScreen
import com.dranovan.classifieds.feature.rentals.ReservationSteps.pick
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate

/** What a reservation is refused for: a missing field (nothing is sent), and days already taken. */
@RunWith(HostRunner::class)
class ReservationRulesTest {
    @Test
    fun aMissingFieldOrTakenDaysAreRefused() {
        StubBackend.start()
        pick(LocalDate.now().plusDays(10), LocalDate.now().plusDays(11))
        val (contact, form) = contactScreen()
        form.type("Name*", "Ben Ortiz")
        form.type("Email*", "ben@example.com")
        form.toggle()
        // No phone: the form says so and sends nothing.
        contact.viewModel.submit()
        assertTrue(form.waitFor { "Please fill in the required fields marked in red." in form.texts() })
        assertEquals(null, contact.viewModel.contactSubmitResult.value)

        form.type("Phone*", "8015550202")
        contact.viewModel.submit()
        assertTrue(form.waitFor { "You're all set!" in form.texts() })
        // The same days again: the owner's calendar has them now.
        val (again, againForm) = contactScreen()
        againForm.type("Name*", "Cy Young")
        againForm.type("Email*", "cy@example.com")
        againForm.type("Phone*", "8015550303")
        againForm.toggle()
        again.viewModel.submit()
        assertTrue(againForm.waitFor { "Something went wrong" in againForm.texts() })
    }
}
