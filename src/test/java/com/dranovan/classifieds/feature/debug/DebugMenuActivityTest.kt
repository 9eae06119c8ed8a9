package com.dranovan.classifieds.feature.debug

import android.view.ViewGroup
import com.dranovan.classifieds.feature.messages.MessagesTestApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The debug menu opens the chosen debug log. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MessagesTestApplication::class)
class DebugMenuActivityTest {

    @Test
    fun opensTheChosenLog() {
        val activity = Robolectric.buildActivity(DebugMenuActivity::class.java).setup().get()
        val menu = activity.findViewById<ViewGroup>(2131362355).getChildAt(0) as ViewGroup
        menu.getChildAt(2).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DebugLogActivity::class.java.name, opened.component?.className)
        assertEquals(3, opened.getIntExtra("EXTRA_DEBUG_KIND", 0))
    }
}
