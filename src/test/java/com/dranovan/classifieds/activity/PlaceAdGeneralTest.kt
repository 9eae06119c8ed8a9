package com.dranovan.classifieds.activity

import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandTextButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Place an ad in general: a changed form left with Save is kept on the back end as a stub under the id it gives. */
@RunWith(HostRunner::class)
class PlaceAdGeneralTest {

    @Test
    fun aChangedGeneralListingLeftWithSaveIsKeptOnTheBackEnd() {
        val activity = PlaceAdFromHome.open(Vertical.General)
        activity.findViewById<ExpandTextButton>(R.id.title_button).valueText = "Blue road bike"
        PlaceAdFromHome.leaveAndSave(activity, R.id.edit_price, "25")
        PlaceAdFromHome.waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)

        val kept = DataStore.getRealm().where(GeneralListing::class.java).findAll().filter { it.title == "Blue road bike" }
        assertEquals(1, kept.size)
        assertTrue(kept[0].isStub)
        assertFalse(kept[0].hasDraftListingId())
    }
}
