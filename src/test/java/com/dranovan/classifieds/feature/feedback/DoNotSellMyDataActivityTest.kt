package com.dranovan.classifieds.feature.feedback

import android.app.Application
import android.content.Context
import com.dranovan.classifieds.R
import com.google.android.material.switchmaterial.SwitchMaterial
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import privacy.DoNotSellMyDataPreference

/** Opting out of the sale of one's data: the switch shows the stored choice and stores a new one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DoNotSellMyDataActivityTest.PreferenceApplication::class)
class DoNotSellMyDataActivityTest {
    /** Hands the screen its preference as the app graph does (startup.AppComponentImpl), until the graph builds. */
    class PreferenceApplication : Application(), GeneratedComponentManager<Any> {
        class Component(private val context: Context) {
            fun doNotSellMyDataPreference() = DoNotSellMyDataPreference(context)
        }
        override fun generatedComponent(): Any = Component(this)
    }

    private fun stored() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(DoNotSellMyDataPreference.PREFERENCES, Context.MODE_PRIVATE)
        .getString(DoNotSellMyDataPreference.KEY, null)

    private fun open() = Robolectric.buildActivity(DoNotSellMyDataActivity::class.java).setup().get()
        .findViewById<SwitchMaterial>(R.id.do_not_sell_my_data_switch)

    @Test
    fun optingOutIsStoredAndShownNextTime() {
        val switch = open()
        assertFalse(switch.isChecked)
        switch.performClick()
        assertEquals("1YYN", stored())
        assertTrue(open().isChecked)

        open().performClick()
        assertEquals("1YNN", stored())
    }
}
