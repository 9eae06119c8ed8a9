/*
 * Builds the map area picker from a plain intent with no extras and reads the hint of the edit
 * text inside its clearable search field. This file starts no back end, so the check rests only on
 * the picker's layout and resources.
 */
package com.dranovan.classifieds.activity

import android.content.Intent
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.view.ClearableAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The map area picker's search box shows its hint text. Opened directly: nothing in the program starts it.
 */
@RunWith(HostRunner::class)
class LocationMapSelectActivityTest {

    @Test
    fun searchBoxShowsItsHint() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LocationMapSelectActivity::class.java)
        val picker = Robolectric.buildActivity(LocationMapSelectActivity::class.java, intent).setup().get()
        val search = picker.findViewById<ClearableAutoCompleteTextView>(R.id.location_search_field)
        // The hint is nullable, so a missing hint compares as null and fails the assertion.
        assertEquals("City or zip", search.editText.hint?.toString())
    }
}
