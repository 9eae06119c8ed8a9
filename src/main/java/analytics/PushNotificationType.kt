package analytics

/** The kinds of push notification the app handles; [value] is what intents and analytics carry. */
enum class PushNotificationType(val value: String) {
    MESSAGE("message"),
    SAVED_SEARCH("savedSearch"),
    PRICE_DROP("priceDrop"),
    EXPIRING_SOON("expiringSoon"),
    MARKETING("marketing")
}
