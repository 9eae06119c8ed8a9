package com.dranovan.classifieds.feature.favorites

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The favourites screen lists the signed-in member's favourite listings of the chosen vertical from the back end. */
@RunWith(HostRunner::class)
class FavoriteListingsActivityTest {

    companion object {
        /** The APIs the application builds point at the replacement back end. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun titles(activity: FavoriteListingsActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() }
    }

    @Test
    fun listsTheMembersGeneralFavorites() {
        AppData.getCurrentUser().memberId = "5001"
        AppData.getCurrentUser().persistent = "persist-5001"
        val intent = Intent(RuntimeEnvironment.getApplication(), FavoriteListingsActivity::class.java)
            .putExtra("EXTRA_VERTICAL", Vertical.General.ordinal)
        val activity = Robolectric.buildActivity(FavoriteListingsActivity::class.java, intent).setup().get()
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (titles(activity).isNotEmpty()) break
            Thread.sleep(50)
        }
        assertEquals(listOf("Mountain bike, 29 inch"), titles(activity))
    }
}
