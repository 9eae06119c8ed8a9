// Stand-in for the video ad network's SDK that the Application starts (an ad service, not
// rebuilt): it accepts the app id and serves no ads.
package adnetwork

import android.content.Context

object AdNetworkSdk {
    var appId: String? = null
        private set

    fun initialize(context: Context, appId: String) {
        require(appId.isNotBlank()) { "Ad network app id is empty" }
        this.appId = appId
    }
}
