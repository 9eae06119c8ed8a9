package security

import android.content.Context
import com.google.android.gms.security.ProviderInstaller

/** Brings the device's security provider up to date through Google Play services. */
object ProviderSetup {
    fun install(context: Context) {
        ProviderInstaller.installIfNeeded(context)
    }
}
