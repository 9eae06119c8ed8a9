package analytics

/** The screens that report their creation and destruction on the app's event stream. */
enum class ScreenName { MYACCOUNT }
