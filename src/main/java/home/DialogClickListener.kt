package home

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/**
 * Buttons of the home screen's dialogs: [VIEW_TERMS] opens the Terms of Use, [OPEN_STORE] the
 * app's store page (to update), [EXIT] closes the home screen.
 */
class DialogClickListener(private val activity: Activity, private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            VIEW_TERMS -> open(Uri.parse(TERMS_OF_USE_URL))
            OPEN_STORE -> {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                } catch (e: ActivityNotFoundException) {
                    open(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
                }
            }
            EXIT -> activity.finish()
        }
    }

    private fun open(uri: Uri) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // No browser on the device: the dialog just closes.
        }
    }

    companion object {
        const val VIEW_TERMS = 0
        const val OPEN_STORE = 1
        const val EXIT = 2
        const val TERMS_OF_USE_URL =
            "https://support.classifieds.example/hc/en-us/articles/1260800721790-Terms-of-Use"
    }
}
