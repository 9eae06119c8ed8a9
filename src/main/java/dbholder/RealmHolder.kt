package dbholder

import com.dranovan.classifieds.model.DataStore
import io.realm.Realm

/**
 * Holds the Realm that RealmInitializer opens at start. Setting it hands the same Realm to
 * DataStore, which the screens, models and APIs read it from.
 */
object RealmHolder {
    var realm: Realm? = null
        set(value) {
            field = value
            if (value != null) {
                DataStore.init(value)
            }
        }
}
