package session

/** The signed-in member's session, as the new inbox names it. */
typealias SessionData = UserSession
