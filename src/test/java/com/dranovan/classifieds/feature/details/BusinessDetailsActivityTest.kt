package com.dranovan.classifieds.feature.details

import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.feature.details.activities.BusinessDetailsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** A services listing's business details, opened from its detail page's Business Details button: each section shows only when the listing has it. */
@RunWith(HostRunner::class)
class BusinessDetailsActivityTest {

    @Test
    fun showsTheBusinessSectionsItHas() {
        StubBackend.start()
        val activity = DetailPage.fromServices("Business Details", BusinessDetailsActivity::class.java)

        assertEquals("Licensed plumbers, 24 hour service.", activity.findViewById<TextView>(R.id.generalInfoText).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.generalInfoContainer).visibility)
        // The plumber gives no hours or licence: those sections take no room.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.hoursContainer).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lisenseContainer).visibility)
    }
}
