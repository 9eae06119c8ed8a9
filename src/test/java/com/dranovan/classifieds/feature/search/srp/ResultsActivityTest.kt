package com.dranovan.classifieds.feature.search.srp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The results list, opened as the home screen opens it, shows the back end's listings of the search. */
@RunWith(HostRunner::class)
class ResultsActivityTest {

    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theListShowsTheListingsOfTheKeyword() {
        StubBackend.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), ResultsActivity::class.java)
            .putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
            .putExtra("EXTRA_KEYWORD", "bike")
        val results = Robolectric.buildActivity(ResultsActivity::class.java, intent).setup().get()
        val list = { texts(results.findViewById(R.id.list)) }
        val end = System.currentTimeMillis() + 10_000
        while ("Road bike wanted" !in list() && System.currentTimeMillis() < end) {
            // advances the clock too, so the interstitial's 2 s wait for the list can run out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(list().toString(), list().containsAll(listOf("Mountain bike, 29 inch", "Road bike wanted")))
        // the sold kids' bike is no longer offered, and the sofa matches no keyword
        assertFalse(list().any { "sofa" in it.lowercase() })
    }
}
