package com.dranovan.classifieds.feature.customize.homegroups

import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome.find
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.feature.savedsearches.CreateSavedSearchActivity
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith

/** With no saved search on the device, the add-sections screen's create row opens the saved-search form. */
@RunWith(HostRunner::class)
class CustomizeAddCreateSavedSearchTest {

    @Test
    fun theCreateRowOpensTheSavedSearchForm() {
        SavedScreens.signIn()
        val screen = CustomizeAddSectionTest.addSectionsScreen()
        waitFor { find(screen.findViewById(R.id.recyclerView), "Create saved search") != null }
        find(screen.findViewById(R.id.recyclerView), "Create saved search")!!.performClick()
        assertNotNull(SavedScreens.started(screen, CreateSavedSearchActivity::class.java))
    }
}
