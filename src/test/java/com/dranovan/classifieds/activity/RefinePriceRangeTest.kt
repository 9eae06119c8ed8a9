package com.dranovan.classifieds.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.refine.RefineActivity
import com.dranovan.classifieds.fragment.RefineGeneralFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A price range whose minimum is above its maximum is refused: the form stays, ready for a fix. */
@RunWith(HostRunner::class)
class RefinePriceRangeTest {

    @Test
    fun aMinimumAboveTheMaximumIsNotSearched() {
        StubBackend.start()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(RefineActivity::class.java,
            Intent(app, RefineActivity::class.java).putExtra("EXTRA_VERTICAL", Vertical.General.ordinal))
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val form = (activity.supportFragmentManager.findFragmentByTag("refineFragment") as RefineGeneralFragment).requireView()

        form.findViewById<TextInputView>(R.id.edit_price_from).setText("500")
        form.findViewById<TextInputView>(R.id.edit_price_to).setText("100")
        form.findViewById<View>(R.id.button_search).performClick()

        assertFalse(activity.isFinishing)
        assertTrue(form.findViewById<View>(R.id.button_search).isEnabled)
    }
}
