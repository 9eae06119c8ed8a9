package com.dranovan.classifieds.feature.login

import android.app.Activity
import android.os.Looper
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.application.KslClassifiedsApplication
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Logging in: the member's email and password are checked by the back end, the screen closes with OK and both layers see the member. */
@RunWith(HostRunner::class)
class LoginActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun theRightPasswordSignsTheMemberIn() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextInputView>(R.id.edit_email).setText("ann@example.com")
        activity.findViewById<TextInputView>(R.id.edit_password).setText("secret123")
        activity.findViewById<View>(R.id.button_login).performClick()

        val until = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("5001", AppData.currentUser.memberId)
        val app = RuntimeEnvironment.getApplication() as KslClassifiedsApplication
        assertTrue(app.userData.loginStatus)
    }
}
