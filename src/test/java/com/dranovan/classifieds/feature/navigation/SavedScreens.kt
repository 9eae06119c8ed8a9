package com.dranovan.classifieds.feature.navigation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.UserRequestEvents
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.feature.savedsearches.SavedSearchesActivity
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.api.LoginInfo
import com.dranovan.classifieds.stubserver.StubBackend
import com.squareup.otto.Subscribe
import org.robolectric.Robolectric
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
        StubBackend.start()
        val info = LoginInfo()
        info.email = "ann@example.com"
        info.password = "secret123"
        val signIn = object {
            @Subscribe
            fun onLogin(response: UserResponseEvents.Login) = AppData.updateLoginInfo(response.response)
        }
        ApiBus.register(signIn)
        ApiBus.postRequestWithoutId(UserRequestEvents.Login(info))
        waitFor { AppData.currentUser.memberId == "5001" }
        ApiBus.unregister(signIn)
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
}
