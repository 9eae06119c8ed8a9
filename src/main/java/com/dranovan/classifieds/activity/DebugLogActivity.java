/*
 * Shows the debug log entries of one kind, chosen by an int extra, as plain text and lets the menu
 * clear them. updateUi reads that kind's entries from the shared DebugLogger and writes one entry
 * per line. The clear action empties that kind and then calls updateUi again.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.logging.DebugLogger;
import com.dranovan.classifieds.logging.LogEntry;

import java.util.ArrayList;

public class DebugLogActivity extends BaseActivity {

    public static final String EXTRA_DEBUG_KIND = "EXTRA_DEBUG_KIND";

    private int mDebugKind;

    private TextView mDebugTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnableSiftScienceCalls(true);

        initActionBarBack();

        // The kind defaults to 2 when the caller passes none.
        mDebugKind = getIntent().getIntExtra(EXTRA_DEBUG_KIND, 2);

        mDebugTextView = (TextView) findViewById(R.id.log_text);

        updateUi();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug_log;
    }

    protected void updateUi() {

        StringBuilder sb;

        ArrayList<LogEntry> logs = DebugLogger.getInstance().get(mDebugKind);
        // The initial capacity assumes about 30 characters per entry; the builder grows past that
        // as needed.
        sb = new StringBuilder(logs.size() * 30);

        for (LogEntry e : logs) {
            sb.append(e.text + "\n");
        }

        mDebugTextView.setText(sb.toString());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_debug_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clear) {

            // The entries are cleared in the shared logger instance, not just in this view.
            DebugLogger.getInstance().clear(mDebugKind);

            // Re-read after clearing so the view shows the now-empty log instead of the old text.
            updateUi();

            return true;
        }

        // All other menu items fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

}
