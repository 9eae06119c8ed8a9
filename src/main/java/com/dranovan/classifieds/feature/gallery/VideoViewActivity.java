/*
 * Plays a video preview by hosting one WebView inside the layout's video container. The WebView is
 * created once and loaded through VideoHelper with the video id from the launching intent. On a
 * configuration change the same instance is detached, the layout is set again and the view is
 * reattached without reloading. Lifecycle callbacks pass pause, resume and instance state on to
 * the WebView, and onDestroy tears it down.
 */
package com.dranovan.classifieds.feature.gallery;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dranovan.classifieds.R;

import com.dranovan.classifieds.helper.VideoHelper;

import base.BaseActivity;

public class VideoViewActivity extends BaseActivity {

    public WebView webView = null;
    public FrameLayout container = null;

    @Override
    public final int getLayoutResId() {
        return 2131558478;
    }

    /**
     * Creates and loads the WebView only on the first call. Later calls just attach the existing
     * one to the freshly found container, so the page stays as it was.
     */
    public final void initWebView(){
        container = findViewById(R.id.video_container);

        if (webView == null){
            webView = new WebView(this);
            WebViewClient webViewClient = new WebViewClient();
            webView.setWebViewClient(webViewClient);

            String videoId = getIntent().getStringExtra("EXTRA_VIDEO_ID");
            VideoHelper.initWebViewVideoPreview(this, webView, videoId);
        }

        container.addView(webView);

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Runs only when the activity handles the change itself instead of being recreated. A view
        // can have only one parent, so the WebView must leave the old container before initWebView
        // adds it to the new one.
        if (webView != null) container.removeView(webView);

        super.onConfigurationChanged(newConfig);
        setContentView(2131558478);

        initWebView();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolbar = true;

        initViews();

        initWebView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Loading a blank page before destroying the WebView stops any playing media.
        webView.loadUrl("about:blank");
        container.removeView(webView);
        webView.destroy();
        webView = null;

    }

    @Override
    public final void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public final void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }
}
