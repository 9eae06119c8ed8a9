/*
 * Builds CategoryListActivity by hand, with the Jobs vertical's ordinal as EXTRA_VERTICAL, and
 * taps the Sales row. It then checks that ResultsActivity is started with the category passed by
 * its name. Unlike the classifieds path, where the results intent carries numeric ids,
 * EXTRA_CATEGORY here is the category's text.
 */
package com.dranovan.classifieds.feature.categories

import android.content.Intent
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.feature.categories.CategoryPage.tap
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Jobs' categories, opened as the older home opened them (nothing in the current home does), down to the jobs of one. */
@RunWith(HostRunner::class)
class JobCategoryBrowseTest {

    @Test
    fun aJobCategoryShowsItsJobs() {
        // Started inside the test, before the list is built, so its rows can load from the back
        // end.
        StubBackend.start()
        val categories = open(CategoryListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CategoryListActivity::class.java)
                .putExtra("EXTRA_VERTICAL", Vertical.Jobs.ordinal))
        val resultsIntent = tap(categories, "Sales")
        assertEquals(ResultsActivity::class.java.name, resultsIntent.component?.className)
        assertEquals("Sales", resultsIntent.getStringExtra("EXTRA_CATEGORY"))
    }
}
