package sending

/** What sending one message did: created the conversation, went in at [Sent.index], or waits. */
sealed class SendResult {
    data class ConversationCreated(val conversationSid: String) : SendResult()
    data class Sent(val index: Long) : SendResult()
    object Pending : SendResult()
}
