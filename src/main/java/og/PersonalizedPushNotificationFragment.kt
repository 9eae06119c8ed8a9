package og

/** The push-notification info the current info screen hosts: notifications/PushNotificationInfoFragment. */
typealias PersonalizedPushNotificationFragment = notifications.PushNotificationInfoFragment
