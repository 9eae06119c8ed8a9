package session

import user.UserData

/** The signed-in session, seen through the user's data. */
class UserSession(val userData: UserData)
