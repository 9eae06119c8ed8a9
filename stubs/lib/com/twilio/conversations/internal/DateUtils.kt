// Stand-in for the Twilio Conversations SDK's date helper (not served): ISO 8601 date-times to
// java.util.Date and back (in UTC unless a zone is given).
package com.twilio.conversations.internal

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.TimeZone

object DateUtils {
    fun parseIso8601DateTime(text: String): Date = Date.from(OffsetDateTime.parse(text).toInstant())

    fun formatIso8601DateTime(date: Date, timeZone: TimeZone?): String {
        val zone = timeZone?.toZoneId() ?: ZoneOffset.UTC
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(date.time).atZone(zone))
    }
}
