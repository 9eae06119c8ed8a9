// Stand-in for the remote monitoring SDK's entry point that the Application starts (the vendor's
// library is not served): it keeps one in-process core that features register with; nothing is
// sent anywhere.
package monitor

import android.content.Context
import monitorcore.SdkCore

object MonitorSdk {
    private var core: SdkCore? = null

    fun initialize(context: Context, configuration: Any) {
        if (core == null) {
            core = SdkCore(context.applicationContext, configuration)
        }
    }

    /** The core of the named instance; only the default (null) instance exists. */
    fun instance(name: String?): SdkCore =
        core ?: throw IllegalStateException("MonitorSdk.initialize must be called first")
}
