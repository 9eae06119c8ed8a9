package user

/** The signed-in member as checkout and the premium form read it. */
data class User(val memberId: String = "", val email: String = "")
