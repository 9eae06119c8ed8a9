/*
 * Walks the general place-ad form's category pick through two nested for-result screens. The
 * form's category button starts GeneralParentCategoryListActivity, a Furniture tap there starts
 * CategoryListActivity, and a Living Room tap finishes it with RESULT_OK. Robolectric does not
 * deliver results by itself, so each result intent is passed up by hand with receiveResult: first
 * from the sub list to the parent, then from the parent to the form. The form must end with
 * Furniture as its category and Living Room as its subcategory.
 */
package com.dranovan.classifieds.feature.categories

import android.app.Activity
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.categories.CategoryPage.click
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.feature.categories.CategoryPage.rowsOf
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The general form's category picker (FormFragment): the back end's categories, a subcategory back into the form. */
@RunWith(HostRunner::class)
class CategoryListActivityTest {

    companion object {
        /** Up before the app starts, as the server is: the app's start stores the categories the form names its pick by. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun aSubcategoryPickedFromTheBackEndsCategoriesGoesBackToTheForm() {
        val form = PlaceAdFromHome.open(Vertical.General)
        form.findViewById<View>(R.id.category_button).performClick()
        // The recorded request is kept, because receiveResult must later be given that same intent
        // to match it.
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(GeneralParentCategoryListActivity::class.java.name, pick.intent.component?.className)
        val top = open(GeneralParentCategoryListActivity::class.java, pick.intent)
        val topRows = rowsOf(top)
        assertEquals(listOf("Furniture", "Sporting Goods"), topRows.sorted())

        // click is used rather than tap because the parent starts the sub list for result, so its
        // intent is read from nextStartedActivityForResult.
        click(top, topRows.indexOf("Furniture"))
        val subPick = shadowOf(top).nextStartedActivityForResult
        val sub = open(CategoryListActivity::class.java, subPick.intent)
        val subRows = rowsOf(sub)
        // the form asks for no "View All" row: an ad goes in one subcategory
        assertEquals(listOf("Dining Room", "Living Room"), subRows.sorted())

        click(sub, subRows.indexOf("Living Room"))
        // The sub list sets RESULT_OK as soon as the row is tapped, before anything is handed back
        // to it.
        assertEquals(Activity.RESULT_OK, shadowOf(sub).resultCode)
        // Handing the sub list's result to the parent must make the parent set its own OK result,
        // and that result is what the form receives next.
        shadowOf(top).receiveResult(subPick.intent, Activity.RESULT_OK, shadowOf(sub).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(top).resultCode)
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(top).resultIntent)
        // The form fills its buttons only after the result arrives, so the test polls until the
        // subcategory has a value.
        PlaceAdFromHome.waitFor { form.findViewById<ExpandOptionButton>(R.id.subcategory_button).getFirstSelectedValue() != null }
        assertEquals("Furniture", form.findViewById<ExpandOptionButton>(R.id.category_button).getFirstSelectedValue()?.name)
        assertEquals("Living Room", form.findViewById<ExpandOptionButton>(R.id.subcategory_button).getFirstSelectedValue()?.name)
    }
}
