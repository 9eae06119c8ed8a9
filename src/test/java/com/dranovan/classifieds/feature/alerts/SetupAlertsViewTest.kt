/*
 * Builds SetupAlertsView alone under a plain Application and checks which frequency an enabled
 * alert gets: in-app for the General vertical, e-mail for Jobs, and nothing once disabled. With
 * push notifications switched off, tapping the switch must leave it off, set no in-app frequency
 * and show the cannot-set-alerts dialog.
 */
package com.dranovan.classifieds.feature.alerts

import android.app.Application
import android.view.ContextThemeWrapper
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.FormSwitch
import com.dranovan.classifieds.view.OnSetupAlertsInteractionListener
import notificationmanager.NotificationManager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** The save-search alerts of the results screen: which way an alert goes, and when in-app alerts are refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SetupAlertsViewTest {

    /**
     * Wraps the application in AppTheme so the view's themed layout can inflate, passes no
     * attributes, and installs a listener whose frequency click does nothing.
     */
    private fun alertsView(vertical: Vertical) =
        SetupAlertsView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null).apply {
            listener = object : OnSetupAlertsInteractionListener {
                override fun onSetupAlertsFrequencyClicked(frequencyButton: ExpandOptionButton) {}
            }
            this.vertical = vertical
        }

    @Test
    fun anAlertGoesInAppWhereTheVerticalHasInAppAlertsAndByEmailElsewhere() {
        // Enabling alerts on General sets only the in-app frequency, to immediately.
        val general = alertsView(Vertical.General).apply { enableAlerts() }
        assertEquals("immediately", general.inAppFrequency)
        assertNull(general.emailFrequency)

        val jobs = alertsView(Vertical.Jobs).apply { enableAlerts() }
        assertEquals("immediately", jobs.emailFrequency)
        assertNull(jobs.inAppFrequency)

        // Disabling clears the e-mail frequency again.
        jobs.disableAlerts()
        assertNull(jobs.emailFrequency)
    }

    @Test
    fun inAppAlertsAreRefusedWhileNotificationsAreOff() {
        // Turns push off before the view is built, through the app's notification settings.
        NotificationManager2(RuntimeEnvironment.getApplication()).setPushEnabled(false)
        val general = alertsView(Vertical.General)
        // Clicks the switch's own input, the way a tap would.
        general.findViewById<FormSwitch>(R.id.csv_setup_alerts__swtch).switchInput.performClick()

        assertFalse(general.findViewById<FormSwitch>(R.id.csv_setup_alerts__swtch).checked)
        assertNull(general.inAppFrequency)
        // The refusal must be shown as an AlertDialog; any other dialog type makes the cast fail.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannotSetAlertsMsg),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
