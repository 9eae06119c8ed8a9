package com.dranovan.classifieds.activity

import android.app.Activity
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.categories.CategoryListActivity
import com.dranovan.classifieds.feature.categories.CategoryPage
import com.dranovan.classifieds.feature.categories.GeneralParentCategoryListActivity
import com.dranovan.classifieds.feature.search.SearchSteps.classifiedsResults
import com.dranovan.classifieds.feature.search.SearchSteps.openRefine
import com.dranovan.classifieds.feature.search.SearchSteps.pick
import com.dranovan.classifieds.feature.search.SearchSteps.refine
import com.dranovan.classifieds.feature.search.SearchSteps.titles
import com.dranovan.classifieds.feature.search.SearchSteps.unnamed
import com.dranovan.classifieds.feature.search.SearchSteps.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Refine: a price range chosen in the results' refine form leaves the results priced within it; Posted, those posted within its time. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class RefineActivityTest {

    @Test
    fun aRefinedPriceRangeNarrowsTheResults() {
        StubBackend.start()
        val results = classifiedsResults()
        assertEquals(emptyList<String>(), unnamed(results.window.decorView))
        refine(results) { _, form ->
            assertEquals(emptyList<String>(), unnamed(form))
            form.findViewById<TextInputView>(R.id.edit_price_from).setText("100")
            form.findViewById<TextInputView>(R.id.edit_price_to).setText("500")
        }
        // the sofa costs 600 and the wanted road bike gives no price; the featured table comes first
        val inRange = listOf("Oak dining table with six chairs", "Mountain bike, 29 inch")
        waitFor { titles(results).distinct() == inRange }
        assertEquals(inRange, titles(results).distinct())
        // Posted's Last 24 Hours leaves out the table, posted a day ago
        refine(results) { refine, form -> pick(refine, form, R.id.ad_posted_button, "Last 24 Hours") }
        waitFor { titles(results).distinct() == inRange.drop(1) }
        assertEquals(inRange.drop(1), titles(results).distinct())
    }
}

/** Refine's category picker: View All of a category's subcategories picks the whole category. */
@RunWith(HostRunner::class)
class RefineCategoryViewAllTest {

    companion object {
        /** Up before the app starts, which stores the categories the form names its pick by. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun viewAllOfACategorysSubcategoriesPicksTheWholeCategory() {
        val (_, refine, form) = openRefine(classifiedsResults())
        form.findViewById<View>(R.id.category_button).performClick()
        val pick = shadowOf(refine).nextStartedActivityForResult
        val top = CategoryPage.open(GeneralParentCategoryListActivity::class.java, pick.intent)
        CategoryPage.click(top, CategoryPage.rowsOf(top).indexOf("Furniture"))
        val subPick = shadowOf(top).nextStartedActivityForResult
        val sub = CategoryPage.open(CategoryListActivity::class.java, subPick.intent)
        CategoryPage.click(sub, CategoryPage.rowsOf(sub).indexOf(sub.getString(R.string.view_all)))
        assertEquals(Activity.RESULT_OK, shadowOf(sub).resultCode)
        shadowOf(top).receiveResult(subPick.intent, Activity.RESULT_OK, shadowOf(sub).resultIntent)
        shadowOf(refine).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(top).resultIntent)
        waitFor { form.findViewById<ExpandOptionButton>(R.id.category_button).getFirstSelectedValue() != null }
        assertEquals("Furniture", form.findViewById<ExpandOptionButton>(R.id.category_button).getFirstSelectedValue()?.name)
    }
}

/** Refine's location box with a place typed in keeps the height it opened with, so its hint stays above the place and the place shows whole. */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
class RefineLocationBoxTest {

    @Test
    fun aTypedPlaceShowsWholeBelowItsHint() {
        StubBackend.start()
        val (_, _, form) = openRefine(classifiedsResults())
        val box = form.findViewById<com.dranovan.classifieds.ui.views.TextInputView>(R.id.view_container_search_location_city_state_zip_input)
        val opened = box.textInputLayout.height
        box.setText("84604")
        waitFor { !box.isLayoutRequested }
        val text = box.editText
        val textBottom = text.top + text.translationY + text.totalPaddingTop + text.layout.height
        assertEquals(opened, box.textInputLayout.height)
        assertTrue("$textBottom in ${box.textInputLayout.height}", textBottom < box.textInputLayout.height)
    }
}
