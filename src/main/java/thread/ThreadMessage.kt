package thread

/** One message of a conversation as the thread shows it; [failed] when sending it did not go through. */
data class ThreadMessage(
    val sid: String,
    val body: String,
    val isMine: Boolean,
    val dateCreated: String,
    val failed: Boolean = false,
)
