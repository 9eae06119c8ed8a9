/*
 * Drives the do-not-sell deep link through the splash screen the way a device would, then checks
 * the opt-out switch against the preference it writes. open() builds the splash from the link,
 * takes the two activities it starts and builds only the opt-out one. Each call therefore yields a
 * fresh screen that has to read the stored value again. The test clicks the switch once on each of
 * two openings and reads the stored string after each click.
 */
package com.dranovan.classifieds.feature.feedback

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.navigation.SplashActivity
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
import privacy.DoNotSellMyDataPreference

/** The app's do-not-sell link opens the opt-out over home: the switch shows the stored choice and stores a new one. */
@RunWith(HostRunner::class)
class DoNotSellMyDataActivityTest {
    /**
     * Reads the raw stored value, or null when nothing has been written under the key.
     */
    private fun stored() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(DoNotSellMyDataPreference.PREFERENCES, Context.MODE_PRIVATE)
        .getString(DoNotSellMyDataPreference.KEY, null)

    /** Opens the link with the app, as a device does: the splash starts home, then the opt-out over it. */
    private fun open(): SwitchMaterial {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("classifieds://donotsellmydata"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()
        // Exactly two starts are taken, and a missing one throws through !!. Their order is not
        // assumed, which is why the class names are compared as a set.
        val started = listOf(nextStarted(splash)!!, nextStarted(splash)!!)
        assertEquals(setOf(HomeActivity::class.java.name, DoNotSellMyDataActivity::class.java.name), started.map { it.component?.className }.toSet())
        val optOut = started.first { it.component?.className == DoNotSellMyDataActivity::class.java.name }
        return Robolectric.buildActivity(DoNotSellMyDataActivity::class.java, optOut).setup().get()
            .findViewById(R.id.do_not_sell_my_data_switch)
    }

    @Test
    fun optingOutIsStoredAndShownNextTime() {
        StubBackend.start()
        val switch = open()
        // On this first opening the switch starts off.
        assertFalse(switch.isChecked)
        switch.performClick()
        assertEquals("1YYN", stored())
        // A second, newly built screen must read the choice back from preferences, which shows
        // that it persisted.
        val again = open()
        assertTrue(again.isChecked)
        again.performClick()
        assertEquals("1YNN", stored())
    }
}
