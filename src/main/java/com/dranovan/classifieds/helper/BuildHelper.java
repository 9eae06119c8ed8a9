package com.dranovan.classifieds.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Facts about this build of the app. */
public final class BuildHelper {

    private BuildHelper() {
    }

    /** "versionName (versionCode)", or "" when the package can't be read. */
    public static String getVersionText(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A release build: not debuggable. */
    public static boolean isReleaseVersion(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
