/*
 * Walks from home through the results screen into the refine form and exercises its car make and
 * model pickers end to end. Each picker is built from the intent the screen before it started for
 * a result. Its result is handed back with receiveResult, since the screens are built one by one
 * and not launched. until polls because makes and models arrive from the stub back end
 * asynchronously. The models are checked both in the local CarModel store and in the model
 * picker's rows, and shown() renders each adapter row to read its name.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.until
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.feature.search.refine.RefineActivity
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.CarModel
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTreeOptionButton
import com.google.android.material.tabs.TabLayout
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The car make and model pickers of the Cars tab's refine form: no model before a make; the rows show the names; a picked make's models come from the back end; make and model go back to the form. */
@RunWith(HostRunner::class)
class FieldCarMakeSelectActivityTest {

    /** The names a picker's rows show. */
    private fun shown(list: ListView) =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.value_name).text.toString() }

    companion object {
        /** Up before the app starts, as the server is: the app's start stores the makes the picker lists. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun aPickedMakeHasItsModelsLoaded() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup().get()
        until { results.findViewById<View>(R.id.button_refine) != null }
        results.findViewById<View>(R.id.button_refine).performClick()
        val refine = Robolectric.buildActivity(RefineActivity::class.java, shadowOf(results).nextStartedActivityForResult.intent).setup().get()
        until { refine.findViewById<View>(R.id.make_button) != null }
        // a model before a make is refused
        shadowOf(refine).clearNextStartedActivities() // home's onboarding, started on the way
        // Tapping model before any make must start no picker and show a dialog with the
        // choose-a-make message instead.
        refine.findViewById<View>(R.id.model_button).performClick()
        assertEquals(null, shadowOf(refine).nextStartedActivityForResult)
        assertEquals(refine.getString(R.string.choose_a_make),
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString())
        refine.findViewById<View>(R.id.make_button).performClick()
        val pick = shadowOf(refine).nextStartedActivityForResult
        assertEquals(FieldCarMakeSelectActivity::class.java.name, pick.intent.component?.className)
        // The make picker is built from the exact intent refine started, so it carries refine's
        // extras.
        val activity = Robolectric.buildActivity(FieldCarMakeSelectActivity::class.java, pick.intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        until { "Toyota" in shown(list) }
        // The row index is looked up by name, so the test does not depend on the order the back
        // end lists makes in.
        val toyota = shown(list).indexOf("Toyota")

        shadowOf(list).performItemClick(toyota)

        var models = emptyList<String>()
        // The condition assigns models before testing it, so the last polled value is kept for the
        // assertion; a null query counts as empty.
        until { models = CarModel.queryForMake("Toyota")?.map { it.model } ?: emptyList(); models.isNotEmpty() }
        // Sorted, so the order the models are stored in does not matter.
        assertEquals(listOf("Camry", "Tacoma"), models.sorted())

        activity.findViewById<View>(R.id.done_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Hands the picker's result intent to refine as the answer to the request it started.
        shadowOf(refine).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        assertEquals(listOf("Toyota"), refine.findViewById<ExpandOptionButton>(R.id.make_button).getSelectedValues().map { it.name })

        // the one make's models, one picked, back under the make
        refine.findViewById<View>(R.id.model_button).performClick()
        val modelPick = shadowOf(refine).nextStartedActivityForResult
        assertEquals(FieldCarModelSingleSelectActivity::class.java.name, modelPick.intent.component?.className)
        val modelPicker = Robolectric.buildActivity(FieldCarModelSingleSelectActivity::class.java, modelPick.intent).setup().get()
        val modelList = modelPicker.findViewById<ListView>(R.id.listView)
        until { modelList.adapter.count > 0 }
        val names = shown(modelList)
        // Blank rows are dropped before comparing, so only the model names count.
        assertEquals(listOf("Camry", "Tacoma"), names.filter { it.isNotEmpty() }.sorted())
        shadowOf(modelList).performItemClick(names.indexOf("Camry"))
        modelPicker.findViewById<View>(R.id.done_button).performClick()
        shadowOf(refine).receiveResult(modelPick.intent, Activity.RESULT_OK, shadowOf(modelPicker).resultIntent)
        val picked = refine.findViewById<ExpandTreeOptionButton>(R.id.model_button).selectedNodes!!
        // The selection is a tree with the make as parent and the picked model as its child, which
        // gives Toyota to [Camry].
        assertEquals(listOf("Toyota" to listOf("Camry")), picked.map { it.value!!.name to it.children.map { c -> c.value!!.name } })
    }
}
