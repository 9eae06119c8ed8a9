/*
 * Runs the Pinterest OAuth authorization flow in a WebView and returns an access token. onCreate
 * loads the authorization page with a random state value. The WebViewClient intercepts the
 * redirect to the app's callback address, checks the code and state, and posts a token-exchange
 * request. The response handler puts the token into the result intent. On an error or a rejected
 * redirect, the activity simply finishes.
 */
package com.dranovan.classifieds.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.event.PinterestRequestEvents;
import com.dranovan.classifieds.api.event.PinterestResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.squareup.otto.Subscribe;

import java.security.SecureRandom;

public class PinterestLoginActivity extends BaseActivity
{
    /**
     * Result extra key that holds the token on RESULT_OK.
     */
    public static final String RESULT_AUTH_TOKEN = "RESULT_AUTH_TOKEN";

    private WebView mWebView;
    /**
     * State value sent with the authorization request; the redirect must echo it back exactly.
     */
    private String mLoginState;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_pinterest_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mEnableSiftScienceCalls = true;

        setContentView(R.layout.activity_pinterest_login);

        mWebView = (WebView) findViewById(R.id.web_view);
        initWebViewClient();

        loadLoginUrl();
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void loadLoginUrl()
    {
        // nextInt(99999999) gives a value from 0 to 99,999,998, which is sent as a decimal string.
        mLoginState = Integer.toString(new SecureRandom().nextInt(99999999));  // random OAuth state

        String urlStart = "https://api.pinterest.com/";
        String urlQueryStart = "oauth?";
        // Asks for an authorization code with read and write scopes. The redirect target must
        // match the prefix that shouldOverrideUrlLoading checks.
        String urlQueryParams = "response_type=code"
                + "&client_id="     + getResources().getString(R.string.pinterest_app_id)
                + "&state="         + mLoginState
                + "&scope="         + "read_public,read_private,write_public"
                + "&redirect_uri="  + "https://www.classifieds.example/pinterest_oauth";

        String url = urlStart + urlQueryStart + urlQueryParams;

        mWebView.loadUrl(url);
    }

    private void initWebViewClient()
    {
        // Cached pages and back history are cleared, so each login starts from an empty page
        // stack.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient()
        {
            @SuppressWarnings("SpellCheckingInspection")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Only the callback redirect is intercepted; returning false lets the WebView load
                // any other page itself.
                if (url.startsWith("https://www.classifieds.example/pinterest_oauth"))
                {
                    Uri uri = Uri.parse(url);

                    String code = uri.getQueryParameter("code");
                    String state = uri.getQueryParameter("state");

                    // A missing or empty code, or a state that differs from mLoginState, ends the
                    // activity with no result set.
                    if (code == null || code.length() <= 0
                            || state == null || !state.equals(mLoginState))
                        finish();
                    else
                    {
                        PinterestRequestEvents.AuthToken  post = new PinterestRequestEvents.AuthToken();

                        post.clientAppId = getResources().getString(R.string.pinterest_app_id);
                        post.clientSecret = getResources().getString(R.string.pinterest_app_secret);
                        post.code = code;

                        postApiRequest(post);
                    }

                    // Returning true stops the WebView from loading the callback page.
                    return true;
                }

                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Subscribe
    public void onPinterestAuthTokenResponse(PinterestResponseEvents.AuthToken event)
    {
        // On an invalid response, ApiError handles it and the activity closes without setting a
        // result.
        if (ApiError.invalidResponseAndHandle(this, this, event))
        {
            finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra(RESULT_AUTH_TOKEN, event.authToken);

        setResult(Activity.RESULT_OK, data);

        finish();
    }
}
