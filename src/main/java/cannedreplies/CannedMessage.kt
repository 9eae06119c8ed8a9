package cannedreplies

/** A ready-made first message a buyer can send with one tap; "{name}" stands for the seller's first name. */
data class CannedMessage(val id: Long, val text: String)

/** A canned message as the reply list shows it, with the name filled in. */
data class CannedMessageItem(val id: Long, val text: String, val message: CannedMessage)
