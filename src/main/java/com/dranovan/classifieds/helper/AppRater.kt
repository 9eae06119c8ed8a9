package com.dranovan.classifieds.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.AppData
import java.util.Date

/**
 * Asks a seller to rate the app after a sale. The sold count, the last time the prompt was shown
 * and whether the app was rated are kept in AppData; the prompt shows at most once every
 * [DAYS_BETWEEN_PROMPTS] days, never before a first sale and never after the app was rated.
 */
object AppRater {

    private const val DAYS_BETWEEN_PROMPTS = 30L
    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    fun onItemSold() {
        // -1 means no count was stored yet.
        AppData.rateAppItemSoldCount = maxOf(AppData.rateAppItemSoldCount, 0) + 1
    }

    fun showRateTheAppDialogIfNecessary(activity: Activity?) {
        if (activity == null || activity.isFinishing || AppData.appHasBeenRated || AppData.rateAppItemSoldCount < 1) {
            return
        }
        val lastShown = AppData.rateAppLastShownDate
        if (lastShown != null && Date().time - lastShown.time < DAYS_BETWEEN_PROMPTS * DAY_MILLIS) {
            return
        }
        AppData.rateAppLastShownDate = Date()
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_the_app_title)
            .setMessage(R.string.rate_the_app_message)
            .setPositiveButton(R.string.rate_the_app_rate) { _, _ ->
                AppData.appHasBeenRated = true
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
            }
            .setNegativeButton(R.string.rate_the_app_later, null)
            .show()
    }
}
