package com.dranovan.classifieds.feature.categories

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.dranovan.classifieds.R
import android.view.View
import com.dranovan.classifieds.activity.SavedSearchesActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The steps the category tests share: open a list as its starter does, read its rows, tap one. */
object CategoryPage {

    fun waitUntil(check: () -> Boolean) {
        repeat(300) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    fun rowsOf(activity: Activity): List<String> {
        val list = activity.findViewById<ListView>(R.id.list)
        waitUntil { list.adapter.count > 0 }
        return (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.category_name).text.toString()
        }
    }

    /** Taps the row at [position] and returns the screen it starts. */
    fun tapAt(activity: Activity, position: Int): Intent {
        click(activity, position)
        return shadowOf(activity).nextStartedActivity
    }

    fun click(activity: Activity, position: Int) {
        val list = activity.findViewById<ListView>(R.id.list)
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    fun tap(activity: Activity, name: String): Intent = tapAt(activity, rowsOf(activity).indexOf(name))

    /**
     * The drawer (RightMenuActivity) of the saved searches screen, which My Account's "Saved
     * searches" opens: taps its [buttonId] and returns the screen it starts.
     */
    fun fromDrawer(buttonId: Int): Intent {
        val saved = Robolectric.buildActivity(SavedSearchesActivity::class.java).setup().get()
        saved.findViewById<View>(buttonId).performClick()
        return shadowOf(saved).nextStartedActivity
    }

    fun open(target: Class<out Activity>, intent: Intent): Activity =
        Robolectric.buildActivity(target, intent).setup().get()
}
