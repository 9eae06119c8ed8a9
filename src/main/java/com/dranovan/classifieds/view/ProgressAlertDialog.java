/*
 * Builds one dialog in the constructor that the user cannot cancel, holding a spinner and an
 * optional message side by side; show and dismiss then act on that same dialog.
 */
package com.dranovan.classifieds.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A modal dialog with a spinner and a message, shown while a request runs. */
public class ProgressAlertDialog {

    private final AlertDialog dialog;

    public ProgressAlertDialog(Context context, String message) {
        // This is 24dp in pixels: at a density of 2 it is 48px, used around the content and
        // between the spinner and the text.
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            content.addView(text);
        }
        dialog = new AlertDialog.Builder(context).setView(content).setCancelable(false).create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // With this check, a second call, or a call before show, does nothing.
        if (dialog.isShowing()) dialog.dismiss();
    }
}
