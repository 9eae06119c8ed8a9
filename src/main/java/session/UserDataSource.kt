package session

import user.UserData

/** Where a screen reads the signed-in user's data from. */
class UserDataSource(val userData: UserData)
