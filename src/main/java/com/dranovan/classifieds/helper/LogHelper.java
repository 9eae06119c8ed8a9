package com.dranovan.classifieds.helper;

import android.util.Log;

/** Verbose logging. */
public final class LogHelper {

    private LogHelper() {
    }

    public static void logVerbose(String tag, String message) {
        Log.v(tag, message);
    }
}
