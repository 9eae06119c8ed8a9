package events

import com.dranovan.classifieds.model.Vertical
import push.NotificationType

/** The conversation's listing was tapped. */
data class ListingTappedEvent(val vertical: Vertical, val memberId: String, val ownerId: String?, val listingId: String)

/** A conversation was opened from its notification. */
data class NotificationOpenedEvent(val type: NotificationType, val memberId: String, val conversationId: String)

/** The other member's profile was viewed from a conversation. */
data class ViewProfileEvent(val memberId: String, val otherMemberId: String, val listingId: String)
