/*
 * Tests the field value picker on its own, under a small Application of its own, so only the two
 * repositories the picker needs are built. The picker gets a vertical ordinal and a field name as
 * extras and loads its rows through the stub back end. On a tap it returns RESULT_OK with the
 * field name and the chosen values. rowsOf polls the adapter because that load finishes off the
 * main thread.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import cache.CacheStore
import categories.CategoryRepository
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import dagger.hilt.internal.GeneratedComponentManager
import network.ApiClient
import options.ApplyResult
import options.OptionsRepository
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The field value picker: values from the back end, the chosen one back to the form. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FieldValueSelectActivityTest.PickerApplication::class)
class FieldValueSelectActivityTest {
    /** Stands for the application until its graph builds: hands out the pickers' two repositories. */
    class PickerApplication : Application(), GeneratedComponentManager<Any> {
        /**
         * Built on first use, so each application instance makes one ApiClient. Every factory call
         * then creates a new repository that shares that client.
         */
        private val graph by lazy {
            val api = ApiClient("https://api.marketplace.example/")
            object {
                fun categoryRepository() = CategoryRepository(api)
                fun optionsRepository() = OptionsRepository(CacheStore(this@PickerApplication), api)
            }
        }

        /**
         * Returns the anonymous object as the application's generated component.
         */
        override fun generatedComponent(): Any = graph
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun <T : Activity> open(type: Class<T>, extras: Intent.() -> Unit): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).apply(extras))
            .setup().get()

    private fun rowsOf(activity: FieldValueSelectActivity): List<String> {
        // Polls up to 200 times, idling the main looper and sleeping 20 ms between tries, which is
        // about four seconds of sleep before it gives up with an empty list.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.adapter!!.count > 0) return activity.adapter!!.visibleItems.map { it.text }
            Thread.sleep(20)
        }
        return emptyList()
    }

    @Test
    fun categoryChosenFromTheBackEndGoesBackToTheForm() {
        val activity = open(FieldValueSelectActivity::class.java) {
            putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
            putExtra("EXTRA_FIELD_NAME", "category")
        }
        val rows = rowsOf(activity)
        // The order is asserted as given: a parent category comes before its subcategories, as the
        // data field below shows for Bicycles.
        assertEquals(listOf("Furniture", "Dining Room", "Living Room", "Sporting Goods", "Bicycles", "Camping"), rows)

        shadowOf(activity.findViewById<ListView>(R.id.listView)).performItemClick(rows.indexOf("Bicycles"))

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("category", result.resultIntent.getStringExtra("EXTRA_FIELD_NAME"))
        @Suppress("UNCHECKED_CAST")
        val chosen = result.resultIntent.getSerializableExtra("EXTRA_RESULT") as ArrayList<ApplyResult>
        assertEquals(listOf("Bicycles"), chosen.map { it.value })
        // data carries the parent category of the chosen value.
        assertEquals("Sporting Goods", chosen[0].data)
    }
}
