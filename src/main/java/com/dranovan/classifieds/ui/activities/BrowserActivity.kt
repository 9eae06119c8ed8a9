/*
 * Shows the page named by the ARG_URL intent extra in a WebView with JavaScript enabled. Page
 * navigation goes to a LinkWebViewClient, and a ProgressChromeClient gets this activity and the
 * progress bar. The toolbar title is blanked. Without the extra, nothing is loaded.
 */
package com.dranovan.classifieds.ui.activities

import Zo.ProgressChromeClient
import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.widget.ProgressBar
import com.dranovan.classifieds.R
import base.BaseActivity
import mk.LinkWebViewClient

class BrowserActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_browser

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle("")

        val webView = findViewById<WebView>(R.id.web_view)
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        with(webView) {
            settings.javaScriptEnabled = true
            webViewClient = LinkWebViewClient()
            // The chrome client receives the activity itself, not the WebView, because this inside
            // the with block would refer to the WebView.
            webChromeClient = ProgressChromeClient(activity = this@BrowserActivity, progressBar)
        }
        val url = intent.getStringExtra("ARG_URL")
        url?.let { webView.loadUrl(it) }
    }
}
