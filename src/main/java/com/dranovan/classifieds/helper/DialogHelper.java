package com.dranovan.classifieds.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/** Plain alert dialogs with an OK button. */
public final class DialogHelper {

    private DialogHelper() {
    }

    public static void showAlert(Context context, String message) {
        showAlert(context, null, message, null);
    }

    public static void showAlert(Context context, String title, String message) {
        showAlert(context, title, message, null);
    }

    /** Shows the alert; {@code onDismiss} runs once it is closed. Nothing shows for a finishing activity. */
    public static void showAlert(Context context, String title, String message, Runnable onDismiss) {
        if (context == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null);
        if (title != null) builder.setTitle(title);
        if (onDismiss != null) builder.setOnDismissListener(dialog -> onDismiss.run());
        builder.show();
    }
}
