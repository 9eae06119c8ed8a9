package com.dranovan.classifieds.feature.navigation

import android.app.Activity
import com.dranovan.classifieds.activity.PlaceAdFromHome
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.feature.savedsearches.SavedSearchesActivity
import org.robolectric.Robolectric
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.savedsearches.CreateSavedSearchActivity
import com.dranovan.classifieds.fragment.RefineFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the Saved tab's tests share: the member signs in, screens are read as text, the clock runs. */
object SavedScreens {
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screen(activity: Activity) = texts(activity.findViewById(android.R.id.content))

    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The next screen of class [screen] that [from] (or the application) starts. */
    fun started(from: Activity, screen: Class<*>): Intent? {
        var found: Intent? = null
        waitFor {
            val next = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next?.component?.className == screen.name) found = next
            found != null
        }
        return found
    }

    /** Ann (member 5001) signs in through the app's own log-in request. */
    fun signIn() {
        PlaceAdFromHome.signIn()
    }

    /** The account menu's Saved Searches (the current SavedSearchesActivity), once Ann's General search is listed. */
    fun savedSearches(): Activity {
        val menu = MyAccountActivityTest.openMenu()
        MyAccountActivityTest.tap(menu, "Saved Searches")
        val open = started(menu, SavedSearchesActivity::class.java)!!
        val saved = Robolectric.buildActivity(SavedSearchesActivity::class.java, open).setup().get()
        waitFor { "Bikes in Provo" in screen(saved) }
        return saved
    }

    /** The saved-search list's Create button opens the form; the screen and its form's view. */
    fun createForm(): Pair<CreateSavedSearchActivity, View> {
        val saved = SavedScreens.savedSearches()
        saved.findViewById<View>(R.id.button_create_saved_search).performClick()
        val open = SavedScreens.started(saved, CreateSavedSearchActivity::class.java)!!
        val create = Robolectric.buildActivity(CreateSavedSearchActivity::class.java, open).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return create to (create.supportFragmentManager.findFragmentByTag("fragment_tag") as RefineFragment).requireView()
    }

    // used by feature/feedback/{Feedback,Support}ActivityTest, feature/debug/DebugMenuActivityTest
    /**
     * The older drawer (activity/RightMenuActivity) as the app reaches it: the signed-in member runs
     * a saved search, whose older results screen has the drawer; taps its [buttonId], gives what it starts.
     */
    fun fromDrawer(buttonId: Int): Intent {
        val saved = savedSearches()
        saved.findViewById<View>(R.id.button_run_search).performClick()
        val open = started(saved, com.dranovan.classifieds.activity.ResultsActivity::class.java)!!
        val results = Robolectric.buildActivity(com.dranovan.classifieds.activity.ResultsActivity::class.java, open).setup().get()
        results.findViewById<View>(buttonId).performClick()
        var next: Intent? = null
        waitFor { next = shadowOf(results).nextStartedActivity; next != null }
        return next!!
    }
}
