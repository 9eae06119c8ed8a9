/*
 * Builds MessagesOnboardingActivity under Robolectric, taps its skip or enable button, and reads
 * two booleans from OnboardingFragment.PREFERENCES. Either button sets "displayed", while only
 * enable sets "marketing_displayed". The skip case also shows that the activity finishes, and that
 * destroying it clears the static isShowing flag.
 */
package onboarding

import android.app.Application
import android.content.Context
import android.widget.Button
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.messages.onboarding.MessagesOnboardingActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The answers the home screen reads to decide whether messages onboarding shows again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessagesOnboardingTest {
    private fun answered(): Pair<Boolean, Boolean> {
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(OnboardingFragment.PREFERENCES, Context.MODE_PRIVATE)
        // Both keys default to false, so an unwritten answer reads as not given.
        return prefs.getBoolean("displayed", false) to prefs.getBoolean("marketing_displayed", false)
    }

    @Test
    fun notNowIsRememberedAndCloses() {
        // Setting the flag first lets the later assertFalse prove that destroy clears it, rather
        // than it never being set.
        MessagesOnboardingActivity.isShowing = true
        val controller = Robolectric.buildActivity(MessagesOnboardingActivity::class.java).setup()
        controller.get().findViewById<Button>(R.id.onboarding_skip).performClick()
        assertTrue(controller.get().isFinishing)
        assertTrue(answered().first)
        assertFalse(answered().second)
        controller.destroy()
        assertFalse(MessagesOnboardingActivity.isShowing)
    }

    @Test
    fun offeringNotificationsIsRememberedForMarketing() {
        val controller = Robolectric.buildActivity(MessagesOnboardingActivity::class.java).setup()
        // Unlike skip, enable also records the marketing answer, so both values are true.
        controller.get().findViewById<Button>(R.id.onboarding_enable).performClick()
        assertTrue(answered().first)
        assertTrue(answered().second)
    }
}
