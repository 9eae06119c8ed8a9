/*
 * Walks the account menu's About entry end to end. The tap must start AboutActivity, and the
 * screen built from that same intent must list one row, the installed version, which cannot be
 * clicked and sits under the info title.
 */
package com.dranovan.classifieds.feature.about

import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openMenu
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.tap
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import models.InfoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The account menu's About shows the app's version. */
@RunWith(HostRunner::class)
class AboutActivityTest {
    @Test
    fun aboutShowsTheVersion() {
        StubBackend.start()
        val menu = openMenu()
        tap(menu, "About")
        val intent = nextStarted(menu)
        assertEquals(AboutActivity::class.java.name, intent?.component?.className)
        // Built from the intent the menu started rather than a fresh one, so whatever the menu put
        // on it reaches the screen.
        val activity = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        val list = activity.findViewById<ListView>(R.id.listView)
        // The expected text reads versionName from the package manager, so it tracks the build
        // rather than a fixed number.
        assertEquals(listOf("Version: $version"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as InfoItem).title })
        assertFalse(list.adapter.isEnabled(0))
        assertEquals(activity.getString(R.string.title_activity_info), activity.supportActionBar!!.title)
    }
}
