package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.refine.RefineActivity
import com.dranovan.classifieds.fragment.RefineGeneralFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sort and refine: the refined search is kept for the results screen. */
@RunWith(HostRunner::class)
class RefineActivityTest {

    @Test
    fun aRefinedPriceRangeIsKeptForTheResults() {
        StubBackend.start()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(RefineActivity::class.java,
            Intent(app, RefineActivity::class.java).putExtra("EXTRA_VERTICAL", Vertical.General.ordinal))
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val form = (activity.supportFragmentManager.findFragmentByTag("refineFragment") as RefineGeneralFragment).requireView()

        form.findViewById<TextInputView>(R.id.edit_price_from).setText("100")
        form.findViewById<TextInputView>(R.id.edit_price_to).setText("500")
        form.findViewById<View>(R.id.button_search).performClick()

        com.dranovan.classifieds.feature.search.SearchSteps.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val options = AppData.resultRefineOptions!!
        assertEquals("100", options.getValueWithKey("min_price").singleValue)
        assertEquals("500", options.getValueWithKey("max_price").singleValue)
    }
}
