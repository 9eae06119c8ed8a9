package com.dranovan.classifieds.feature.notifications

import android.content.Context
import android.os.Looper
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.messages.MessagesTestApplication
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The push notification info screen shows the stored setting and its switch changes it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MessagesTestApplication::class)
class PushNotificationInfoTest {
    private fun stored() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

    @Test
    fun switchTurnsPushOffAndOn() {
        val activity = Robolectric.buildActivity(PushNotificationInfoActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val switch = activity.findViewById<SwitchMaterial>(R.id.push_switch)
        assertTrue(switch.isChecked)

        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(stored().getBoolean("push", true))
        assertFalse(switch.isChecked)

        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stored().getBoolean("push", false))
    }

    @Test
    fun storedSettingIsShownOnOpen() {
        stored().edit().putBoolean("push", false).commit()
        val activity = Robolectric.buildActivity(PushNotificationInfoActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.findViewById<SwitchMaterial>(R.id.push_switch).isChecked)
    }
}
