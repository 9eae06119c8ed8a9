package Ge

/** The signed-in session under the name the profile screens give it. */
typealias SessionStore = session.UserSession
