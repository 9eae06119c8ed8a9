/*
 * Shows an HTML fragment from the EXTRA_HTML extra, titled by EXTRA_TITLE. The fragment is wrapped
 * in a full document that links styles.css. It loads with the asset html folder as base URL, so
 * that relative link resolves to a bundled stylesheet. The title is also returned from loadTitle.
 */
package com.dranovan.classifieds.ui.activities

import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import com.dranovan.classifieds.R
import base.BaseActivity

class HtmlActivity : BaseActivity() {

    private var pageTitle: String? = null
    private var webView: WebView? = null
    private var htmlContent: String? = null

    override val layoutId = R.layout.activity_html
    /**
     * Returns whatever onCreate read from EXTRA_TITLE, which is null until then or when the extra
     * is missing.
     */
    override suspend fun loadTitle() = pageTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showToolbar = true
        setToolbarTitle(null)

        htmlContent = intent.getStringExtra("EXTRA_HTML")
        pageTitle = intent.getStringExtra("EXTRA_TITLE")

        setToolbarTitle(pageTitle)
        webView = findViewById(R.id.web_view)

        // TextUtils.isEmpty is true for both null and "", so the WebView stays blank when no HTML
        // was passed.
        if (!TextUtils.isEmpty(htmlContent)) {
            val html = "<html><head>" +
                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\">" +
                    "</head><body>" +
                    "$htmlContent" +
                    "</body></html>"
            webView!!.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "utf-8", null)
        }
    }
}
