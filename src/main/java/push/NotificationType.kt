package push

/** The kinds of push notification the app opens. */
enum class NotificationType { MESSAGE }
