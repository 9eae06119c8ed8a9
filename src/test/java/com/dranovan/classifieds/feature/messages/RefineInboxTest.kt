/*
 * Drives RefineInboxActivity with a starting InboxFilter of Cars and ME. Each selector opens
 * FieldValueSelectActivity; the private pick helper builds that list from the started intent, taps
 * a value and feeds the list's result back. Selection goes from the incoming filter into the
 * selectors, then into the started list as initial values, and back through pick into the
 * selectors. The test then checks what button_negative_second sets as the result, both after the
 * picks and after button_neutral has cleared the choices.
 */
package com.dranovan.classifieds.feature.messages

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.messages.newInbox.RefineInboxActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import conversations.MessageFilter
import inboxfilter.InboxFilter
import options.ApplyResult
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The inbox filter shows the filter it was given, takes the values picked in its lists; Clear All and Apply hand back an empty one. */
@RunWith(HostRunner::class)
class RefineInboxTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            // Starts the stub back end before the class's test, as the field lists load their
            // values asynchronously.
            StubBackend.start()
        }
    }

    /** Opens the list [open] starts, taps the row of [value] and hands its result back to [refine]. */
    private fun pick(refine: RefineInboxActivity, open: Intent, value: String) {
        val list = Robolectric.buildActivity(FieldValueSelectActivity::class.java, open).setup().get()
        // Runs up to 200 rounds of the main looper's pending work until the adapter has rows. Once
        // it has any, the remaining rounds do nothing.
        repeat(200) { if (list.adapter!!.count == 0) shadowOf(Looper.getMainLooper()).idle() }
        // The position is the index of the value among the adapter's visibleItems. A value that is
        // not there gives -1.
        shadowOf(list.findViewById<ListView>(R.id.listView)).performItemClick(list.adapter!!.visibleItems.map { it.value }.indexOf(value))
        // The list's result code and intent are handed to the filter screen as the answer to the
        // original request.
        shadowOf(refine).receiveResult(open, shadowOf(list).resultCode, shadowOf(list).resultIntent)
    }

    @Test
    fun showsClearsAndApplies() {
        val open = Intent(RuntimeEnvironment.getApplication(), RefineInboxActivity::class.java)
            .putExtra("EXTRA_FILTER", InboxFilter(Vertical.Cars, MessageFilter.ME))
        val refine = Robolectric.buildActivity(RefineInboxActivity::class.java, open).setup().get()
        // Both selectors are read by name. The category one shows a Vertical and the location one
        // shows MessageFilter values.
        val category = refine.findViewById<ExpandOptionButton>(R.id.filter_channel_selector)
        val location = refine.findViewById<ExpandOptionButton>(R.id.filter_location_selector)
        assertEquals(listOf("Cars"), category.getSelectedValues().map { it.name })
        assertEquals(listOf("ME"), location.getSelectedValues().map { it.name })
        // the category list opens with only the filter's category ticked
        category.performClick()
        // The intent the category selector started carries the current selection as
        // EXTRA_INITIAL_VALUES.
        val list = shadowOf(refine).nextStartedActivity
        assertEquals(listOf("Cars"), (list.getSerializableExtra("EXTRA_INITIAL_VALUES") as List<*>).map { (it as ApplyResult).name })
        // a category and a location picked in the list go into the filter that Apply hands back
        pick(refine, list, "Homes")
        location.performClick()
        // The location selector's list is the next intent started, after its click.
        pick(refine, shadowOf(refine).nextStartedActivity, "UNREAD")
        assertEquals(listOf("Homes"), category.getSelectedValues().map { it.name })
        assertEquals(listOf("UNREAD"), location.getSelectedValues().map { it.name })
        // button_negative_second sets the result to an intent holding the filter built from both
        // selectors, Homes and UNREAD.
        refine.findViewById<Button>(R.id.button_negative_second).performClick()
        assertEquals(InboxFilter(Vertical.Homes, MessageFilter.UNREAD), shadowOf(refine).resultIntent.getParcelableExtra<InboxFilter>("EXTRA_FILTER"))

        // button_neutral clears the selections before the second result is taken.
        refine.findViewById<Button>(R.id.button_neutral).performClick()
        assertEquals(emptyList<String>(), category.getSelectedValues().map { it.name })
        refine.findViewById<Button>(R.id.button_negative_second).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(refine).resultCode)
        // After the clear, both parts of the returned filter are null, not only the category.
        assertEquals(InboxFilter(null, null), shadowOf(refine).resultIntent.getParcelableExtra<InboxFilter>("EXTRA_FILTER"))
    }
}
