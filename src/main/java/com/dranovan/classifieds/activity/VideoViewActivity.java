/*
 * Plays one video full screen in a WebView that the activity creates itself and places in a frame
 * container. initUi builds and loads the WebView only when none exists yet, taking the video id
 * from EXTRA_VIDEO_ID, and then attaches it to the container. On a configuration change the view
 * is detached, the layout is set again and initUi re-attaches the same WebView without calling
 * initVideo again. The other lifecycle callbacks pass pause, resume and saved state on to the
 * WebView, and onDestroy blanks, detaches and destroys it.
 */
package com.dranovan.classifieds.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.VideoHelper;

public class VideoViewActivity extends BaseActivity {

    public static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";

    private WebView mVideoWebView = null;
    private FrameLayout mWebViewContainer = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnableSiftScienceCalls(true);

        hideActionBar();
        initUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page first so the video content stops, then removes the view from its
        // parent before destroy, as WebView requires.
        mVideoWebView.loadUrl("about:blank");
        mWebViewContainer.removeView(mVideoWebView);
        mVideoWebView.destroy();
    }

    private void initVideo(String youtubeVideoId) {
        VideoHelper.initWebViewVideoPreview(this, mVideoWebView, youtubeVideoId);
    }

    private void initUi() {
        mWebViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
        // The null check keeps one WebView for the life of the activity, so repeated calls from
        // onConfigurationChanged re-attach it without reloading the video.
        if (mVideoWebView == null) {
            mVideoWebView = new WebView(VideoViewActivity.this);
            mVideoWebView.setWebViewClient(new WebViewClient());
            initVideo(getIntent().getStringExtra(EXTRA_VIDEO_ID));
        }
        mWebViewContainer.addView(mVideoWebView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mVideoWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mVideoWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Detach the web view so it can be re-added to the new layout
        if (mVideoWebView != null) {
            // A view that still has a parent cannot be added to another one, because addView
            // throws an IllegalStateException, so the view is removed from the old container
            // first.
            mWebViewContainer.removeView(mVideoWebView);
        }

        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_video_view);
        initUi();
    }
}
