/*
 * Checks that the new-results debug screen's category switches write to shared preferences only
 * after Use Custom SRP Json is switched on.
 */
package com.dranovan.classifieds.feature.debug

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The new-results debug screen stores the categories switched on, once its custom JSON is on. */
@RunWith(HostRunner::class)
class DebugNewSrpActivityTest {

    @Test
    fun theCategorySwitchesAreStoredOnceTheCustomJsonIsOn() {
        val screen = Robolectric.buildActivity(DebugNewSrpActivity::class.java).setup().get()
        val nodes = ComposeNodes(screen)
        // waitFor returns whether the node appeared, and the shown texts become the failure
        // message.
        assertTrue(nodes.texts().toString(), nodes.waitFor { nodes.find("cars") != null })
        // The cars switch stays disabled until the custom JSON switch is on.
        assertTrue(SemanticsProperties.Disabled in nodes.find("cars")!!.config)
        nodes.click("Use Custom SRP Json")
        nodes.click("cars")
        val stored = screen.getSharedPreferences("app_data", Context.MODE_PRIVATE).getString("debug_custom_srp_json", null)
        // After the cars switch is clicked, the stored JSON holds cars as 1 and classifieds as 0.
        assertEquals("{\"classifieds\":0,\"cars\":1}", stored)
    }
}
