package info

import messagemodel.BasicListing
import messagemodel.Participant
import model.Conversation
import user.UserProfile

/** The texts a conversation shows when it can't go on. */
data class AdInfoConfig(
    val listingRemoved: String = "This listing is no longer available.",
    val memberInactive: String = "This member is no longer available.",
)

/** What a conversation's banner tells: whether its listing or its other member is gone. */
class ThreadInfo(val conversation: Conversation, val listing: BasicListing?, val me: UserProfile, val other: Participant?, val isBlocked: Boolean) {
    /** Why no more messages can go through, or null when they can. */
    fun unavailableReason(config: AdInfoConfig): String? = when {
        listing?.isRemoved == true -> config.listingRemoved
        isBlocked || (other != null && !other.isActive) -> config.memberInactive
        else -> null
    }
}

fun buildThreadInfo(conversation: Conversation, listing: BasicListing?, me: UserProfile, other: Participant?, isBlocked: Boolean) =
    ThreadInfo(conversation, listing, me, other, isBlocked)
