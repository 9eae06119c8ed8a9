package com.dranovan.classifieds.activity

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.UtilitySelectActivity
import com.dranovan.classifieds.fragment.PlaceAdRentalHomesFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Place an ad in rental homes: For Rent on the homes form opens the rental form, whose utilities are picked on their own screen. */
@RunWith(HostRunner::class)
class PlaceAdRentalHomesTest {

    @Test
    fun forRentOpensTheRentalFormAndItsUtilitiesArePicked() {
        val activity = PlaceAdFromHome.open(Vertical.Homes)
        activity.findViewById<View>(R.id.button_for_rent).performClick()
        PlaceAdFromHome.waitFor { activity.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is PlaceAdRentalHomesFragment }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is PlaceAdRentalHomesFragment)

        activity.findViewById<View>(R.id.utilities_button).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UtilitySelectActivity::class.java.name, pick.intent.component?.className)
        val picker = Robolectric.buildActivity(UtilitySelectActivity::class.java, pick.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.listView)
        PlaceAdFromHome.waitFor { list.adapter.count > 1 }
        val row = list.adapter.getView(1, null, list)
        val name = row.findViewById<android.widget.TextView>(R.id.value_name).text.toString()
        row.findViewById<View>(R.id.value_landlord).performClick()
        picker.findViewById<View>(R.id.save).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        PlaceAdFromHome.waitFor { activity.findViewById<ExpandOptionButton>(R.id.utilities_button).getSelectedValues().isNotEmpty() }
        assertEquals(listOf(name), activity.findViewById<ExpandOptionButton>(R.id.utilities_button).getSelectedValues().map { it.Type })
    }
}
