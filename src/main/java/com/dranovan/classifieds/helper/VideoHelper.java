/*
 * Points a WebView at the YouTube embed page for a video id, with JavaScript turned on and
 * playback allowed without a user gesture.
 */
package com.dranovan.classifieds.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** Loads a YouTube video, by id, into a WebView as the embedded player. */
public final class VideoHelper {

    /**
     * There are no instances; every method is static.
     */
    private VideoHelper() {
    }

    public static String embedUrl(String youtubeVideoId) {
        return "https://www.youtube.com/embed/" + youtubeVideoId;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebViewVideoPreview(Context context, WebView webView, String youtubeVideoId) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.loadUrl(embedUrl(youtubeVideoId));
    }
}
