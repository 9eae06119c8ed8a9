package locations

/** The part of the inbox a conversation sits in (all, about my listings, about others', unread): the inbox tabs. */
typealias InboxLocation = conversations.MessageFilter
