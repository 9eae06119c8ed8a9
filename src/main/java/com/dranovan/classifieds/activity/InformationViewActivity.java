/*
 * Shows one of several bundled HTML documents from the app's html assets, picked by a DisplayType
 * ordinal in EXTRA_DISPLAY_TYPE (TERMS by default). One intent flag chooses a close or back action
 * bar, and another shows a bottom bar whose dismiss button finishes the screen. The WebViewClient
 * routes taps: web and mail links go to outside apps, links containing "contact" open
 * SupportActivity, and any other link opens a new instance of this activity with the document type
 * matched from the URL. Four switch or if-chains map the enum to a file name, an action-bar title,
 * a screen name, and back from a URL.
 */
package com.dranovan.classifieds.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranovan.classifieds.R;

public class InformationViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String FILE_CLASSIFIEDS_TERMS_OF_USE = "classifieds_terms_of_use";
    private static final String FILE_PRIVACY = "privacy";
    private static final String FILE_NOTICE_AND_TAKE_DOWN = "notice_and_take_down";
    private static final String FILE_LATEST_RELEASES = "latest_releases";
    private static final String FILE_TERMS_OF_USE = "terms_of_use";
    private static final String FILE_SERVICES_REVIEW_GUIDELINES = "services_review_guidelines";
    public static final String EXTRA_DISPLAY_TYPE = "EXTRA_DISPLAY_TYPE";
    public static final String EXTRA_SHOW_DISMISS_BAR = "EXTRA_SHOW_DISMISS_BAR";
    public static final String EXTRA_DISPLAY_AS_MODAL = "EXTRA_DISPLAY_AS_MODAL";

    private boolean mDisplayAsModal = false;
    private boolean mShowDismissBar = false;
    private WebView mContentWebView;
    private DisplayType mDisplayType;
    private View mBottomBarWrapper;

    public enum DisplayType {
        TERMS,
        CLASSIFIEDS_TERMS,
        PRIVACY,
        NOTICE_TAKEDOWN,
        LATEST_RELEASES,
        SERVICES_REVIEW_GUIDELINES
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_information_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnableSiftScienceCalls(true);

        Intent intent = getIntent();
        mDisplayAsModal = intent.getBooleanExtra(EXTRA_DISPLAY_AS_MODAL, false);
        // The type arrives as an ordinal, so callers and this enum must agree on order; reordering
        // the constants changes which document opens.
        mDisplayType = DisplayType.values()[getIntent().getIntExtra(EXTRA_DISPLAY_TYPE,
                DisplayType.TERMS.ordinal())];
        mShowDismissBar = getIntent().getBooleanExtra(EXTRA_SHOW_DISMISS_BAR, false);

        // Must follow the assignment of mDisplayType, because getAppBarTitle switches on it.
        if (mDisplayAsModal) {
            initActionBarClose(getAppBarTitle());
        } else {
            initActionBarBack(getAppBarTitle());
        }

        mContentWebView = (WebView) findViewById(R.id.content_web_view);

        mContentWebView.loadUrl("file:///android_asset/html/" + filenameFromDisplayType() + ".html");

        mContentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also covers https. Returning true keeps the WebView from
                // navigating itself.
                if (url.startsWith("http") || url.startsWith("mailto")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open this link; stay on the current page.
                    }
                    return true;
                }
                // Checked only for links that are not web or mail links, so a web URL containing
                // "contact" still opens in an outside app.
                if (url.contains("contact")) {
                    Intent intent = new Intent(InformationViewActivity.this, SupportActivity.class);
                    startActivity(intent);
                    return true;
                }

                termUrlClicked(url);
                return true;
            }

        });

        mBottomBarWrapper = findViewById(R.id.bottom_bar_wrapper);
        mBottomBarWrapper.setVisibility(mShowDismissBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.dismiss_button).setOnClickListener(this);
    }

    private void termUrlClicked(String url) {
        // The new instance gets only the type, so it opens with a back bar and no dismiss bar,
        // whatever this one used.
        Intent intent = new Intent(InformationViewActivity.this, InformationViewActivity.class);
        intent.putExtra(EXTRA_DISPLAY_TYPE, displayTypeFromUrl(url).ordinal());
        startActivity(intent);
    }

    private String filenameFromDisplayType() {
        String filename = FILE_TERMS_OF_USE;
        switch (mDisplayType) {
            case TERMS:
                filename = FILE_TERMS_OF_USE;
                break;
            case CLASSIFIEDS_TERMS:
                filename = FILE_CLASSIFIEDS_TERMS_OF_USE;
                break;
            case PRIVACY:
                filename = FILE_PRIVACY;
                break;
            case NOTICE_TAKEDOWN:
                filename = FILE_NOTICE_AND_TAKE_DOWN;
                break;
            case LATEST_RELEASES:
                filename = FILE_LATEST_RELEASES;
                break;
            case SERVICES_REVIEW_GUIDELINES:
                filename = FILE_SERVICES_REVIEW_GUIDELINES;
                break;
        }

        return filename;
    }

    /**
     * The classifieds check must come before the general one, because "classifieds_terms_of_use"
     * also contains "terms_of_use" and would otherwise map to TERMS. A URL that matches no file
     * name also yields TERMS.
     */
    private DisplayType displayTypeFromUrl(String url) {
        DisplayType type = DisplayType.TERMS;
        if (url.contains(FILE_CLASSIFIEDS_TERMS_OF_USE)) {
            type = DisplayType.CLASSIFIEDS_TERMS;
        } else if (url.contains(FILE_TERMS_OF_USE)) {
            type = DisplayType.TERMS;
        } else if (url.contains(FILE_PRIVACY)) {
            type = DisplayType.PRIVACY;
        } else if (url.contains(FILE_NOTICE_AND_TAKE_DOWN)) {
            type = DisplayType.NOTICE_TAKEDOWN;
        } else if (url.contains(FILE_LATEST_RELEASES)) {
            type = DisplayType.LATEST_RELEASES;
        } else if (url.contains(FILE_SERVICES_REVIEW_GUIDELINES)) {
            type = DisplayType.SERVICES_REVIEW_GUIDELINES;
        }

        return type;
    }

    private String getAppBarTitle() {
        switch (mDisplayType) {
            case TERMS:
                return (getString(R.string.terms_of_use));
            case CLASSIFIEDS_TERMS:
                return (getString(R.string.classifieds_terms_of_use));
            case PRIVACY:
                return (getString(R.string.privacy_statement));
            case NOTICE_TAKEDOWN:
                return (getString(R.string.notice_and_take_down));
            case LATEST_RELEASES:
                return (getString(R.string.recent_releases));
            case SERVICES_REVIEW_GUIDELINES:
                return (getString(R.string.services_review_guidelines));
        }

        // Reached only if mDisplayType matches no case; the bar then has an empty title.
        return "";
    }

    @Override
    protected String screenName() {
        String infoTitle = "";
        switch (mDisplayType) {
            case TERMS:
                infoTitle = "Terms of Use";
                break;
            case CLASSIFIEDS_TERMS:
                infoTitle = "Classifieds TOS";
                break;
            case PRIVACY:
                infoTitle = "Privacy Statement";
                break;
            case NOTICE_TAKEDOWN:
                infoTitle = "Notice Takedown";
                break;
            case LATEST_RELEASES:
                infoTitle = "Latest Releases";
                break;
            case SERVICES_REVIEW_GUIDELINES:
                infoTitle = "Services Review Guidelines";
                break;
        }

        // For example, PRIVACY yields "Information - Privacy Statement".
        return "Information - " + infoTitle;
    }

    @Override
    public void onClick(View view) {
        // Only the dismiss button registers this listener, so other ids do nothing.
        switch (view.getId()) {
            case R.id.dismiss_button:
                finish();
                break;
        }
    }
}
