package base

/** Whether a member is signed in, as a screen reads it from the session (BaseSimpleActivity.getAccountStatus). */
class AccountStatus(val isSignedIn: Boolean)
