package analytics

/** Text values of analytics events: a missing value is sent as "none". */
object AnalyticsText {
    const val NONE = "none"

    @JvmStatic
    fun format(value: String?): String = if (value.isNullOrEmpty()) NONE else value
}
