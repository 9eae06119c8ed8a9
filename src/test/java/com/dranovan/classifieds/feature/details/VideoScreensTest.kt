/*
 * Runs each video screen under Robolectric with a bare Application, so no app start-up runs. Each
 * screen is built from an intent that carries only its one extra, and its view state is then read
 * through Robolectric shadows. The web player path checks the embed URL built from the id and that
 * JavaScript is on. The file path checks the URI handed to the platform VideoView, that it is
 * playing and that the action bar is hidden.
 */
package com.dranovan.classifieds.feature.details

import android.app.Application
import android.content.Intent
import android.widget.FrameLayout
import android.webkit.WebView
import android.widget.VideoView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.gallery.VideoViewActivity
import com.dranovan.classifieds.feature.video.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A listing's video: a YouTube id plays in the web player, a video file in the platform player. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoScreensTest {

    @Test
    fun youtubeVideoPlaysInTheWebPlayer() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoViewActivity::class.java)
            .putExtra("EXTRA_VIDEO_ID", "abc123")
        val activity = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup().get()

        val container = activity.findViewById<FrameLayout>(R.id.video_container)
        // The cast fails the test if the container's first child is not a WebView.
        val webView = container.getChildAt(0) as WebView
        // The shadow records the last URL passed to loadUrl, so the id "abc123" from the extra
        // must appear at the end of the embed path.
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun videoFilePlaysWithoutAToolbar() {
        val uri = "https://video.classifieds.example/clip.mp4"
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java)
            .putExtra("VIDEO_URI_KEY", uri)
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()

        val videoView = activity.findViewById<VideoView>(R.id.video_view)
        assertEquals(uri, shadowOf(videoView).videoURIString)
        assertTrue(videoView.isPlaying)
        // The !! turns a missing action bar into a failure, so the bar must exist and be hidden.
        assertFalse(activity.supportActionBar!!.isShowing)
    }
}
