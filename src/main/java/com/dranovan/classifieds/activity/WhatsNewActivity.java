/*
 * Shows a release notes page bundled in the app's assets inside a WebView, with a dismiss button
 * that closes the screen. Links whose URL contains "viewall" are caught and open
 * InformationViewActivity as a modal showing the latest releases, with its dismiss bar shown;
 * every other link loads in the WebView itself. Long presses on the page are consumed so that the
 * WebView's own long-press handling does not run.
 */
package com.dranovan.classifieds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranovan.classifieds.R;

public class WhatsNewActivity extends BaseActivity implements View.OnClickListener {

    private WebView mContentWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_whats_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnableSiftScienceCalls(true);
        initActionBarClose(R.string.whats_new);

        mContentWebView = (WebView) findViewById(R.id.content_web_view);
        mContentWebView.loadUrl("file:///android_asset/html/whats_new.html");
        mContentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the link has been handled, so it does not load
                // it; returning false lets it load the URL in place.
                if (url.contains("viewall")) {
                    Intent intent = new Intent(WhatsNewActivity.this, InformationViewActivity.class);
                    intent.putExtra("EXTRA_DISPLAY_AS_MODAL", true);
                    // The display type is sent as the enum's ordinal, so reordering DisplayType
                    // would change which type the receiving screen reads.
                    intent.putExtra("EXTRA_DISPLAY_TYPE", InformationViewActivity.DisplayType.LATEST_RELEASES.ordinal());
                    intent.putExtra("EXTRA_SHOW_DISMISS_BAR", true);
                    WhatsNewActivity.this.startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        });
        mContentWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the event stops the WebView from running its default long-press
                // handling.
                return true; //disable long clicks
            }
        });
        mContentWebView.setLongClickable(false);

        findViewById(R.id.dismiss_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the dismiss button is registered with this listener; any other id is ignored.
        switch (view.getId()) {
            case R.id.dismiss_button:
                finish();
                break;
            default:
                break;
        }
    }
}
