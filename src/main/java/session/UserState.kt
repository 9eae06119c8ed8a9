package session

/** The signed-in member's session, under the name the my-listings view models give it. */
typealias UserState = UserSession
