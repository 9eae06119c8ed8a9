/*
 * Receives Firebase push messages and token refreshes and turns them into system notifications,
 * analytics events and background tasks. onMessageReceived first lets Braze claim a message.
 * Otherwise, a data payload recognized as a conversation message is tracked and handed to a
 * ConversationMessageTask. A message with a notification part goes through showNotification when
 * its channel matches one of three typed checks; any other notification part becomes a
 * saved-search notification that deep-links into HomeActivity using extras from the data map.
 * onNewToken hands each new token to a TokenRegistrationTask, and the companion also pushes tokens
 * to the server per vertical.
 */
package com.dranovan.classifieds.feature.notifications

import analytics.PushNotificationType
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import appdata.AppData
import base.MembersInjection
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.twilio.conversations.NotificationPayload
import dagger.hilt.android.AndroidEntryPoint
import events.AppEventSink
import events.PushNotificationEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import messages.MessagesRepository
import messaging.MessagesClientProvider
import notifications.ConversationMessageTask
import notifications.NotificationHelper
import notifications.NotificationTarget
import notifications.TokenRegistrationTask
import observers.ServiceLifecycleObserver
import savedsearch.SavedSearchRepository
import user.UserData
import user.UserProfile
import com.dranovan.classifieds.model.Vertical
import java.util.Random
import javax.inject.Inject

