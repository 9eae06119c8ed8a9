package dbmigration

import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * The migration of the app's Realm configuration (RealmInitializer). The Realm replacement keeps
 * the objects of the current model classes themselves, so a store that this process opened at an
 * older schema version already holds every current field: there is no field to add or move, and
 * the store only takes the new version number.
 */
class AppMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
    }
}
