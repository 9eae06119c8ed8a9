/*
 * Checks that customise home's save both stores the member's sections on the stub back end and
 * changes what home shows. The member is signed in by writing the id and the logged-in flag into
 * the app's preferences and reloading user data. Two groups are stored locally before the
 * customise screen opens. After its primary button is pressed, the member's preferences are read
 * back over HTTP until the favorites group appears. Home is then built and must show Favorite
 * Cars.
 */
package com.dranovan.classifieds.feature.customize.homegroups

import android.os.Looper
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.CustomizeHomeGroup
import com.dranovan.classifieds.model.CustomizeHomeItem
import com.dranovan.classifieds.model.UserPreferences
import com.dranovan.classifieds.stubserver.StubBackend
import io.realm.RealmList
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import user.UserData

/** Customise home: the member's sections are saved (and sent to the back end), and home shows them. */
@RunWith(HostRunner::class)
class CustomizeHomeTest {

    @Test
    fun savedSectionsReachTheBackEndAndTheHomeFeed() {
        val backend = StubBackend.start()
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication
        val preferences = app.userData.preferences!!
        // commit() writes synchronously, so the load on the next line sees the new id and flag.
        preferences.edit().putString(UserData.KEY_USER_ID, MEMBER_ID).putBoolean(UserData.KEY_LOGGED_IN, true).commit()
        // Re-reads the preferences so the app's in-memory user is signed in as MEMBER_ID.
        app.userData.load(preferences)
        // The favorites group holding the cars item is the one expected later on the back end and,
        // as Favorite Cars, on home.
        UserPreferences.save(listOf(
            CustomizeHomeGroup("featured", RealmList(CustomizeHomeItem("general"))),
            CustomizeHomeGroup("favorites", RealmList(CustomizeHomeItem("cars")))
        ))

        // Home's account tab, then the account menu's Customize Home entry.
        val menu = MyAccountActivityTest.openMenu()
        MyAccountActivityTest.tap(menu, "Customize Home")
        var opened: android.content.Intent? = null
        // Each try takes the next started intent, so intents for other screens are skipped until
        // the customise screen's turns up.
        waitFor { opened = shadowOf(menu).nextStartedActivity; opened?.component?.className == CustomizeHomeActivity::class.java.name }
        assertEquals(CustomizeHomeActivity::class.java.name, opened?.component?.className)
        val customize = Robolectric.buildActivity(CustomizeHomeActivity::class.java, opened).setup().get()
        // Lets the customise screen load its groups before its primary button is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        customize.findViewById<View>(R.id.primaryButton).performClick()
        // The member id goes in both the path and the query; with 5001 this gives
        // /classifieds/common/member/5001/preferences?memberId=5001.
        val url = "$backend/classifieds/common/member/$MEMBER_ID/preferences?memberId=$MEMBER_ID"
        var stored = ""
        waitFor {
            // The request is repeated until the save has arrived. use closes each response, and a
            // missing body counts as an empty string.
            stored = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body?.string() ?: "" }
            "favorites" in stored
        }
        // The local "cars" item must reach the back end as the vertical "Cars" inside the
        // favorites group's items.
        assertTrue(stored, "\"favorites\",\"items\":[{\"vertical\":\"Cars\"" in stored)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { "Favorite Cars" in texts(home.findViewById(R.id.home_sections)) }
        assertTrue(texts(home.findViewById(R.id.home_sections)).toString(), "Favorite Cars" in texts(home.findViewById(R.id.home_sections)))
    }

    companion object {
        /**
         * Used both to sign the member in and to build the preferences URL, so the two always name
         * the same member.
         */
        const val MEMBER_ID = "5001"
    }
}
