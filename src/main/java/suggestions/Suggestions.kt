package suggestions

/** A first message the member can send with one tap. */
data class SuggestedMessage(val id: Long, val text: String)

/** A suggested message as its chip shows it. */
data class SuggestionChip(val id: Long, val text: String, val message: SuggestedMessage)

fun suggestedMessage(id: Long, text: String) = SuggestedMessage(id, text)
