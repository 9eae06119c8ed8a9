package session

/** The signed-in session, as the account form names it. */
typealias SessionHolder = UserSession
