package links

import android.app.Activity
import android.content.Intent
import deeplink.DeepLink

/** Opens a deep link inside the app; false when no screen of the app takes it. */
object LinkRouter {
    @JvmStatic
    fun open(activity: Activity, link: DeepLink, extras: android.os.Bundle?, requestCode: Int): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, link.link).setPackage(activity.packageName)
        extras?.let { intent.putExtras(it) }
        if (intent.resolveActivity(activity.packageManager) == null) return false
        activity.startActivityForResult(intent, requestCode)
        return true
    }
}
