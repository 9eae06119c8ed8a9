package com.dranovan.classifieds.feature.messages

import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.feature.messages.InboxFromHome.rows
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import android.widget.TextView
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.net.URL

/** A conversation opened from the inbox: its messages come from the back end and Ann's answer goes to Ben. */
@RunWith(HostRunner::class)
class MessageThreadTest {
    @Test
    fun readsAndAnswersAConversation() {
        val activity = InboxFromHome.thread()
        assertEquals("Chat with Ben", activity.supportActionBar?.title)
        DetailPage.until { rows(activity).isNotEmpty() }
        assertEquals(listOf("Is the truck still available?"), rows(activity))
        // the listing card: the car's year, make, model and trim, and its price as the app shows prices
        val card = { listOf(R.id.listing_title, R.id.listing_status).map { activity.findViewById<TextView>(it).text.toString() } }
        DetailPage.until { card()[0].isNotEmpty() }
        assertEquals(listOf("2016 Ford F-150 XLT", "$21,500"), card())

        activity.findViewById<TextInputEditText>(R.id.thread_input).setText("Yes, come by tomorrow.")
        activity.findViewById<TextInputLayout>(R.id.thread_input_layout)
            .findViewById<CheckableImageButton>(com.google.android.material.R.id.text_input_end_icon).performClick()
        DetailPage.until { rows(activity).size == 2 }
        assertEquals("Yes, come by tomorrow.", rows(activity)[1])
        assertTrue(URL(StubBackend.start() + "/messages?memberId=5002").readText().contains("Yes, come by tomorrow."))
    }
}
