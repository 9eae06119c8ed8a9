package fraud

import android.content.Context
import siftscience.android.Sift

/**
 * The fraud-signal SDK (Sift) for a screen: initialize() opens it on the screen's context, after
 * which the screen passes on resume/pause/close. It opens with its account settings once; later
 * opens reuse them unless [forceReopen].
 */
class FeatureFlags(private val accountId: String, private val beaconKey: String) {
    private var configured = false

    fun initialize(context: Context, forceReopen: Boolean) {
        if (configured && !forceReopen) {
            Sift.open(context)
        } else {
            Sift.open(context, Sift.Config.Builder().withAccountId(accountId).withBeaconKey(beaconKey).build())
            configured = true
        }
        Sift.collect()
    }
}
