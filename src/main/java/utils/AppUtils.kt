package utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import appcontext.AppContextProvider
import listingloader.ListingResult

/** The app's own preferences file (version code, one-time prompts) and the shared load-error alert. */
class AppUtils private constructor(val context: Context?) {
    val prefs: SharedPreferences
        get() = context!!.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val editor: SharedPreferences.Editor
        get() = prefs.edit()

    companion object {
        const val PREFS_NAME = "app_utils"

        @JvmStatic
        fun getInstance(): AppUtils = AppUtils(AppContextProvider.getContext())

        /** Shows the load error of a failed result; true when there was one. */
        @JvmStatic
        fun handleErrorResult(activity: Activity, result: ListingResult): Boolean {
            val error = result.error ?: return false
            if (!activity.isFinishing) {
                AlertDialog.Builder(activity).setMessage(error).setPositiveButton(android.R.string.ok, null).show()
            }
            return true
        }
    }
}
