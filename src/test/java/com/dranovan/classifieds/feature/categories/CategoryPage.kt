package com.dranovan.classifieds.feature.categories

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
        val list = activity.findViewById<ListView>(R.id.list)
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        return shadowOf(activity).nextStartedActivity
    }

    fun tap(activity: Activity, name: String): Intent = tapAt(activity, rowsOf(activity).indexOf(name))

    /** The category list as the drawer opens it (RightMenuActivity.handleMenuClick). */
    fun drawerIntent(target: Class<*>, vertical: Vertical): Intent =
        Intent(RuntimeEnvironment.getApplication(), target)
            .putExtra("EXTRA_NEW_VERTICAL", true)
            .putExtra("EXTRA_VERTICAL", vertical.ordinal)
            .putExtra("EXTRA_FALLBACK_TO_KEYWORD", vertical == Vertical.General)
            .putExtra("EXTRA_SHOULD_PERFORM_KEYWORD_SEARCH", vertical == Vertical.General)
            .putExtra("EXTRA_ACTIVITY_TITLE", "Category")

    fun open(target: Class<out Activity>, intent: Intent): Activity =
        Robolectric.buildActivity(target, intent).setup().get()
}
