package com.dranovan.classifieds.feature.categories

import android.app.Activity
import android.content.Intent
import com.dranovan.classifieds.feature.categories.CategoryPage.click
import com.dranovan.classifieds.feature.categories.CategoryPage.open
import com.dranovan.classifieds.feature.categories.CategoryPage.rowsOf
import com.dranovan.classifieds.feature.categories.CategoryPage.tapAt
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The category picker of the forms (FormFragment): the back end's categories, a subcategory back to the form. */
@RunWith(HostRunner::class)
class CategoryListActivityTest {

    @Test
    fun aSubcategoryPickedFromTheBackEndsCategoriesGoesBackToTheForm() {
        StubBackend.start()
        val top = open(GeneralParentCategoryListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GeneralParentCategoryListActivity::class.java)
                .putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
                .putExtra("EXTRA_ONLY_VALUE_SELECTION", true)
                .putExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", false))
        val topRows = rowsOf(top)
        assertEquals(listOf("Furniture", "Sporting Goods"), topRows.sorted())

        val sub = open(CategoryListActivity::class.java, tapAt(top, topRows.indexOf("Furniture")))
        val subRows = rowsOf(sub)
        assertEquals(listOf("View All", "Dining Room", "Living Room"), listOf(subRows[0]) + subRows.drop(1).sorted())

        click(sub, subRows.indexOf("Living Room"))
        val result = shadowOf(sub)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("1", result.resultIntent.getStringExtra("EXTRA_PARENT_CAT_ID"))
        assertEquals("12", result.resultIntent.getStringExtra("EXTRA_CAT_ID"))
    }
}
