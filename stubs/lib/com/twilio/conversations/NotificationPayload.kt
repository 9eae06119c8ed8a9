// Stand-in for Twilio Conversations' com.twilio.conversations.NotificationPayload (the
// Conversations SDK is not served): reads the push data that the Conversations service sends
// (message type in "twi_message_type", conversation in "conversation_sid").
package com.twilio.conversations

class NotificationPayload(val data: Map<String, String>) {

    enum class Type(val value: String?) {
        UNKNOWN(null),
        NEW_MESSAGE("twilio.conversations.new_message"),
        ADDED_TO_CONVERSATION("twilio.conversations.added_to_conversation"),
        REMOVED_FROM_CONVERSATION("twilio.conversations.removed_from_conversation");
    }

    val type: Type = Type.entries.firstOrNull { it.value != null && it.value == data["twi_message_type"] } ?: Type.UNKNOWN

    val conversationSid: String? = data["conversation_sid"]
}
