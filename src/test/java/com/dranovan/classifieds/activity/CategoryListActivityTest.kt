package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The category picker of the forms: the back end's categories, a subcategory back to the form. */
@RunWith(HostRunner::class)
class CategoryListActivityTest {

    /** The rows the list shows, once the back end's categories have come in. */
    private fun rowsOf(activity: CategoryListActivity): List<String> {
        val list = activity.findViewById<ListView>(R.id.list)
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val adapter = list.adapter
            if (adapter.count > 0) {
                return (0 until adapter.count).map {
                    adapter.getView(it, null, list).findViewById<TextView>(R.id.category_name).text.toString()
                }
            }
            Thread.sleep(10)
        }
        return emptyList()
    }

    @Test
    fun aSubcategoryPickedFromTheBackEndsCategoriesGoesBackToTheForm() {
        StubBackend.start()
        val app = RuntimeEnvironment.getApplication()
        val top = Robolectric.buildActivity(CategoryListActivity::class.java,
            Intent(app, CategoryListActivity::class.java)
                .putExtra(CategoryListActivity.EXTRA_VERTICAL, Vertical.General.ordinal)
                .putExtra(CategoryListActivity.EXTRA_ONLY_VALUE_SELECTION, true)).setup().get()
        val topRows = rowsOf(top)
        assertEquals(listOf("Furniture", "Sporting Goods"), topRows.sorted())

        shadowOf(top.findViewById<ListView>(R.id.list)).performItemClick(topRows.indexOf("Furniture"))
        val subIntent = shadowOf(top).nextStartedActivityForResult.intent
        val sub = Robolectric.buildActivity(CategoryListActivity::class.java, subIntent).setup().get()
        val subRows = rowsOf(sub)
        assertEquals(listOf("View All Furniture", "Dining Room", "Living Room"), listOf(subRows[0]) + subRows.drop(1).sorted())

        shadowOf(sub.findViewById<ListView>(R.id.list)).performItemClick(subRows.indexOf("Living Room"))
        val result = shadowOf(sub)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("1", result.resultIntent.getStringExtra(CategoryListActivity.EXTRA_PARENT_CAT_ID))
        assertEquals("12", result.resultIntent.getStringExtra(CategoryListActivity.EXTRA_CAT_ID))
    }
}
