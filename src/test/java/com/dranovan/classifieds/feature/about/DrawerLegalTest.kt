package com.dranovan.classifieds.feature.about

import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.navigation.SavedScreens
import com.dranovan.classifieds.feature.navigation.SavedScreens.fromDrawer
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The older drawer's Legal and Partners buttons open registered screens; Legal lists its documents. */
@RunWith(HostRunner::class)
class DrawerLegalTest {

    companion object {
        /** The back end is up when the app starts, so the saved search's categories are loaded. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun legalAndPartnersOpenFromTheDrawer() {
        SavedScreens.signIn()
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        val partners = fromDrawer(R.id.menu_button_partners)
        assertNotNull(packageManager.resolveActivity(partners, 0))
        val legalIntent = fromDrawer(R.id.menu_button_legal)
        assertNotNull(packageManager.resolveActivity(legalIntent, 0))
        val legal = open(com.dranovan.classifieds.activity.LegalActivity::class.java, legalIntent)
        assertEquals(5, legal.findViewById<ListView>(R.id.list).adapter.count)
    }
}
