package com.dranovan.classifieds.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import appcontext.AppContextProvider
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.CarApi
import com.dranovan.classifieds.api.KslApi
import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Placing a car ad starts from its VIN: a known VIN opens the form with the car filled in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaceAdCarsTest {

    @Test
    fun aKnownVinOpensTheFormWithTheCarFilledIn() {
        StubBackend.start()
        val app = RuntimeEnvironment.getApplication()
        AppContextProvider.init(app)
        DataStore.init(app)
        PageViewIdManager.initInstance(app)
        KslApi.initInstance(app)
        CarApi.initInstance(app)
        AppData.getCurrentUser().memberId = "5002"
        AppData.getCurrentUser().persistent = "persist-5002"

        val intent = Intent(app, PlaceAdActivity::class.java).putExtra("EXTRA_VERTICAL", Vertical.Cars.ordinal)
        val activity = Robolectric.buildActivity(PlaceAdActivity::class.java, intent).setup().get()
        activity.findViewById<TextInputView>(R.id.edit_vin).setText("4T1B11HK1KU000001")
        activity.findViewById<View>(R.id.vin_submit_button).performClick()
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.findViewById<View>(R.id.content_wrapper).visibility == View.VISIBLE) break
            Thread.sleep(100)
        }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.more_content_wrapper).visibility)
        assertEquals("Toyota", activity.findViewById<ExpandOptionButton>(R.id.make_button).getFirstSelectedValue()?.name)
    }
}
