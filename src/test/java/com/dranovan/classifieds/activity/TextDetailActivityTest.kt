package com.dranovan.classifieds.activity

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The text page shows its title and one paragraph per non-empty body line, a divider between them.
 * Opened directly: nothing in the program starts it (grep -rn TextDetailActivity src/main/java finds only the class).
 */
@RunWith(HostRunner::class)
class TextDetailActivityTest {

    @Test
    fun showsTheTitleAndTheNonEmptyParagraphs() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TextDetailActivity::class.java)
            .putExtra(TextDetailActivity.EXTRA_TITLE, "Terms")
            .putStringArrayListExtra(TextDetailActivity.EXTRA_BODY, arrayListOf("First <b>rule</b>", "", "Second rule"))
        val page = Robolectric.buildActivity(TextDetailActivity::class.java, intent).setup().get()
        val body = page.findViewById<ViewGroup>(R.id.body_wrapper)
        assertEquals(listOf("First rule", "Second rule"), DetailPage.texts(body))
        assertEquals(3, body.childCount)
        assertEquals("Terms", page.supportActionBar?.title)
    }
}
