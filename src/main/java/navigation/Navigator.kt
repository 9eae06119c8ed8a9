package navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import deeplink.DeepLink
import destinations.Destination

/** Opens a destination of the app through its own link route (the launcher's deep links). */
object Navigator {
    @JvmStatic
    fun navigate(activity: Activity, destination: Destination) {
        val path = destination.type.paths.firstOrNull() ?: return
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("${DeepLink.APP_SCHEME}://$path")).setPackage(activity.packageName)
        )
    }
}
