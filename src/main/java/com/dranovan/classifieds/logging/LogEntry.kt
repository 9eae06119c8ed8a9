/*
 * Holds one debug-log line, tagged with the kind that DebugLogger groups it by. The builders make
 * analytics and commerce entries whose text is a timestamp, the event name and its parameters.
 */
package com.dranovan.classifieds.logging

import android.os.Bundle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One line of the in-app debug log; [kind] says which log it belongs to (see [DebugLogger]). */
class LogEntry(@JvmField val kind: Int, @JvmField val text: String) {

    val message: String
        get() = text

    companion object {
        const val KIND_GENERAL = 1
        const val KIND_ANALYTICS = 2
        const val KIND_COMMERCE = 3

        @JvmStatic
        fun buildAnalyticsEntry(name: String, params: Bundle?): LogEntry =
            LogEntry(KIND_ANALYTICS, describe(name, params))

        @JvmStatic
        fun buildCommerceEntry(name: String, params: Bundle?): LogEntry =
            LogEntry(KIND_COMMERCE, describe(name, params))

        private fun describe(name: String, params: Bundle?): String {
            // The US locale keeps the digits ASCII; the time is in the default time zone.
            val time = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
            // Keys are sorted so the text comes out the same for the same parameters, and a null
            // Bundle gives "{}". Example: "purchase" with b=2 and a=1 gives "14:05:09 purchase
            // {a=1, b=2}".
            val values = params?.keySet()?.sorted()?.joinToString(", ") { "$it=${params.get(it)}" } ?: ""
            return "$time $name {$values}"
        }
    }
}
