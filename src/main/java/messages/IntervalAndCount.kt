package messages

/** When a stacked message first shows ([start]), how often after ([interval]) and how many times ([count]); null is unset. */
data class IntervalAndCount(val start: Int?, val interval: Int?, val count: Int?)

typealias MessageType = stackedmessages.StackType
