package com.dranovan.classifieds.feature.fieldselection

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.stubserver.StubBackend
import options.ApplyResult
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import utility.OptionsAdapter

/** Who pays each utility of a rental: the rows set to landlord or tenant go back to the form. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FieldValueSelectActivityTest.PickerApplication::class)
class UtilitySelectActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun open(initial: ArrayList<ApplyResult>? = null): UtilitySelectActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), UtilitySelectActivity::class.java)
        initial?.let { intent.putExtra("EXTRA_INITIAL_VALUES", it) }
        val activity = Robolectric.buildActivity(UtilitySelectActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter.count > 1) return activity
            Thread.sleep(20)
        }
        return activity
    }

    private fun tap(activity: UtilitySelectActivity, utility: String, mark: Int) {
        val list = activity.findViewById<ListView>(R.id.listView)
        val adapter = list.adapter as OptionsAdapter
        val position = adapter.items.indexOfFirst { it?.Type == utility }
        adapter.getView(position, null, list).findViewById<View>(mark).performClick()
    }

    @Suppress("UNCHECKED_CAST")
    private fun saved(activity: UtilitySelectActivity): List<String> {
        activity.findViewById<View>(R.id.save).performClick()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        return (result.resultIntent.getSerializableExtra("EXTRA_RESULT") as ArrayList<ApplyResult>)
            .map { "${it.ID}=${it.extra}" }
    }

    @Test
    fun utilitiesSetToLandlordOrTenantAreReturned() {
        val activity = open()
        val adapter = activity.findViewById<ListView>(R.id.listView).adapter as OptionsAdapter
        assertEquals(listOf("Water", "Electricity", "Gas", "Trash"), adapter.items.drop(1).map { it?.Type })

        tap(activity, "Water", R.id.value_tenant)
        tap(activity, "Gas", R.id.value_landlord)
        tap(activity, "Trash", R.id.value_na)

        assertEquals(listOf("water=Tenant", "gas=Landlord"), saved(activity))
    }

    @Test
    fun initialValuesShowAndClearResetsEveryRowToNotApplicable() {
        val water = ApplyResult().apply { ID = "water"; extra = "Landlord" }
        val activity = open(arrayListOf(water))
        val adapter = activity.findViewById<ListView>(R.id.listView).adapter as OptionsAdapter
        assertEquals("Landlord", adapter.items.first { it?.ID == "water" }?.extra)

        activity.findViewById<View>(R.id.clear).performClick()

        assertEquals(emptyList<String>(), saved(activity))
    }
}
