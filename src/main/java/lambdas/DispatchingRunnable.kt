package lambdas

import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * An action run under the Realm store lock (OsObjectStore.callWithLock), chosen by its kind.
 * DELETE_REALM deletes the data of the configuration and records whether there was any.
 */
class DispatchingRunnable(
    private val kind: Int,
    private val configuration: RealmConfiguration,
    private val result: AtomicBoolean
) : Runnable {

    override fun run() {
        when (kind) {
            DELETE_REALM -> result.set(Realm.deleteRealm(configuration))
            else -> throw IllegalArgumentException("Unknown action $kind")
        }
    }

    companion object {
        const val DELETE_REALM = 20
    }
}
