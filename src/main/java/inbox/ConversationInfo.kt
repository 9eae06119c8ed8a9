package inbox

/** A conversation as the inbox lists it; [isMyListing] when the member is the one selling. */
data class ConversationInfo(
    val id: String,
    val listingId: String,
    val vertical: String,
    val otherName: String,
    val lastMessage: String,
    val unreadCount: Long,
    val isMyListing: Boolean,
)
