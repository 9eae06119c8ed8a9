package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.srp.ServiceResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The services category list opens the businesses' results for the picked category. */
@RunWith(HostRunner::class)
class ServiceCategoryBrowseTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun waitUntil(check: () -> Boolean) {
        repeat(300) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun rowsOf(activity: Activity): List<String> {
        val list = activity.findViewById<ListView>(R.id.list)
        waitUntil { list.adapter.count > 0 }
        return (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.category_name).text.toString()
        }
    }

    /** Taps the row named [name] and returns the screen it starts. */
    private fun tap(activity: Activity, name: String): Intent {
        val list = activity.findViewById<ListView>(R.id.list)
        val position = rowsOf(activity).indexOf(name)
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        return shadowOf(activity).nextStartedActivity
    }

    /** The category list as the results screen's drawer opens it (RightMenuActivity.handleMenuClick). */
    private fun drawerIntent(target: Class<*>, vertical: Vertical): Intent =
        Intent(RuntimeEnvironment.getApplication(), target)
            .putExtra("EXTRA_NEW_VERTICAL", true)
            .putExtra("EXTRA_VERTICAL", vertical.ordinal)
            .putExtra("EXTRA_FALLBACK_TO_KEYWORD", vertical == Vertical.General)
            .putExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", vertical == Vertical.General)
            .putExtra("EXTRA_ACTIVITY_TITLE", "Category")

    @Test
    fun aServiceCategoryOpensItsBusinessesResults() {
        val categories = Robolectric.buildActivity(ServiceCategoryListActivity::class.java,
            drawerIntent(ServiceCategoryListActivity::class.java, Vertical.Services)).setup().get()
        val resultsIntent = tap(categories, "Plumbing")
        assertEquals(ServiceResultsActivity::class.java.name, resultsIntent.component?.className)

        assertEquals("31", resultsIntent.getStringExtra("EXTRA_CATEGORY"))
    }

}
