package com.dranovan.classifieds.app

import android.app.backup.BackupAgentHelper
import android.app.backup.BackupManager
import android.content.Context

/**
 * The app's backup agent. [requestBackup] tells the system's backup service that the app's data
 * (such as a newly saved search) changed, so it schedules a backup.
 */
class AppBackupAgent : BackupAgentHelper() {

    companion object {
        @JvmStatic
        fun requestBackup(context: Context?) {
            context?.let { BackupManager(it).dataChanged() }
        }
    }
}
