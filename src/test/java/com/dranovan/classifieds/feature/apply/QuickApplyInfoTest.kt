/*
 * Seeds the app_settings preferences with a quick_apply_info JSON object, opens
 * QuickApplyInfoActivity and reads the saved contact fields back. An edited city is then
 * submitted, and the test waits until the stored JSON contains it. A second instance is opened
 * next, and it must show the new city alongside a field that was never edited. The preferences
 * file is the only state the two instances share, so that is what the test waits on between them.
 */
package com.dranovan.classifieds.feature.apply

import android.content.Context
import android.widget.Button
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The member's quick apply info (no starter in the first commit: its test opens the screen): the saved
 * contact fields show, and an edit saved there is kept and shows the next time.
 */
@RunWith(HostRunner::class)
class QuickApplyInfoTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun savedInfoShowsAndAnEditIsKept() {
        // commit() writes synchronously, so the JSON is stored before the screen starts and reads
        // it.
        val settings = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        settings.edit().putString("quick_apply_info", """{"firstName":"Ada","lastName":"Lane","address":"1 Main St",""" +
            """"city":"Ogden","email":"ada@mail.example","phone":"801-555-0100"}""").commit()
        val screen = Robolectric.buildActivity(QuickApplyInfoActivity::class.java).setup().get()
        val field = { id: Int -> screen.findViewById<TextInputView>(id) }
        // The fields fill in after the screen is created, so the test waits for email before
        // reading any field.
        waitFor { field(R.id.edit_email).text.toString().isNotEmpty() }
        assertEquals("ada@mail.example", field(R.id.edit_email).text.toString())
        assertEquals("Ogden", field(R.id.edit_city).text.toString())

        field(R.id.edit_city).setText("Provo")
        screen.findViewById<Button>(R.id.button_submit).performClick()
        // The wait is on the stored string rather than on the screen, because the second instance
        // sees only what reached preferences. The empty default keeps the check false until the
        // value is written.
        waitFor { settings.getString("quick_apply_info", "")!!.contains("Provo") }

        val again = Robolectric.buildActivity(QuickApplyInfoActivity::class.java).setup().get()
        waitFor { again.findViewById<TextInputView>(R.id.edit_city).text.toString().isNotEmpty() }
        assertEquals("Provo", again.findViewById<TextInputView>(R.id.edit_city).text.toString())
        // Last name was never touched, so finding it again shows that saving an edit keeps the
        // other fields.
        assertEquals("Lane", again.findViewById<TextInputView>(R.id.edit_last_name).text.toString())
    }
}
