package com.dranovan.classifieds.feature.fieldselection

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.CarModel
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The car make picker of the refine form: a picked make's models come from the back end. */
@RunWith(HostRunner::class)
class FieldCarMakeSelectActivityTest {

    @Test
    fun aPickedMakeHasItsModelsLoaded() {
        StubBackend.start()
        val app = RuntimeEnvironment.getApplication()
        val makes = arrayListOf("Ford", "Honda", "Toyota").map { SelectValue.buildFrom(it)!! }
        val activity = Robolectric.buildActivity(FieldCarMakeSelectActivity::class.java,
            Intent(app, FieldCarMakeSelectActivity::class.java)
                .putExtra("EXTRA_VERTICAL", Vertical.Cars.ordinal)
                .putExtra("EXTRA_LIST_ITEMS", ArrayList(makes))
                .putExtra("EXTRA_MULTI_SELECT", true)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<ListView>(R.id.listView)
        val toyota = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? SelectValue)?.name == "Toyota" }

        shadowOf(list).performItemClick(toyota)

        var models = emptyList<String>()
        val end = System.currentTimeMillis() + 15_000
        while (models.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            models = CarModel.queryForMake("Toyota")?.map { it.model } ?: emptyList()
            Thread.sleep(10)
        }
        assertEquals(listOf("Camry", "Tacoma"), models.sorted())
    }
}
