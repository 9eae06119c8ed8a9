/*
 * Looks up a logger keyed by the receiver's runtime class and holds the shared, replaceable log
 * writer.
 */
package com.twilio.util

internal fun Any.getLogger(): TwilioLogger = TwilioLogger.getLogger(this::class)

var logWriter: LogWriter = LogWriterImpl
