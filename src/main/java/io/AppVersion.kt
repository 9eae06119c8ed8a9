package io

import android.content.Context

/** The installed app's version. */
object AppVersion {

    /** The version name of this package, or "" when the package manager can't read it. */
    @JvmStatic
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
