package com.dranovan.classifieds.feature.mylistings

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A listing's subscription screen (nothing in the first commit starts it; the Manage screen's menu offers it only for
 * homes and services subscriptions, which My Listings has no Manage button for): an active one is cancelled once confirmed,
 * an expired one that the member asks to activate is not.
 */
@RunWith(HostRunner::class)
class ManageSubscriptionsTest {

    @Test
    fun anActiveSubscriptionIsCancelledOnTheBackEndOnceConfirmed() {
        val backEnd = PlaceAdFromHome.signIn()
        val open = { end: Long ->
            val intent = Intent(RuntimeEnvironment.getApplication(), ManageSubscriptionsActivity::class.java)
                .putExtra("EXTRA_LISTING_ID", "2001").putExtra("EXTRA_SUBSCRIPTION_ID", "2001")
                .putExtra("EXTRA_VERTICAL", Vertical.General.ordinal).putExtra("EXTRA_SUBSCRIPTION_STATUS", "active")
                .putExtra("EXTRA_SUBSCRIPTION_END_TIME", (System.currentTimeMillis() / 1000 + end).toInt())
            Robolectric.buildActivity(ManageSubscriptionsActivity::class.java, intent).setup().get()
        }
        val confirm = { screen: ManageSubscriptionsActivity, button: String ->
            val found = ArrayList<View>()
            screen.findViewById<View>(android.R.id.content).findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT)
            found.single().performClick()
            waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val kept = { URL("$backEnd/classifieds/general/getListing?id=2001").readText() }
        val canceled = { Regex("\"subscriptionStatus\"\\s*:\\s*\"canceled\"").containsMatchIn(kept()) }

        // an expired subscription asked to be activated is not cancelled
        confirm(open(-86_400), "Activate Subscription")
        waitFor { canceled() }
        assertTrue(kept(), !canceled())

        val screen = open(10 * 86_400L)
        val shown = { texts(screen.findViewById(android.R.id.content)) }
        waitFor { shown().any { it.startsWith("Active until") } }
        assertTrue(shown().toString(), shown().any { it.startsWith("Active until") })

        confirm(screen, "Cancel Subscription")
        waitFor { canceled() }
        assertTrue(kept(), canceled())
        assertEquals("Your subscription has been updated.", ShadowToast.getTextOfLatestToast())
    }
}
