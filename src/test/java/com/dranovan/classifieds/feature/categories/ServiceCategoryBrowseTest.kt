/*
 * Taps the services button in the saved searches screen's drawer and checks that it starts
 * ServiceCategoryListActivity. That screen is opened with the same intent, and Plumbing is tapped.
 * The result must be ServiceResultsActivity rather than the classifieds results screen, with the
 * category sent as the id string "31".
 */
package com.dranovan.classifieds.feature.categories

import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.categories.CategoryPage.fromDrawer
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.feature.categories.CategoryPage.tap
import com.dranovan.classifieds.feature.search.srp.ServiceResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The drawer's services category list opens the businesses' results for the picked category. */
@RunWith(HostRunner::class)
class ServiceCategoryBrowseTest {

    @Test
    fun aServiceCategoryOpensItsBusinessesResults() {
        // Started inside the test, before the drawer screen is built, so the category list can
        // load its rows.
        StubBackend.start()
        val drawerIntent = fromDrawer(R.id.menu_button_services)
        assertEquals(ServiceCategoryListActivity::class.java.name, drawerIntent.component?.className)
        val categories = open(ServiceCategoryListActivity::class.java, drawerIntent)
        val resultsIntent = tap(categories, "Plumbing")
        assertEquals(ServiceResultsActivity::class.java.name, resultsIntent.component?.className)
        assertEquals("31", resultsIntent.getStringExtra("EXTRA_CATEGORY"))
    }
}
