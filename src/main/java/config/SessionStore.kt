package config

/** The signed-in session, under the name the compose detail screen imports. */
typealias SessionStore = session.UserSession
