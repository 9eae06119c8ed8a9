package dk

/** The signed-in account's tokens that another allowlisted app may take over. */
data class LoginTokens(val accessToken: String, val refreshToken: String)
