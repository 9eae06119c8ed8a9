package reporting

import user.UserProfile

/** The report-user screen: the member reported, the reason and text given, the last error, and whether a request runs. */
data class ReportUserState(
    val user: UserProfile?,
    val reason: String?,
    val message: String?,
    val error: String?,
    val loading: Boolean,
)
