package com.dranovan.classifieds.feature.mylistings

import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The home screen's My Listings: the signed-in member's listings, from the back end. */
@RunWith(HostRunner::class)
class MyListingsTest {

    @Test
    fun myListingsShowsTheMembersOwnListings() {
        val screen = PlaceAdFromHome.myListings(Vertical.General)
        val list = { texts(screen.findViewById(android.R.id.content)) }
        waitFor { "Oak dining table with six chairs" in list() }
        assertTrue(list().toString(), "Oak dining table with six chairs" in list())
        assertFalse("Mountain bike, 29 inch" in list())
    }
}
