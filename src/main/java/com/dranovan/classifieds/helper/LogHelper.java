package com.dranovan.classifieds.helper;

import android.util.Log;

import com.dranovan.classifieds.logging.DebugLogger;
import com.dranovan.classifieds.logging.LogEntry;

/** Verbose logging; for an admin it also goes to the general debug log. */
public final class LogHelper {

    private LogHelper() {
    }

    public static void logVerbose(String tag, String message) {
        Log.v(tag, message);
        DebugLogger.getInstance().logIfAdmin(Log.VERBOSE, new LogEntry(LogEntry.KIND_GENERAL, tag + ": " + message));
    }
}
