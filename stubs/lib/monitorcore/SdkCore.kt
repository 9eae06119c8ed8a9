// Stand-in for the remote monitoring SDK's core (not served): holds the registered features.
package monitorcore

import android.content.Context

class SdkCore(val context: Context, val configuration: Any) {
    val features = mutableListOf<Any>()

    fun registerFeature(feature: Any) {
        if (feature !in features) {
            features.add(feature)
        }
    }
}
