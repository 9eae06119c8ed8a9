/*
 * Starts the stub back end and opens Notifications from the account menu twice. It checks the push
 * switch against the push flag in the notification_settings preferences: on at first, off after
 * one tap, shown off when reopened, and on again after a second tap.
 */
package com.dranovan.classifieds.feature.notifications

import android.content.Context
import android.os.Looper
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openMenu
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.tap
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account menu's Notifications: the switch shows the stored push setting and changes it; the screen shows it next time. */
@RunWith(HostRunner::class)
class PushNotificationInfoTest {
    private fun stored() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

    private fun open(): SwitchMaterial {
        val menu = openMenu()
        tap(menu, "Notifications")
        val intent = nextStarted(menu)
        assertEquals(PushNotificationInfoActivity::class.java.name, intent?.component?.className)
        val activity = Robolectric.buildActivity(PushNotificationInfoActivity::class.java, intent).setup().get()
        // Runs queued main-thread work so the switch reflects the stored flag before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.push_switch)
    }

    @Test
    fun switchTurnsPushOffAndIsShownSoNextTime() {
        StubBackend.start()
        val switch = open()
        assertTrue(switch.isChecked)
        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The default here is true, so only a stored false passes.
        assertFalse(stored().getBoolean("push", true))

        // A second screen reads the setting afresh, which is what shows it was kept.
        val again = open()
        assertFalse(again.isChecked)
        again.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Default false, so only a stored true passes.
        assertTrue(stored().getBoolean("push", false))
    }
}
