/*
 * Signs the member in, opens Saved Searches, and sets the listed search's alert frequency to
 * weekly by handing the screen a picker result; an Otto subscriber on ApiBus signals when the
 * update response arrives. A freshly opened list must then show the weekly label. Its Alerts
 * button must start AlertListingsActivity for saved search 1101, whose screen lists the bike from
 * the back end.
 */
package com.dranovan.classifieds.feature.navigation

import android.app.Activity
import android.content.Intent
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.feature.alerts.AlertListingsActivity
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.navigation.SavedScreens.screen
import com.dranovan.classifieds.feature.navigation.SavedScreens.started
import com.dranovan.classifieds.feature.navigation.SavedScreens.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.RemoteSavedSearch
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A saved search's alert frequency is stored on the back end, and its alerts list the new listings. */
@RunWith(HostRunner::class)
class SavedSearchAlertsTest {
    @Test
    fun aSavedSearchsAlertFrequencyIsStoredAndItsAlertsOpen() {
        SavedScreens.signIn()
        val saved = SavedScreens.savedSearches()
        assertTrue(screen(saved).toString(), "Bikes in Provo" in screen(saved))

        saved.findViewById<View>(R.id.button_alerts_frequency).performClick()
        val picker = started(saved, FieldValueSelectActivity::class.java)!!
        // Keeps only the weekly entry of the frequency options, the same values the picker offers,
        // so the result carries just that choice.
        val weekly = RemoteSavedSearch.getFrequencySelectValues(saved).filter { it.key == RemoteSavedSearch.NOTIFICATION_FREQUENCY_WEEKLY }
        var stored = false
        val update = object {
            @Subscribe
            fun onStored(response: KslResponseEvents.UpdateAlertSettings) { stored = true }
        }
        // Registered before the result is delivered, so the UpdateAlertSettings event cannot be
        // posted before anything listens.
        ApiBus.register(update)
        // Feeds the picker's answer back as if the user chose weekly; the list goes in as an
        // ArrayList under EXTRA_RESULT.
        shadowOf(saved).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("EXTRA_RESULT", ArrayList(weekly)))
        waitFor { stored }
        // Unregistered so the subscriber does not outlive the test on the shared bus.
        ApiBus.unregister(update)

        // A fresh screen reads the saved search back from the back end.
        val reread = SavedScreens.savedSearches()
        waitFor { saved.getString(R.string.weekly) in screen(reread) }
        assertTrue(screen(reread).toString(), saved.getString(R.string.weekly) in screen(reread))

        reread.findViewById<View>(R.id.button_alerts).performClick()
        val alerts = started(reread, AlertListingsActivity::class.java)!!
        assertEquals("1101", alerts.getStringExtra("EXTRA_SAVED_SEARCH_ID"))
        val list = Robolectric.buildActivity(AlertListingsActivity::class.java, alerts).setup().get()
        waitFor { "Mountain bike, 29 inch" in screen(list) }
        assertTrue(screen(list).toString(), "Mountain bike, 29 inch" in screen(list))
    }
}
