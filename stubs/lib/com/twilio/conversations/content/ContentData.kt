// Stand-in for the Twilio Conversations SDK's content variant data (not served): the variant's
// type and its JSON fields as received.
package com.twilio.conversations.content

import kotlinx.serialization.json.JsonObject

class ContentData(val type: String, val fields: JsonObject)

fun JsonObject.toContentData(type: String): ContentData = ContentData(type, this)
