/*
 * Startup initializer that prepares the app's Realm database, marking start and end in Crashlytics
 * and, when enabled, CrashLogger. It initializes Realm, builds a versioned configuration with a
 * migration, falls back to a plain one if that fails, opens an instance and stores it in
 * RealmHolder. A migration-needed failure deletes the file under the store lock and reopens it,
 * while other open failures are logged and rethrown.
 */
package com.dranovan.classifieds.data.db

import android.content.Context
import androidx.startup.Initializer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import tracking.CrashLogger
import dbholder.RealmHolder
import dbmigration.AppMigration
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmMigrationNeededException
import io.realm.internal.OsObjectStore
import lambdas.DispatchingRunnable
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("unused")
class RealmInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        FirebaseCrashlytics.getInstance().log("RealmInitializer.create.start")
        if (CrashLogger.isEnabled) {
            CrashLogger.recorder().log(3, "RealmInitializer.create.start", null, emptyMap())
        }

        val appContext = context.applicationContext
        // Realm.init runs before any configuration is built or instance opened.
        Realm.init(appContext)

        // If building throws, the error is logged and a configuration with the same file name but
        // no schema version or migration is used.
        val config = try {
            RealmConfiguration.Builder()
                .name("kslclassifieds.realm")
                .schemaVersion(108)
                .migration(AppMigration())
                .build()
        } catch (e: Exception) {
            e.printStackTrace()

            FirebaseCrashlytics.getInstance().recordException(e)
            val message = e.message
            if (message != null && CrashLogger.isEnabled) {
                CrashLogger.recorder().log(6, message, e, emptyMap())
            }

            RealmConfiguration.Builder()
                .name("kslclassifieds.realm")
                .build()
        }
        Realm.setDefaultConfiguration(config)

        val realm = try {
            Realm.getInstance(config)
        } catch (e: RealmMigrationNeededException) {
            // Reached when opening reports a required migration; after logging, the file is
            // deleted and reopened, discarding its stored data.
            e.printStackTrace()

            FirebaseCrashlytics.getInstance().recordException(e)

            val exceptionMessage = e.localizedMessage
            exceptionMessage?.let {
                if (CrashLogger.isEnabled) {
                    CrashLogger.recorder().log(6, it, e, emptyMap())
                }
            }

            // Delete the outdated realm file under the store lock, then open a fresh one
            val deleteResult = AtomicBoolean(true).apply {
                // A false result throws IllegalStateException, which leaves create without the
                // logging done by the generic catch.
                if (!OsObjectStore.callWithLock(config, DispatchingRunnable(20, config, this))) {
                    throw IllegalStateException(
                        "It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + config.path
                    )
                }
            }
            deleteResult.get()
            Realm.getInstance(config)

        } catch (e: Exception) {
            // Only failures from the first getInstance land here; exceptions thrown inside the
            // migration handler above skip this block.
            e.printStackTrace()

            FirebaseCrashlytics.getInstance().recordException(e)
            val message = e.message
            if (message != null && CrashLogger.isEnabled) {
                CrashLogger.recorder().log(6, message, e, emptyMap())
            }

            throw e
        }
        // Reached only once an instance opened, so a rethrow leaves this assignment undone.
        RealmHolder.realm = realm

        FirebaseCrashlytics.getInstance().log("RealmInitializer.create.end")
        if (CrashLogger.isEnabled) {
            CrashLogger.recorder().log(3, "RealmInitializer.create.end", null, emptyMap())
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // No dependencies, so androidx.startup runs no other initializer before this one.
        return emptyList()
    }
}
