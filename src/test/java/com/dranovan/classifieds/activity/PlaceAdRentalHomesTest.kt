package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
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
import utility.OptionsAdapter

/**
 * Place an ad in rental homes: For Rent on the homes form opens the rental form, whose utilities are picked on
 * their own screen: the rows set to landlord or tenant come back to the form, which hands them to the picker again.
 */
@RunWith(HostRunner::class)
class PlaceAdRentalHomesTest {

    private var request: Intent? = null

    /** Taps the form's utilities button; gives the picker it starts, with its options loaded. */
    private fun openPicker(activity: PlaceAdActivity): Pair<UtilitySelectActivity, OptionsAdapter> {
        activity.findViewById<View>(R.id.utilities_button).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UtilitySelectActivity::class.java.name, pick.intent.component?.className)
        request = pick.intent
        val picker = Robolectric.buildActivity(UtilitySelectActivity::class.java, pick.intent).setup().get()
        val adapter = picker.findViewById<ListView>(R.id.listView).adapter as OptionsAdapter
        PlaceAdFromHome.waitFor { adapter.count > 1 }
        return picker to adapter
    }

    /** Done on the picker, its result handed back to the form; gives the form's utilities as id=who pays. */
    private fun done(activity: PlaceAdActivity, picker: UtilitySelectActivity): List<String> {
        picker.findViewById<View>(R.id.save).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<ExpandOptionButton>(R.id.utilities_button).getSelectedValues().map { "${it.ID}=${it.extra}" }
    }

    @Test
    fun forRentOpensTheRentalFormAndItsUtilitiesArePicked() {
        val activity = PlaceAdFromHome.open(Vertical.Homes)
        activity.findViewById<View>(R.id.button_for_rent).performClick()
        PlaceAdFromHome.waitFor { activity.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is PlaceAdRentalHomesFragment }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is PlaceAdRentalHomesFragment)

        var (picker, adapter) = openPicker(activity)
        assertEquals(listOf("Water", "Electricity", "Gas", "Trash"), adapter.items.drop(1).map { it?.Type })
        fun tap(utility: String, mark: Int) {
            val list = picker.findViewById<ListView>(R.id.listView)
            adapter.getView(adapter.items.indexOfFirst { it?.Type == utility }, null, list).findViewById<View>(mark).performClick()
        }
        tap("Water", R.id.value_tenant)
        tap("Gas", R.id.value_landlord)
        tap("Trash", R.id.value_na)
        assertEquals(listOf("water=Tenant", "gas=Landlord"), done(activity, picker))

        // Opened again, the picker shows the form's choices; Clear sets every row back to not applicable.
        openPicker(activity).let { picker = it.first; adapter = it.second }
        assertEquals("Tenant", adapter.items.first { it?.ID == "water" }?.extra)
        picker.findViewById<View>(R.id.clear).performClick()
        assertEquals(emptyList<String>(), done(activity, picker))
    }
}
