package model

import java.io.Serializable
import messagemodel.BasicListing

/**
 * A conversation between two members about a listing, as the back end lists it: when it was last
 * active (epoch seconds), how fast the other member usually answers (minutes, when known), its
 * vertical and, once loaded, the listing ([details]).
 */
data class Conversation(
    val sid: String,
    val listingId: String?,
    val otherMemberId: String?,
    val otherName: String?,
    val lastActivityTime: Long?,
    val responseMinutes: Int? = null,
    val verticalName: String? = null,
    val details: BasicListing? = null,
) : Serializable {

    /** Hours from now to the last activity: negative, as the activity lies in the past; null when unknown. */
    fun hoursSinceActivity(): Int? =
        lastActivityTime?.let { ((it - System.currentTimeMillis() / 1000) / 3600).toInt() }

    /** How soon the other member usually answers, in words; null when not known. */
    fun responseTimeText(): String? = responseMinutes?.let {
        when {
            it < 60 -> "within an hour"
            it < 24 * 60 -> "within a day"
            else -> "within a few days"
        }
    }

    // used by feature/messages/newThread/ThreadViewModel.kt
    /** Both members, once loaded, and the conversation's number attributes (such as "expireTime"). */
    var currentMember: messagemodel.Participant? = null
    var otherMember: messagemodel.Participant? = null
    var attributes: Map<String, Int> = emptyMap()

    fun intAttribute(key: String): Int? = attributes[key]
}
