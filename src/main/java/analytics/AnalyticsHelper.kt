package analytics

/** Analytics names of what the user sees: the screen last reported by a resumed screen. */
object AnalyticsHelper {
    @Volatile
    var screenName: String? = null

    fun currentScreenName(): String? = screenName
}
