package com.dranovan.classifieds.activity

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Place an ad in cars: a known VIN opens the car form with the car filled in. */
@RunWith(HostRunner::class)
class PlaceAdCarsTest {

    @Test
    fun aKnownVinOpensTheCarFormWithTheCarFilledIn() {
        val activity = PlaceAdFromHome.open(Vertical.Cars)
        activity.findViewById<TextInputView>(R.id.edit_vin).setText("4T1B11HK1KU000001")
        activity.findViewById<View>(R.id.vin_submit_button).performClick()
        PlaceAdFromHome.waitFor { activity.findViewById<View>(R.id.content_wrapper).visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.more_content_wrapper).visibility)
        assertEquals("Toyota", activity.findViewById<ExpandOptionButton>(R.id.make_button).getFirstSelectedValue()?.name)
    }
}
