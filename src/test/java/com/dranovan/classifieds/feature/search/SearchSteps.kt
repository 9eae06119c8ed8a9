package com.dranovan.classifieds.feature.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.refine.RefineActivity
import com.dranovan.classifieds.feature.search.refine.SearchActivity
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.search.srp.ResultsActivity
import com.dranovan.classifieds.view.TextInputView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import widgets.OptionButton
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The search jobs' steps from the home screen (one job a test class: each class starts the app once). */
object SearchSteps {

    fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The ids of [form]'s picker rows and text boxes that show no name: a row without its label or a title right above it, a box without its hint. */
    fun unnamed(form: View): List<String> = all(form).filter {
        it is OptionButton && it.findViewById<TextView>(R.id.option_label).text.isNullOrEmpty() && !titled(it) ||
            it is TextInputView && it.textInputLayout.hint.isNullOrEmpty()
    }.map { it.resources.getResourceEntryName(it.id) }

    private fun titled(row: View): Boolean {
        val above = (row.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(row) - 1) }
        return above is TextView && above !is CompoundButton && above.text.isNotEmpty()
    }

    private fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The next screen started for [type]; the home screen's own later starts (onboarding) are passed over. */
    fun started(type: Class<*>): Intent {
        var next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        while (next != null && next.component?.className != type.name) {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        assertEquals(type.name, next?.component?.className)
        return next!!
    }

    /** Taps the row of [title] in [list] where a tap lands: the first clickable view around its title. */
    fun tapRow(list: View, title: String) {
        var view: View? = list.findViewWithText(title)
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    private fun View.findViewWithText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewWithText(text) }
        else -> null
    }

    private val generalTitles = listOf("Oak dining table with six chairs", "Mountain bike, 29 inch", "Road bike wanted", "Leather sofa")

    /** The titles of the general listings in a list, in the order shown. */
    fun titles(screen: Activity) = texts(screen.findViewById(R.id.list)).filter { it in generalTitles }

    /** Home, its Classifieds tab, and the results that the tab opens. */
    fun classifiedsResults(): ResultsActivity = classifiedsResultsController().get()

    /** The same, with the results screen's controller, to take it through its lifecycle as a device does. */
    fun classifiedsResultsController(): ActivityController<ResultsActivity> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
        val results = Robolectric.buildActivity(ResultsActivity::class.java, started(ResultsActivity::class.java)).setup()
        waitFor { titles(results.get()).toSet().size == 4 }
        return results
    }

    /** The results' refine button: its request, the refine screen it opens and the screen's form. */
    fun openRefine(results: ResultsActivity): Triple<Intent, RefineActivity, View> {
        results.findViewById<View>(R.id.button_refine).performClick()
        val request = started(RefineActivity::class.java)
        val refine = Robolectric.buildActivity(RefineActivity::class.java, request).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return Triple(request, refine, refine.supportFragmentManager.findFragmentByTag("refineFragment")!!.requireView())
    }

    /** The results' refine form: [fill] fills it, its search button sends it back to the results (with their
     * [controller], stopped while Refine is in front and started again with its answer, as on a device). */
    fun refine(results: ResultsActivity, controller: ActivityController<out ResultsActivity>? = null, fill: (RefineActivity, View) -> Unit) {
        val (request, refine, form) = openRefine(results)
        controller?.pause()?.stop()
        fill(refine, form)
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { refine.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(refine).resultCode)
        controller?.restart()
        shadowOf(results).receiveResult(request, Activity.RESULT_OK, shadowOf(refine).resultIntent)
        controller?.resume()
    }

    /** The results' refine form with [sort] chosen in its sort picker (its row then shows it), sent back to the results. */
    fun sortInRefine(results: ResultsActivity, sort: String) = refine(results) { refine, form ->
        pick(refine, form, R.id.sort_button, sort)
        val row = texts(form.findViewById(R.id.sort_button))
        assertTrue(row.toString(), sort in row)
    }

    /** Taps [row] of [form] on [screen], then [choice] in the picker ([type]) that it opens, which must list it (with [tap] false, only that). */
    fun pick(screen: Activity, form: View, row: Int, choice: String, type: Class<out FieldValueSelectActivity> = FieldValueSelectActivity::class.java, tap: Boolean = true) {
        form.findViewById<View>(row).performClick()
        val pick = started(type)
        val picker = Robolectric.buildActivity(type, pick).setup().get()
        val rows = { picker.adapter!!.visibleItems.map { it.text } }
        waitFor { choice in rows() }
        assertTrue(rows().toString(), choice in rows())
        if (!tap) return
        shadowOf(picker.findViewById<ListView>(R.id.listView)).performItemClick(rows().indexOf(choice))
        if (!picker.isFinishing) picker.returnSelection() // a multi-pick's done
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    /** The results' magnifier (the toolbar's search item): [fill] fills the search form that it opens, whose search
     * button sends the search back to the results. */
    fun searchAgain(results: ResultsActivity, fill: (SearchActivity, View) -> Unit) { // used by SearchByKeywordTest, SearchCarsTest, SearchHomesTest, SearchJobsTest, SearchServicesTest
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(results.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0))
        val request = started(SearchActivity::class.java)
        val search = Robolectric.buildActivity(SearchActivity::class.java, request).setup().get()
        waitFor { search.supportFragmentManager.findFragmentByTag("refineFragment")?.view != null }
        val form = search.supportFragmentManager.findFragmentByTag("refineFragment")!!.requireView()
        fill(search, form)
        form.findViewById<View>(R.id.button_search).performClick()
        waitFor { search.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        shadowOf(results).receiveResult(request, Activity.RESULT_OK, shadowOf(search).resultIntent)
    }
}
