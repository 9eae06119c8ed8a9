/*
 * Shows a screen of text paragraphs passed as a string list extra, with an optional title in the
 * action bar that falls back to the back string. onCreate sets up the bar, finds the body
 * container and hands the list to addBodyContent. That method adds one themed TextView per
 * non-empty entry, with thin divider views between them.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;
import androidx.appcompat.view.ContextThemeWrapper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.DeviceHelper;

import java.util.List;

/**
 * Shared activity showing a list of body strings (paragraphs) separated by divider lines.
 * The title is optional; without one the back text is used.
 */
public class TextDetailActivity extends BaseActivity {

    public static final String EXTRA_BODY = "EXTRA_BODY";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    private ViewGroup mBodyWrapper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEnableSiftScienceCalls = true;
        initActionBarBackClose();
        // A missing title extra is replaced by the back string resource.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title == null) title = getResources().getString(R.string.back);
        setActionBarBackText(title);
        setContentView(R.layout.activity_text_detail);

        mBodyWrapper = (ViewGroup) findViewById(R.id.body_wrapper);
        // The extra may be absent, in which case addBodyContent gets null and adds nothing.
        addBodyContent(getIntent().getStringArrayListExtra(EXTRA_BODY));
    }

    private void addBodyContent(List<String> bodyLines) {

        if (bodyLines == null)
            return;

        for (int x = 0; x < bodyLines.size(); x++) {

            TextView paragraph = new TextView(new ContextThemeWrapper(this, R.style.app_text));
            String para = bodyLines.get(x);
            // Empty entries produce neither a paragraph nor a divider.
            if (!para.isEmpty()) {
                // Each entry is parsed as HTML, so markup such as bold or italics is rendered
                // rather than shown literally.
                paragraph.setText(Html.fromHtml(para));
                paragraph.setTextSize(16f);

                mBodyWrapper.addView(paragraph);

                // A divider follows each non-empty paragraph except the one at the last index;
                // e.g. three entries give paragraph, line, paragraph, line, paragraph.
                if (x < bodyLines.size() - 1) {
                    // add the little horizontal line...
                    View line = new View(this);
                    // The divider is 1 dp tall and spans the full width, with 10 dp above and
                    // below, converted to pixels for this device.
                    LinearLayout.LayoutParams lineParams =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DeviceHelper.dp2px(this, 1));
                    lineParams.setMargins(0, (int) DeviceHelper.dp2px(this, 10), 0, (int) DeviceHelper.dp2px(this, 10));
                    line.setLayoutParams(lineParams);
                    line.setBackgroundColor(getResources().getColor(R.color.list_view_divider));
                    mBodyWrapper.addView(line);
                }

            }

        }

    }

}
