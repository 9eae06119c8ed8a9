package notifications

/** Whom and what a notification was last shown for: the member and the entity (listing, conversation). */
data class NotificationTarget(val memberId: String?, val entityId: String?)
