/*
 * Checks that a value typed into the stacked-messages screen is kept. A second, separate instance
 * of the screen must show it again. The first screen is waited on until "Caramel" appears, and the
 * second until its Interval field reads "5".
 */
package com.dranovan.classifieds.feature.debug

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The stacked-message intervals: an edited value is kept and shown when the screen opens again. */
@RunWith(HostRunner::class)
class DebugStackedMessagesTest {

    /**
     * Returns the editable text of the node found by label, or null when there is no such node or
     * it has no editable text.
     */
    private fun field(screen: ComposeNodes, label: String): String? =
        screen.find(label)?.config?.getOrNull(SemanticsProperties.EditableText)?.text

    @Test
    fun anEditedIntervalIsKept() {
        StubBackend.start()
        val first = ComposeNodes(Robolectric.buildActivity(DebugStackedMessagesActivity::class.java).setup().get())
        // "Caramel" is taken as the sign that the screen has loaded; the fields are read only
        // after it appears.
        first.waitFor { first.texts().contains("Caramel") }
        assertEquals("", field(first, "Interval"))
        first.type("Interval", "5")
        // A count containing a non-digit is typed; the reopened screen must show Count empty, so
        // this value is not kept.
        first.type("Count", "3x")
        assertEquals("5", field(first, "Interval"))

        // A new activity instance shares no state with the first, so the "5" it shows must come
        // from storage.
        val again = ComposeNodes(Robolectric.buildActivity(DebugStackedMessagesActivity::class.java).setup().get())
        again.waitFor { field(again, "Interval") == "5" }
        assertEquals("5", field(again, "Interval"))
        assertEquals("", field(again, "Count"))
    }
}
