package com.dranovan.classifieds.feature.details

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.details.activities.BusinessDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A services listing's business details: each section shows only when the listing has it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BusinessDetailsActivityTest {

    @Test
    fun showsTheGivenSectionsAsPlainText() {
        val intent = Intent(RuntimeEnvironment.getApplication(), BusinessDetailsActivity::class.java)
            .putExtra("EXTRA_HOURS", "Mon-Fri 8-5<br>Sat 9-1")
            .putExtra("EXTRA_BUSINESS_LICENSE", "")
            .putExtra("EXTRA_GENERAL_INFO", "<b>Family owned</b>")
        val activity = Robolectric.buildActivity(BusinessDetailsActivity::class.java, intent).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.hoursContainer).visibility)
        assertEquals("Mon-Fri 8-5\nSat 9-1", activity.findViewById<TextView>(R.id.hoursText).text.toString())
        // An empty extra counts as missing: its section takes no room.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lisenseContainer).visibility)
        assertEquals("Family owned", activity.findViewById<TextView>(R.id.generalInfoText).text.toString())
    }
}
