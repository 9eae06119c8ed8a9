/*
 * Follows a listing link from the splash to the detail screen. The splash passes the id on to home
 * as an extra, and home starts the detail screen. The listing home loaded is then read back from
 * the app's injected AppData.
 */
package com.dranovan.classifieds.feature.navigation

import android.content.Intent
import android.net.Uri
import appdata.AppData
import appdata.AppDataImpl
import base.MembersInjection
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import navigator.ListingNavigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** A link opened with the app: the splash reads it and home opens its screen. */
@RunWith(HostRunner::class)
class OpenLinkTest {

    /**
     * The listing's id, 2001, is carried from the link's path all the way to the detail call.
     */
    @Test
    fun aListingLinkOpensTheListingLoadedFromTheBackEnd() {
        StubBackend.start()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.classifieds.example/listing/2001"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()

        // The splash hands the link on as an intent to home, not to the detail screen directly.
        val homeIntent = nextStarted(splash)!!
        assertEquals(HomeActivity::class.java.name, homeIntent.component!!.className)
        // The id taken from the link path `/listing/2001`.
        assertEquals("2001", homeIntent.getStringExtra("EXTRA_OPEN_ENTITY_ID"))

        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        // Home is built from the splash's intent, so it sees the same extra.
        val detail = nextStarted(home)!!
        // Compared with a class name held by the navigator rather than a class reference.
        assertEquals(ListingNavigator.DETAIL_SCREEN, detail.component!!.className)
        // The same AppData home uses, fetched through its app component.
        val appData = MembersInjection.provide(MembersInjection.appComponent(home.application), AppData::class.java)
        // The loaded listing must be the one the link named.
        assertEquals("2001", (appData as AppDataImpl).listing!!.idForDetailCall)
    }
}
