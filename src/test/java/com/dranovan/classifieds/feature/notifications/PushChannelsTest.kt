/*
 * Each push is built as a RemoteMessage bundle and handed straight to AppFirebaseMessagingService,
 * and receive returns the intent inside the notification it posts. The expiring-soon push carries
 * an app link, so its intent is run through SplashActivity and then HomeActivity, following
 * started intents to My Listings. The new-like push has no link and must target HomeActivity
 * itself.
 */
package com.dranovan.classifieds.feature.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.feature.navigation.SplashActivity
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.host.HostRunner
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushes on the expiring-soon and new-like channels: the first opens its link with the app (My Listings), the second, without a link, home. */
@RunWith(HostRunner::class)
class PushChannelsTest {

    /** Receives a push on [channel] and gives the intent of the notification it posts. */
    private fun receive(channel: String, body: String, link: String?): Intent {
        // The gcm.n keys form the notification part of the message; the link goes in as a data
        // entry only when one is given.
        val bundle = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Classifieds")
            putString("gcm.n.body", body)
            putString("gcm.n.android_channel_id", channel)
            link?.let { putString("link", it) }
        }
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clearing first keeps the earlier push's notification, posted under the same null tag and
        // id 0, from satisfying the wait below.
        manager.cancelAll()
        Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        waitFor { shadowOf(manager).getNotification(null, 0) != null }
        assertEquals(channel, shadowOf(manager).getNotification(null, 0).channelId)
        // The content intent is a PendingIntent; its shadow gives back the Intent it wraps.
        return shadowOf(shadowOf(manager).getNotification(null, 0).contentIntent).savedIntent
    }

    @Test
    fun anExpiringListingOpensMyListingsAndALikeOpensHome() {
        PlaceAdFromHome.signIn()
        val expiring = receive("expiring_soon", "Your listing is expiring soon", "classifieds://mylistings")
        assertEquals(Intent.ACTION_VIEW, expiring.action)
        // The link is the app's own: its splash takes it, and home opens My Listings.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, expiring).setup().get()
        val home = nextStarted(splash)!!
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        val homeScreen = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        var mine = nextStarted(homeScreen)
        // Home may start the messages onboarding first; those intents are skipped so the check
        // sees the next screen home starts.
        while (mine?.component?.className?.endsWith("MessagesOnboardingActivity") == true) mine = nextStarted(homeScreen)
        assertEquals(MyListingsActivity::class.java.name, mine?.component?.className)

        val like = receive("new_like", "Someone liked your listing", null)
        // Without a link the notification opens HomeActivity directly.
        assertEquals(HomeActivity::class.java.name, like.component?.className)
    }
}
