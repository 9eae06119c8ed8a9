package com.dranovan.classifieds.feature.search.srp

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.categories.CategoryPage.fromDrawer
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.feature.categories.CategoryPage.tap
import com.dranovan.classifieds.feature.categories.ServiceCategoryListActivity
import com.dranovan.classifieds.feature.search.SearchSteps.texts
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The services results that a services category opens list the businesses of that category. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class ServiceResultsTest {

    @Test
    fun aServiceCategoryListsItsBusinesses() {
        StubBackend.start()
        val categories = open(ServiceCategoryListActivity::class.java, fromDrawer(R.id.menu_button_services))
        val results = open(ServiceResultsActivity::class.java, tap(categories, "Plumbing"))
        val shown = { texts(results.findViewById<View>(R.id.list)).joinToString() }
        waitFor { "Pine Valley Plumbing" in shown() }
        assertTrue(texts(results.window.decorView).toString(), "Pine Valley Plumbing" in shown())
        assertFalse(shown(), "Canyon Lawn Care" in shown())
    }
}
