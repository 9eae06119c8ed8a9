/*
 * Signs in as the listing's owner, opens the cancel form for listing 8001 with its business name
 * and email, and drives its Compose fields through ComposeNodes. A first Submit with no reason or
 * address must leave the view model in Invalid, with one missing-field message and both fields
 * flagged. After the toggle and a typed address, a second Submit must reach Submitted, and the
 * back end must then report the listing Canceled.
 */
package com.dranovan.classifieds.feature.mylistings

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import vi.CancelServiceListingState

/**
 * Cancelling a services listing (nothing in the first commit starts the form, and My Listings lists no services
 * listings): the form without a reason or address is refused, then the cancellation reaches the back end.
 */
@RunWith(HostRunner::class)
class CancelServiceListingTest {

    @Test
    fun anIncompleteFormIsRefusedThenTheCancellationIsSent() {
        val backEnd = PlaceAdFromHome.signIn("owner@pinevalleyplumbing.example", "pipes555", "5005")
        val intent = Intent(RuntimeEnvironment.getApplication(), CancelServiceListingActivity::class.java)
            .putExtra("listingIdKey", "8001").putExtra("businessNameKey", "Pine Valley Plumbing")
            .putExtra("emailKey", "owner@pinevalleyplumbing.example")
        val screen = Robolectric.buildActivity(CancelServiceListingActivity::class.java, intent).setup().get()
        val form = ComposeNodes(screen)
        // Looks a field up by its label and reads its EditableText semantics, giving null when the
        // label or its text is absent.
        val value = { label: String -> form.find(label)?.config?.getOrNull(SemanticsProperties.EditableText)?.text }
        // The full name is not among the intent's extras, so waiting for it shows the form has
        // finished filling itself.
        form.waitFor { value("Full name") == "Gus Hale" }
        assertEquals(listOf("Pine Valley Plumbing", "Gus Hale"), listOf(value("Business name"), value("Full name")))

        form.click("Submit")
        // The cast fails the test if the state is anything other than Invalid.
        val refused = screen.viewModel.uiState.value as CancelServiceListingState.Invalid
        assertEquals(listOf(R.string.required_missing), refused.messages)
        assertTrue(refused.input.reasons.isError && refused.input.address.isError)

        form.toggle()
        form.type("Business address", "9 Main St, Provo")
        form.click("Submit")
        waitFor { screen.viewModel.uiState.value is CancelServiceListingState.Submitted }
        assertTrue(screen.viewModel.uiState.value is CancelServiceListingState.Submitted)
        val kept = URL("$backEnd/services/getListing?id=8001").readText()
        // The regex allows any whitespace around the colon, so the check does not depend on how
        // the JSON is spaced; the body is passed as the failure message.
        assertTrue(kept, Regex("\"status\"\\s*:\\s*\"Canceled\"").containsMatchIn(kept))
    }
}
