package com.dranovan.classifieds.helper

import android.content.Context
import java.util.UUID

/** This installation's id: made once, at the first ask, and kept in the app's preferences. */
object InstallationHelper {
    private const val KEY_INSTALLATION_ID = "installation_id"

    @JvmStatic
    @Synchronized
    fun id(context: Context): String {
        val preferences = context.getSharedPreferences("installation", Context.MODE_PRIVATE)
        return preferences.getString(KEY_INSTALLATION_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_INSTALLATION_ID, it).apply() }
    }
}
