/*
 * Opens the date picker directly with a zero-day limit on future dates, taps tomorrow's label and
 * then today's, and checks that only today comes back. tapDay clicks every date label showing that
 * day's number and returns how many it found, so those checks only prove a label was tapped. The
 * returned set is what proves tomorrow was not picked.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/**
 * The date picker (no screen of the first commit starts it, so it is opened as a form would): with
 * no day beyond today allowed, tomorrow ignores a tap, today is picked and goes back.
 */
@RunWith(HostRunner::class)
class SelectCalendarDatesActivityTest {

    @Test
    fun onlyAllowedDaysArePickedAndReturned() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectCalendarDatesActivity::class.java)
            .putExtra(SelectCalendarDatesActivity.EXTRA_MAX_FUTURE_SELECTABLE_NUM_DAYS, 0)
        val picker = Robolectric.buildActivity(SelectCalendarDatesActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Matches by day number alone, so every label showing that number is clicked.
        fun tapDay(day: LocalDate) = labels(picker.findViewById(R.id.calendarView))
            .filter { it.text.toString() == day.dayOfMonth.toString() }.onEach { it.performClick() }.size
        val today = LocalDate.now()
        assertEquals(true, tapDay(today.plusDays(1)) > 0)
        assertEquals(true, tapDay(today) > 0)
        picker.findViewById<View>(R.id.done_button).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val picked = shadowOf(picker).resultIntent.getSerializableExtra(SelectCalendarDatesActivity.EXTRA_RESULT) as HashSet<*>
        // Today is expected as local midnight wrapped in a Date, and the set must hold exactly
        // that one value.
        assertEquals(setOf(Date.from(today.atStartOfDay(ZoneId.systemDefault()).toInstant())), picked)
    }

    /**
     * Collects date labels by walking the view tree depth-first.
     */
    private fun labels(view: View?): List<TextView> = when {
        view is TextView && view.id == R.id.dateLabel -> listOf(view)
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { labels(view.getChildAt(it)) }
        else -> emptyList()
    }
}
