package events

/** A listing's subscription was cancelled or activated; screens listing it reload. */
object SubscriptionChangedEvent