@AndroidEntryPoint
class AppFirebaseMessagingService : FirebaseMessagingService(), LifecycleObserver {
    override fun onNewToken(token: String) {

        // Without a loaded profile an empty UserProfile is used, so the new token is still handed
        // on for registration.
        val userProfile = userData.profile.value ?: UserProfile()

        NotificationHelper.launch(
            TokenRegistrationTask(
                this,
                userProfile,
                token,
                null
            )
        )
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // handleBrazeRemoteMessage returns true when Braze takes the message as its own, and then
        // nothing else here runs.
        if (!BrazeFirebaseMessagingService.Companion.handleBrazeRemoteMessage(this, message)) {
            if (message.data.isNotEmpty()) {
                val payload = NotificationPayload(message.data)
                // Only payloads with a recognized type count as conversation messages; UNKNOWN
                // falls through to the notification handling below. A missing user or conversation
                // id is tracked as an empty string.
                if (payload.type != NotificationPayload.Type.UNKNOWN) {
                    appEvents.track(
                        PushNotificationEvent(
                            PushNotificationType.MESSAGE,
                            userData.profile.value?.userId ?: "",
                            payload.conversationSid ?: ""
                        )
                    )
                    NotificationHelper.launch(
                        ConversationMessageTask(
                            messagesClientProvider,
                            payload,
                            this,
                            messagesEnabled,
                            messagesRepository,
                            null
                        )
                    )
                    // Returning here keeps a conversation message from also being shown as a
                    // notification.
                    return
                }
            }
            // A message with neither a recognized payload nor a notification part produces
            // nothing.
            message.notification?.let {
                // The checks run in the order expiring soon, price drop, new like. The first match
                // shows the message on its own channel and stops.
                if (NotificationHelper.isExpiringSoon(applicationContext, it.channelId)) {
                    showNotification(
                        message,
                        getString(R.string.notification_type_expiring_soon_id),
                        getString(R.string.notification_type_expiring_soon)
                    )
                    return
                }
                if (NotificationHelper.isPriceDrop(applicationContext, it.channelId)) {
                    showNotification(
                        message,
                        getString(R.string.notification_type_price_drop_id),
                        getString(R.string.notification_type_price_drop)
                    )
                    return
                }
                if (NotificationHelper.isNewLike(applicationContext, it.channelId)) {
                    showNotification(
                        message,
                        getString(R.string.notification_type_new_lik_id),
                        getString(R.string.notification_type_new_like)
                    )
                    return
                }
                val s1Notification = message.notification?.title
                val s2Notification = message.notification?.body
                val data: MutableMap<String?, String?> = message.data

                // The alarm type is inferred from the notification body
                var alarmType = PushNotificationType.SAVED_SEARCH
                // This test ignores case, so a body "Price Drop ahead" gives PRICE_DROP. A body
                // containing both phrases gives PRICE_DROP because that phrase is checked first. A
                // null body stays SAVED_SEARCH.
                if (s2Notification != null && s2Notification.contains("price drop", true)) {
                    alarmType = PushNotificationType.PRICE_DROP
                } else if (s2Notification != null && s2Notification.contains(
                        "expiring soon",
                        true
                    )
                ) {
                    alarmType = PushNotificationType.EXPIRING_SOON
                }
                // The random value stays as the id only when the data map carries neither a
                // non-empty listing id nor a non-empty saved-search id.
                var notificationId: String? = Random().nextInt().toString()

                val intent = Intent(this, HomeActivity::class.java)
                if (data.containsKey("vertical")) {
                    val sIntent = data["vertical"]
                    intent.putExtra(
                        "EXTRA_OPEN_ENTITY_VERTICAL",
                        Vertical.fromName(sIntent).ordinal
                    )
                }

                if (data.containsKey("viewType")) {
                    // These body tests are case-sensitive, unlike the alarm type test. A body
                    // "Price Drop ahead" therefore gets alarm type PRICE_DROP but nav type
                    // "listingDetailSRP", while "a price drop" gets "priceDrop".
                    if (data["viewType"].equals("listingDetail", false)) {
                        if (s2Notification != null && s2Notification.contains("price drop", false)) intent.putExtra(
                            "EXTRA_OPEN_NAV_TAB_VIEW_TYPE",
                            "priceDrop"
                        ) else if (s2Notification != null && s2Notification.contains(
                                "Expiring Soon",
                                false
                            )
                        ) intent.putExtra(
                            "EXTRA_OPEN_NAV_TAB_VIEW_TYPE",
                            "expiringSoon"
                        ) else intent.putExtra(
                            "EXTRA_OPEN_NAV_TAB_VIEW_TYPE",
                            "listingDetailSRP"
                        )
                    }
                    // The raw viewType is passed for any value, not only listingDetail.
                    intent.putExtra(
                        "EXTRA_OPEN_VIEW_TYPE",
                        data["viewType"]
                    )
                }
                if (data.containsKey("listingId")) {
                    if (!TextUtils.isEmpty(data["listingId"])) {
                        notificationId = data["listingId"]
                    }
                    intent.putExtra(
                        "EXTRA_OPEN_ENTITY_ID",
                        data["listingId"]
                    )
                }
                // This block runs after the listing block, so when both ids are present the
                // saved-search id wins both the notification id and EXTRA_OPEN_ENTITY_ID. An empty
                // id still overwrites the extra but leaves the notification id as it was.
                if (data.containsKey("savedSearchId")) {
                    if (!TextUtils.isEmpty(data["savedSearchId"])) {
                        notificationId = data["savedSearchId"]
                    }
                    intent.putExtra(
                        "EXTRA_OPEN_ENTITY_ID",
                        data["savedSearchId"]
                    )
                }
                // The id doubles as the PendingIntent request code: "12345" gives 12345, while a
                // non-numeric or too large id falls back to its hash code.
                var notificationIntId = 0
                try {
                    // The !! holds because notificationId is only ever reassigned from non-empty
                    // values.
                    notificationIntId = notificationId!!.toInt()
                } catch (ignored: NumberFormatException) {
                    notificationIntId = notificationId.hashCode()
                }
                // NEW_TASK is required to start an activity from a service context. SINGLE_TOP
                // with CLEAR_TOP reuses a running HomeActivity, which then receives these extras
                // as a new intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(
                    "EXTRA_NOTIFICATION_TYPE",
                    alarmType.value
                )
                intent.putExtra("EXTRA_OPEN_FROM_NOTIFICATION", true)
                // With FLAG_UPDATE_CURRENT, a later alert that has the same request code and an
                // equal intent updates the extras of the existing PendingIntent. FLAG_IMMUTABLE
                // stops others from filling in the intent, and FLAG_ONE_SHOT lets it fire once.
                val pendingIntent = PendingIntent.getActivity(
                    this, notificationIntId,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                // Every notification on this path uses the saved-search channel, even when
                // alarmType is PRICE_DROP or EXPIRING_SOON.
                val channelId = getString(R.string.notification_type_saved_search_id)
                val defaultSoundUri =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                val notificationBuilder =
                    NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setColor(
                            getResources().getColor(
                                R.color.ic_launcher_background,
                                null
                            )
                        )
                        .setContentTitle(s1Notification)
                        .setContentText(s2Notification)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(s2Notification)
                        )
                        .setAutoCancel(true)
                        .setSound(null)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                val manager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                // Since android Oreo notification channel is needed.
                val channel = NotificationChannel(
                    channelId, getString(R.string.notification_type_saved_search),
                    NotificationManager.IMPORTANCE_HIGH
                )
                // On Oreo and later the channel's sound is what plays, and the builder's
                // setSound(null) does not override it. Re-creating an existing channel keeps the
                // sound and importance it was first created with.
                channel.setSound(defaultSoundUri, audioAttributes)
                manager.createNotificationChannel(channel)
                // The id string serves as the tag, with numeric id 0. A later alert for the same
                // listing or saved search therefore replaces the earlier one rather than adding
                // another.
                manager.notify(notificationId, 0, notificationBuilder.build())

                // Tracked only after posting, with the inferred alarm type and the same id string
                // used as the tag.
                appEvents.track(
                    PushNotificationEvent(
                        alarmType,
                        userData.profile.value?.userId ?: "",
                        notificationId.toString()
                    )
                )
            }
        }
    }

    /**
     * Shows a typed notification on the given channel and tracks it as marketing whatever the
     * channel. A non-empty "link" in the data opens as an ACTION_VIEW of that URI; otherwise
     * HomeActivity opens.
     */
    fun showNotification(message: RemoteMessage, channelId: String, channelName: String) {
        val s1Notification = message.notification?.title
        val s2Notification = message.notification?.body
        val data: MutableMap<String?, String?> = message.data
        var intent: Intent
        val link: String? = data.get("link")
        if (link == null || link.length == 0) {
            intent = Intent(this, HomeActivity::class.java)
        } else {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        }
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        val alarmType = PushNotificationType.MARKETING
        intent.putExtra(
            "EXTRA_NOTIFICATION_TYPE",
            "marketing"
        )
        intent.putExtra("EXTRA_OPEN_FROM_NOTIFICATION", true)
        // All calls share request code 0, so two calls with equal intents share one PendingIntent
        // whose extras are updated. Equal intents here means the same link, or both opening
        // HomeActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(getResources().getColor(R.color.ic_launcher_background, null))
                .setContentTitle(s1Notification)
                .setContentText(s2Notification)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(s2Notification)
                )
                .setAutoCancel(true)
                .setSound(null)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        val channel =
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        channel.setSound(defaultSoundUri, audioAttributes)
        manager.createNotificationChannel(channel)
        val notificationId: String = 0.toString()
        // This uses a fixed id 0 with no tag, so each typed notification replaces the previous
        // one. It does not collide with the tagged saved-search notifications above.
        manager.notify(0 /* ID of notification */, notificationBuilder.build())

        // The event always reports "0" as the notification id.
        appEvents.track(
            PushNotificationEvent(
                alarmType,
                userData.profile.value?.userId ?: "",
                notificationId
            )
        )
    }

    @Inject
    lateinit var dataStore: SavedSearchRepository

    @Inject
    lateinit var userData: UserData

    @Inject
    lateinit var appData: AppData

    @Inject
    lateinit var messagesClientProvider: MessagesClientProvider

    @Inject
    lateinit var messagesRepository: MessagesRepository

    @Inject
    lateinit var appEvents: AppEventSink

    /**
     * Passed as is to each ConversationMessageTask and starts out false.
     */
    var messagesEnabled: Boolean = false

    /**
     * Registered on the process lifecycle in onCreate and removed in onDestroy, so it lives no
     * longer than this service.
     */
    val lifecycleObserver = ServiceLifecycleObserver(1, this)

    override fun onCreate() {
        super.onCreate()
        // The @Inject fields are filled here, before any message or token callback can read them.
        MembersInjection.inject(this, MembersInjection.appComponent(application), FirebaseMessagingService::class.java)
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
    }


    companion object {

        /**
         * The scope lasts as long as the process. SupervisorJob keeps one failing child from
         * cancelling the others, and children start on the main thread.
         */
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

        /**
         * Public vars that start as targets built from two nulls.
         */
        var emptyUserState = NotificationTarget(null, null)
        var emptyMessageState = NotificationTarget(null, null)

        /** The channels of onMessageReceived's typed notifications, in the order it checks them. */
        fun isPrimaryChannel(context: Context, channel: String?): Boolean =
            channel == context.getString(R.string.notification_type_expiring_soon_id)

        /**
         * Matches only the price-drop channel id resource; a null channel never matches.
         */
        fun isSecondaryChannel(context: Context, channel: String?): Boolean =
            channel == context.getString(R.string.notification_type_price_drop_id)

        /**
         * Matches only the new-like channel id resource; a null channel never matches.
         */
        fun isTertiaryChannel(context: Context, channel: String?): Boolean =
            channel == context.getString(R.string.notification_type_new_lik_id)

        // used by app/KslClassifiedsApplication.kt, fragment/LoginFragment.java
        /**
         * Registers this device's push token for the member's saved-search alerts on each vertical
         * that sends them (or withdraws it when not enabled), unless the token the server last
         * confirmed for an enable is this one. The server's answer is stored by KslApi.
         */
        @JvmStatic
        fun updatePushNotificationTokenIfNeeded(context: Context, memberId: String?, enabled: Boolean) {
            // A null or empty member id skips fetching the token entirely.
            if (memberId.isNullOrEmpty()) return
            com.google.firebase.messaging.FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                if (enabled && token == com.dranovan.classifieds.model.AppData.getRegisteredPushToken(context)) {
                    return@addOnSuccessListener
                }
                // One request is posted per vertical with saved-search alerts enabled. For
                // example, three such verticals give three requests carrying the same token and
                // flag.
                for (vertical in Vertical.values()) {
                    if (!com.dranovan.classifieds.model.api.ListingTypeMeta.isSavedSearchAlertsEnabled(vertical)) continue
                    val request = com.dranovan.classifieds.api.event.KslRequestEvents.UpdatePushToken()
                    request.memberId = memberId
                    request.vertical = vertical
                    request.pushToken = token
                    request.enabled = enabled
                    com.dranovan.classifieds.api.ApiBus.postRequestWithoutId(request)
                }
            }
        }
    }


}
