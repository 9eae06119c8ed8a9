package com.dranovan.classifieds.logging

import android.util.Log
import com.dranovan.classifieds.model.AppData

/**
 * The in-app debug logs (general, analytics, commerce: [LogEntry.kind]) that admins read on the
 * debug screens; each keeps its last [MAX_ENTRIES] entries.
 */
class DebugLogger private constructor() {

    private val logs = HashMap<Int, ArrayList<LogEntry>>()

    /** The entries of one kind, oldest first (a copy). */
    @Synchronized
    fun get(kind: Int): ArrayList<LogEntry> = ArrayList(logs[kind] ?: emptyList())

    /** The entries of one kind, as kept (the debug log screen reads and clears them). */
    @Synchronized
    fun entries(kind: Int): MutableList<LogEntry> = logs.getOrPut(kind) { ArrayList() }

    @Synchronized
    fun clear(kind: Int) {
        logs.remove(kind)
    }

    @Synchronized
    fun log(priority: Int, entry: LogEntry) {
        Log.println(priority, TAG, entry.text)
        val entries = logs.getOrPut(entry.kind) { ArrayList() }
        entries.add(entry)
        if (entries.size > MAX_ENTRIES) entries.removeAt(0)
    }

    /** Keeps the entry only while an admin is signed in. */
    fun logIfAdmin(priority: Int, entry: LogEntry) {
        if (AppData.currentUser.isAdmin) log(priority, entry)
    }

    companion object {
        private const val TAG = "DebugLogger"
        const val MAX_ENTRIES = 200
        private val instance = DebugLogger()

        @JvmStatic
        fun getInstance(): DebugLogger = instance
    }
}
