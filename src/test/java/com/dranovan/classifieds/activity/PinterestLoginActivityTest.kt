package com.dranovan.classifieds.activity

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The Pinterest sign-in: the redirect's code goes through the client the Application starts
 * (api/PinterestApi) to the sign-in service's stand-in, and the token comes back as the result.
 * Opened directly: nothing in the program starts it (git grep -n PinterestLoginActivity on the first
 * commit finds only the class).
 */
@RunWith(HostRunner::class)
class PinterestLoginActivityTest {

    @Test
    fun theRedirectsCodeComesBackAsAToken() {
        StubBackend.start()
        val controller = Robolectric.buildActivity(PinterestLoginActivity::class.java).setup()
        val web = shadowOf(controller.get().findViewById<WebView>(R.id.web_view))
        val state = Uri.parse(web.lastLoadedUrl).getQueryParameter("state")
        web.webViewClient.shouldOverrideUrlLoading(null, "https://www.classifieds.example/pinterest_oauth?code=c0de&state=$state")
        waitFor { controller.get().isFinishing }
        val result = shadowOf(controller.get())
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertFalse(result.resultIntent.getStringExtra(PinterestLoginActivity.RESULT_AUTH_TOKEN).isNullOrEmpty())
    }
}
