package analytics

/**
 * Numbers the commerce events of one process run: the run's session id and the index of the next
 * event.
 */
class CommerceAnalytics {
    var sessionId: String = ""
    var eventIndex: Int = 0
}
