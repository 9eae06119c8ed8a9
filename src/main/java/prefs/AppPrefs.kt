package prefs

import android.content.SharedPreferences
import android.content.Context
import appcontext.AppContextProvider

/** The app's default shared preferences (flags such as IsFirstLaunchAfterImmediateUpdate). */
class AppPrefs {
    val preferences: SharedPreferences = AppContextProvider.getContext().let {
        it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    companion object {
        @JvmField
        var sInstance: AppPrefs? = null

        @JvmStatic
        fun preferences(): SharedPreferences {
            val instance = sInstance ?: AppPrefs().also { sInstance = it }
            return instance.preferences
        }
    }
}
