package com.dranovan.classifieds.feature.newSearch.srp

import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import srp.SearchResultsFragment

/** With compose results turned on in Remote Config, home's Classifieds tab opens the compose results: the back end's listings, newest first. */
@RunWith(HostRunner::class)
class ResultsActivityComposeTest {

    @Test
    fun theClassifiedsTabShowsItsListingsNewestFirst() {
        StubBackend.start()
        val config = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("composeResultsEnabled_classifieds" to true))
        waitFor { config.isComplete }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
        val activity = Robolectric.buildActivity(ResultsActivityCompose::class.java, started(ResultsActivityCompose::class.java)).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as SearchResultsFragment
        waitFor { fragment.listings.isNotEmpty() && !fragment.loading }

        assertFalse(fragment.failed)
        // the sold kids' bike and the expired lamp are not offered; the 13 lanterns are the oldest
        assertEquals(listOf("Mountain bike, 29 inch", "Oak dining table with six chairs", "Leather sofa", "Road bike wanted"),
            fragment.listings.take(4).map { it.title })
        assertEquals(17L, fragment.pageInfo.total)
    }
}
