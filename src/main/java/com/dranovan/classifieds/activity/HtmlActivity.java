/*
 * Shows the HTML fragment passed in EXTRA_HTML inside a WebView, wrapped in a page that links a
 * stylesheet, with the action bar titled from EXTRA_TITLE.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dranovan.classifieds.R;

public class HtmlActivity extends BaseActivity {

    public static final String EXTRA_HTML = "EXTRA_HTML";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    private String mHtml = null;
    private String mTitle = null;
    private WebView mContentWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnableSiftScienceCalls(true);

        initActionBarClose();

        mHtml = getIntent().getStringExtra(EXTRA_HTML);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        setActionBarTitle(mTitle);

        mContentWebView = (WebView) findViewById(R.id.content_web_view);

        // A missing or empty fragment loads nothing and leaves the web view blank.
        if (!TextUtils.isEmpty(mHtml)) {
            String head = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"styles.css\"></head><body>";
            head += mHtml;
            head += "</body></html>";

            mContentWebView.loadDataWithBaseURL("file:///android_asset/html/", head, "text/html", "utf-8", null);
        }
    }

    @Override
    protected String screenName() {
        // Null when the title extra was not supplied.
        return mTitle;
    }
}
