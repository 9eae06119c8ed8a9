package logdata

/** Attribute maps that go with a log line (CrashLogger.recorder().log, HashUtils.log). */
object LogMessages {
    /** A line with no attributes. */
    @JvmField
    val EMPTY: Map<String, Any?> = emptyMap()
}
