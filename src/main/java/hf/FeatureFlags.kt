package hf

import android.content.Context
import com.dranovan.classifieds.R
import siftscience.android.Sift
import user.UserData

/**
 * The fraud-prevention switches: Sift's device and activity collection, tagged with the signed-in
 * user. The first open (or a forced one) configures Sift with the app's account and beacon key.
 */
class FeatureFlags(private val userData: UserData) {
    private var configured = false

    fun initialize(context: Context, forceReopen: Boolean) {
        if (configured && !forceReopen) {
            Sift.open(context)
        } else {
            Sift.open(
                context,
                Sift.Config.Builder()
                    .withAccountId(context.getString(R.string.sift_account_id))
                    .withBeaconKey(context.getString(R.string.sift_beacon_key))
                    .build()
            )
            configured = true
        }
        Sift.collect()
        val profile = userData.profile.value
        if (profile != null && profile.isLoggedIn) Sift.setUserId(profile.userId) else Sift.unsetUserId()
    }
}
